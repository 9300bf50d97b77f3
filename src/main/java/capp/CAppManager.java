/*
 * A process-wide dispatcher that turns a requested contact action into an android.os.Message and
 * hands it to the one Handler the caller has set. RunApp maps an APP_ code plus a
 * single-or-multiple flag onto one of the typed methods. Those methods tag the message with a
 * second set of codes, such as CALL_SINGLE, for the handler to switch on. SetHandler must run
 * before any action method, because each of them calls the stored handler directly.
 */
package capp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivonia.adapter.ContactInfoAdapter;
import com.brivonia.adapter.ContactItem;

public class CAppManager {

    /**
     * Action codes taken by RunApp. They overlap in value with the message codes below, but they
     * are only used as RunApp input.
     */
    public static final int APP_CALL = 1;
    public static final int APP_SEND_SMS = 2;
    public static final int APP_DELETE = 3;
    public static final int APP_EDIT = 4;

    /**
     * Values placed in Message.what for the handler; each typed method below sets exactly one of
     * them.
     */
    public static final int CALL_SINGLE = 1;
    public static final int CALL_MULTIPLE = 2;

    public static final int SEND_SMS_SINGLE = 3;
    public static final int DELETE_CONTACT_SINGLE = 4;
    public static final int DELETE_CONTACT_MULTIPLE = 5;
    public static final int EDIT_CONTACT = 6;
    public static final int SEND_SMS_MULTIPLE = 7;

    private static CAppManager mManager;

    /**
     * Drops only the static reference; the next Manager() call builds a new instance with no
     * context or handler set.
     */
    public void Dispose() {
        mManager = null;
    }

    /**
     * Creates the single instance on the first call and returns that same instance until Dispose
     * clears it.
     */
    public static CAppManager Manager() {
        if (mManager == null)
            mManager = new CAppManager();
        return mManager;
    }

    private Context mContext;
    private Handler mHandler;

    public void Initialize(Context context){
    	mContext = context;
    }
    private CAppManager() {

    }

    public void SetHandler(Handler handler) {
        mHandler = handler;
    }

    public void RunApp(Integer app) {
    }

    /**
     * data must have the type that the chosen branch casts to, or the cast throws
     * ClassCastException. Passing multiple as true for APP_CALL or APP_EDIT, or passing an unknown
     * code, sends nothing.
     */
    public void RunApp(Integer app, Object data, boolean multiple) {
        switch (app) {
            case APP_CALL:
                if (!multiple)
                    Call((ContactInfoAdapter) data);
                break;
            case APP_SEND_SMS:
                if (multiple)
                    SendSMS((ContactItem[]) data);
                else
                    SendSMS((ContactItem) data);
                break;
            case APP_DELETE:
                if (multiple)
                    DeleteContact(data);
                else
                    DeleteContact((ContactInfoAdapter) data);
                break;
            case APP_EDIT:
                if (!multiple)
                    EditContact((ContactItem) data);
                break;
            default:
                return;
        }
    }

    public void EditContact(ContactItem contact) {
        Message msg = new Message();
        msg.what = EDIT_CONTACT;
        msg.obj = contact;
        // sendMessage queues the message on the handler's looper, so it is handled later, unlike
        // the SMS and call methods, which use dispatchMessage.
        mHandler.sendMessage(msg);
    }

    /**
     * The overload is chosen by static type: RunApp's multiple branch passes an Object and lands
     * here, while the cast in the single branch selects the ContactInfoAdapter version.
     */
    public void DeleteContact(Object contacts) {
        Message msg = new Message();
        msg.what = DELETE_CONTACT_MULTIPLE;
        msg.obj = contacts;
        mHandler.sendMessage(msg);
    }

    public void DeleteContact(ContactInfoAdapter contact) {
        Message msg = new Message();
        msg.what = DELETE_CONTACT_SINGLE;
        msg.obj = contact;
        mHandler.sendMessage(msg);
    }

    public void SendSMS(ContactItem contact) {
        Message msg = new Message();
        msg.what = SEND_SMS_SINGLE;
        msg.obj = contact;
        // dispatchMessage runs the handler's message handling at once on the calling thread
        // instead of queuing it.
        mHandler.dispatchMessage(msg);
    }

    public void SendSMS(ContactItem[] contacts) {
        Message msg = new Message();
        msg.what = SEND_SMS_MULTIPLE;
        msg.obj = contacts;
        mHandler.dispatchMessage(msg);
    }

    public void Call(ContactInfoAdapter contact) {
        Message msg = new Message();
        msg.what = CAppManager.CALL_SINGLE;
        msg.obj = contact;
        mHandler.dispatchMessage(msg);
    }
    
    // Not implemented.
    public void SendSMS(long[] personId) {
        
    }

}
