/*
 * A Handler that lets callers on any thread queue work as Message objects, which are then handled
 * on the thread of the Looper it was built on. Each public method packs its arguments into what,
 * arg1, obj or a Bundle and enqueues the message. This class's handleMessage acts only on the
 * progress-dialog, toast and alert codes; the load, group, pin and selection codes fall through to
 * the empty default. mLoadingPd is shared state: one of the start-load messages must be handled
 * before PROGRESS_SET_PROGRESS or PROGRESS_LOAD_FINISHED, because both use the dialog it creates.
 */
package com.brivonia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brivonia.adapter.ContactItem;
import com.brivonia.contact.CacheGroupInfo;

import view.GCDialog;

public class ContactHandler extends Handler {
	/**
	 * Message.what codes; the numbers are not contiguous, but no two of them are equal.
	 */
	public static final int PROGRESS_LOAD_CONTACTS=0;
	public static final int PROGRESS_CONTACTS_LOADED=1;
	public static final int PROGRESS_START_LOAD_DETERMINATE=2;
	public static final int PROGRESS_SET_PROGRESS=3;
	public static final int PROGRESS_LOAD_FINISHED=4;
	public static final int PROGRESS_LOAD_CALLLOG=11;
	public static final int PROGRESS_CALL_LOADED=12;
	public static final int PROGRESS_START_LOAD_GROUP=15;
	public static final int PROGRESS_A_GROUP_LOADED=16;
	public static final int PROGRESS_SHOW_LOADINGBAR=20;
	public static final int PROGRESS_CLOSE_LOADINGBAR=21;
	public static final int PROGRESS_RELOAD_GROUPS=22;
	public static final int PROGRESS_START_LOAD_INDETERMINATE=23;
	public static final int NOTIFY_DATASETCHANGED=17;
	public static final int OP_ADD_CONTACT_TO_GROUP=5;
	public static final int OP_PIN_CONTACT=6;
	public static final int OP_ADD_CONTACTS_TO_GROUP=9;
	public static final int OP_PIN_CONTACTS=10;
	public static final int OP_CREATE_GROUP_FOR_CONTACT=13;
	public static final int OP_CREATE_GROUP_FOR_CONTACTS=14;
	public static final int OP_ADD_SELECTION=18;
	public static final int OP_REMOVE_SELECTION=19;
	public static final int SHOW_TOAST=7;
	public static final int SHOW_ALERT=8;

	
	Context mContext=null;
	
	/**
	 * The no-argument super() binds the handler to the calling thread's Looper, so it must be
	 * built on a thread that has one, and mContext is later used for dialogs and toasts.
	 */
	public ContactHandler(Context context){
		super();
		mContext=context;
	}
	
	public void StartLoadGroup(int count){
		Message msg=new Message();
		msg.arg1=count;
		msg.what=PROGRESS_START_LOAD_GROUP;
		this.sendMessage(msg);
	}
	
	public void ReloadGroups(boolean post){
		Message msg=new Message();
		// The boolean is autoboxed into obj.
		msg.obj=post;
		msg.what=PROGRESS_RELOAD_GROUPS;
		this.sendMessage(msg);
	}
	
	public void AGroupLoaded(CacheGroupInfo groupInfo){
		Message msg=new Message();
		msg.obj=groupInfo;
		msg.what=PROGRESS_A_GROUP_LOADED;
		this.sendMessage(msg);
	}
	
	public void NotifyDatasetChanged(){
		sendEmptyMessage(NOTIFY_DATASETCHANGED);
	}
	
	public void ContactsLoaded(){
		sendEmptyMessage(PROGRESS_CONTACTS_LOADED);
	}
	
	public void LoadContacts(){
		sendEmptyMessage(PROGRESS_LOAD_CONTACTS);
	}
	
	public void LoadCallLog(){
		sendEmptyMessage(PROGRESS_LOAD_CALLLOG);
	}
	
	public void ShowLoadingBar(){
		sendEmptyMessage(PROGRESS_SHOW_LOADINGBAR);
	}
	
	public void CloseLoadingBar(){
		sendEmptyMessage(PROGRESS_CLOSE_LOADINGBAR);
	}
	
	public void CallLoaded(){
		sendEmptyMessage(PROGRESS_CALL_LOADED);
	}
	
	/**
	 * The selection is toggled at once on the caller's thread, and the message code reports the
	 * new state: true sends OP_ADD_SELECTION, false sends OP_REMOVE_SELECTION.
	 */
	public void Selection(ContactItem item){
		Message msg=new Message();
		if(item.ToggleSelection()){
			msg.what=OP_ADD_SELECTION;
		}
		else{
			msg.what=OP_REMOVE_SELECTION;
		}
		msg.obj=item;
		this.sendMessage(msg);
	}
	
	public void StartLoadDeterminate(String title,int maxValue){
		Message msg=new Message();
		msg.arg1=maxValue;
		msg.obj=title;
		msg.what=PROGRESS_START_LOAD_DETERMINATE;
		this.sendMessage(msg);
	}
	
	/**
	 * cancelable is an int flag: any positive value, such as 1, makes the dialog cancelable, while
	 * 0 or a negative value does not.
	 */
	public void StartLoadInDeterminate(String title,int cancelable){
		Message msg=new Message();
		msg.arg1=cancelable;
		msg.obj=title;
		msg.what=PROGRESS_START_LOAD_INDETERMINATE;
		this.sendMessage(msg);
	}
	
