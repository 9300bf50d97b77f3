/*
 * Packs group-loading events into Handler messages and sends them to this handler.
 * START_LOAD_GROUP carries the group array in obj. SET_GROUP carries the contacts in obj and the
 * group id under the "GroupId" bundle key. UPDATE_ITEM carries the item in obj and its list
 * position in arg1. This class only sends these messages; it defines no handleMessage.
 */
package com.brivonia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivonia.adapter.ContactItem;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.CacheGroupInfo;

public class GroupLoadingHandler extends Handler {
    public static final int START_LOAD_GROUP = 0;
    public static final int SET_GROUP = 1;
    public static final int UPDATE_ITEM = 2;

    public void StartLoadGroup(CacheGroupInfo[] groups) {
        SendMessage(START_LOAD_GROUP, groups);
    }

    public void SetGroup(long group, CacheContactInfo[] infos) {
        Message msg = CreateMessage(SET_GROUP, infos);
        Bundle data = new Bundle();
        data.putLong("GroupId", group);
        msg.setData(data);

        sendMessage(msg);
    }

    public void UpdateItem(int position, ContactItem item) {
        Message msg = CreateMessage(UPDATE_ITEM, item);
        msg.arg1 = position;

        sendMessage(msg);
    }

    void SendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;

        sendMessage(msg);
    }

    Message CreateMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }
}
