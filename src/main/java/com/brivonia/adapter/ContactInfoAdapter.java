/*
 * Wraps one contact's cached data together with the group adapter it is listed under, so lists can
 * treat it as a ContactItem. Removing, deleting and unpinning go through ContactManager or
 * GroupInfoAdapter using the group's id. The pair can be packed into a Bundle and rebuilt from
 * one.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.os.Bundle;

import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

public class ContactInfoAdapter extends ContactItem{
	public CacheContactInfo ContactInfo;
	public GroupInfoAdapter GroupAdapter;
	
	/**
	 * Reads the same two keys that GetBundle writes; with a null bundle nothing is set and both
	 * fields stay null.
	 */
	public ContactInfoAdapter(Bundle data){
		if (data!=null){
			 mType = ITEM_CONTACT;
			 ContactInfo = CacheContactInfo.Create(data.getBundle("ContactInfo"));
		     GroupAdapter = new GroupInfoAdapter(data.getBundle("GroupAdapter"));
		}
	}
	public ContactInfoAdapter(CacheContactInfo info,GroupInfoAdapter group){
		mType = ITEM_CONTACT;
		ContactInfo = info;
		GroupAdapter = group;	
	}
	/**
	 * Reloads the cached info from ContactManager under the current id.
	 */
	public void UpdateCacheContactInfo(Context context){
		ContactInfo = ContactManager.Manager().GetContactInfo(context, GetId());
	}
	public long GetId(){
		return ContactInfo.Id;
	}
	public String GetName(){
		return ContactInfo.DisplayName;
	}
	public CacheGroupInfo GetGroupInfo(){
		return GroupAdapter==null?null:GroupAdapter.GroupInfo;
	}
	public CacheContactInfo GetContactInfo(){
		return ContactInfo;
	}
	/**
	 * The colour comes from the group, or 0 when there is no group.
	 */
	public int GetColor(){
		return GroupAdapter==null?0:GroupAdapter.GetColor();	
	}
	public GroupInfoAdapter GetGroupInfoAdapter(){
		return GroupAdapter;
	}
	public ContactInfoAdapter GetContactInfoAdapter(){
		return this;
	}
	/**
	 * A pinned contact is first unpinned in its group. The result is true when the group removal
	 * reports a nonzero count. A group adapter is required.
	 */
	public boolean RemoveContact(Context context){
		if (ContactInfo.IsPinned)
			ContactManager.Manager().UnpinContact(context,GetId(),GroupAdapter.GetId());	
		return GroupInfoAdapter.RemoveContact(context,GroupAdapter.GetId(),GroupAdapter.GetName(),ContactInfo)!=0;
	}
	public boolean DeleteContact(Context context)
	{
		if (ContactInfo.IsPinned)
			ContactManager.Manager().UnpinContact(context, GetId(),GroupAdapter.GetId());
		// A SIM contact is deleted by id, name and number, and that path always reports success;
		// other contacts succeed when the delete count is nonzero.
		boolean rlt;
		// Group id -3 holds the SIM contacts
		if (GroupAdapter.GetId()==ContactManager.GROUPID_SIM){
			long id = GetId();
			String name = GetName();
			String number = ContactInfo.GetNumber(context);
			ContactManager.Manager().DeleteContactInSIM(context, id,name,number);
			rlt = true;
		}
		else{
			rlt = ContactManager.Manager().DeleteContact(context, GetId())!=0;
		}
		return rlt;
	}		
	/**
	 * Falls back from the display name to the phone number, then to the email.
	 */
	public String GetDisplayName(Context context){
		if (ContactInfo.DisplayName!=null)
			return ContactInfo.DisplayName;
		String number = ContactInfo.GetNumber(context);
		return number!=null?number:ContactInfo.GetEmail(context);
	}
	public Bundle GetBundle(){
		Bundle data = new Bundle();
		data.putBundle("ContactInfo", ContactInfo.GetBundle());
		data.putBundle("GroupAdapter", GroupAdapter.GetBundle());
		return data;
	}
}