	public void SetProgress(int progress){
		Message msg=new Message();
		msg.what=PROGRESS_SET_PROGRESS;
		msg.arg1=progress;
		this.sendMessage(msg);
	}
	
	/**
	 * The contact goes in obj, and the group's id and name are copied into the Bundle under
	 * "GroupId" and "GroupName".
	 */
	public void AddContactToGroup(ContactItem contactInfo,CacheGroupInfo bi){
		Message msg=new Message();
		msg.obj=contactInfo;
		msg.what=OP_ADD_CONTACT_TO_GROUP;
		Bundle data=new Bundle();
		data.putLong("GroupId", bi.GroupId);
		data.putString("GroupName", bi.Name);
		msg.setData(data);
		this.sendMessage(msg);
	}
	
	public void AddContactsToGroup(ContactItem[] contactInfo,CacheGroupInfo bi){
		Message msg=new Message();
		msg.what=OP_ADD_CONTACTS_TO_GROUP;
		msg.obj=contactInfo;
		Bundle data=new Bundle();
		data.putLong("GroupId", bi.GroupId);
		data.putString("GroupName", bi.Name);
		msg.setData(data);
		this.sendMessage(msg);
	}
	
	/**
	 * The pinned contact is appended last: three contacts produce an array of four with
	 * pinedContactInfo at index 3. PinContact instead puts the pinned contact first, at index 0.
	 */
	public void PinContacts(ContactItem[] contactInfo,ContactItem pinedContactInfo){
		Message msg=new Message();
		msg.what=OP_PIN_CONTACTS;
		ContactItem[] result=new ContactItem[contactInfo.length+1];
		for(int i=0;i<contactInfo.length;i++){
			result[i]=contactInfo[i];
		}
		result[contactInfo.length]=pinedContactInfo;
		msg.obj=result;
		this.sendMessage(msg);
	}
	
	public void PinContact(ContactItem contactInfo,ContactItem pinedContactInfo){
		Message msg=new Message();
		msg.what=OP_PIN_CONTACT;
		msg.obj=new ContactItem[]{pinedContactInfo,contactInfo};
		this.sendMessage(msg);
	}
	
	/**
	 * Sends the same message as SetProgress.
	 */
	public void UpdateProgress(int progress){
		Message msg=new Message();
		msg.what=PROGRESS_SET_PROGRESS;
		msg.arg1=progress;
		this.sendMessage(msg);
	}
	
	public void LoadFinished(){
		this.sendEmptyMessage(PROGRESS_LOAD_FINISHED);
	}
	
	public void ShowToast(String msg){
		Message message=new Message();
		message.what=SHOW_TOAST;
		message.obj=msg;
		this.sendMessage(message);
	}
	
	public void ShowAlert(String msg){
		Message message=new Message();
		message.what=SHOW_ALERT;
		message.obj=msg;
		sendMessage(message);
	}
	
	public void CreateGroupForContact(ContactItem info){
		Message message=new Message();
		message.what=OP_CREATE_GROUP_FOR_CONTACT;
		message.obj=info;
		sendMessage(message);
	}
	
	public void CreateGroupForContacts(ContactItem[] info){
		Message message=new Message();
		message.what=OP_CREATE_GROUP_FOR_CONTACTS;
		message.obj=info;
		sendMessage(message);
	}
	
	/**
	 * Holds the most recently created dialog; each start-load message replaces it without
	 * dismissing the previous one.
	 */
	ProgressDialog mLoadingPd;
	@Override
	public void handleMessage(Message msg){
		switch(msg.what){
			case PROGRESS_START_LOAD_DETERMINATE:{
				ProgressDialog pd=GetDeterminateProgress(msg.arg1, (String)msg.obj);
				pd.show();
				break;
			}
			case PROGRESS_START_LOAD_INDETERMINATE:{
				ProgressDialog pd=GetInDeterminateProgress(msg.arg1>0, (String)msg.obj);
				pd.show();
				break;
			}
			case PROGRESS_SET_PROGRESS:{
				// Updates whichever dialog was created last.
				mLoadingPd.setProgress(msg.arg1);
				break;
			}
			case PROGRESS_LOAD_FINISHED:{
				mLoadingPd.dismiss();
				break;
			}
			case SHOW_TOAST:{
				Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			case SHOW_ALERT:{
				new GCDialog.Builder(mContext)
				.setTitle(R.string.alert)
				.setMessage((String)msg.obj)				
				.setNegativeButton(R.string.confirm, null).show();
				break;
			}
			default:{
				break;
			}
		}
	}
	
	/**
	 * Builds a horizontal bar running from 0 to total that the user cannot cancel, and stores it
	 * in mLoadingPd before returning it.
	 */
	ProgressDialog GetDeterminateProgress(int total,String title){
		mLoadingPd=new ProgressDialog(mContext);
		mLoadingPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mLoadingPd.setIndeterminate(false);
		mLoadingPd.setMax(total);
		mLoadingPd.setTitle(title);
		mLoadingPd.setCancelable(false);
		return mLoadingPd;
	}
	
	/**
	 * Builds a spinner with the title shown as its message text, and also stores it in mLoadingPd.
	 */
	ProgressDialog GetInDeterminateProgress(boolean cancelable,String title){
		mLoadingPd=new ProgressDialog(mContext);
		mLoadingPd.setIndeterminate(true);
		mLoadingPd.setMessage(title);
		mLoadingPd.setCancelable(cancelable);
		return mLoadingPd;
	}
}
