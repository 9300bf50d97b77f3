/*
 * Base type for list entries that are either a group or a contact, tagged through mType with
 * ITEM_GROUP or ITEM_CONTACT. It holds a selection flag and declares the accessors that each kind
 * of entry must supply, including its Bundle form.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.os.Bundle;

import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.CacheGroupInfo;

public abstract class ContactItem {
	public static final int ITEM_GROUP = 0;
	public static final int ITEM_CONTACT = 1;
	/**
	 * Negative values, kept distinct from the two item kinds above.
	 */
	public static final int CONTACT_SLOT_BTN = -1;
	public static final int GROUP_SLOT_BTN = -2;
	public static final int LOADING = -3;
	
	public boolean IsLastRow;
	
	protected int mType; 
	public int GetType(){
		return mType;
	}
	boolean IsSelected;
	/**
	 * Flips the flag and returns the new value.
	 */
	public boolean ToggleSelection(){
		IsSelected =!IsSelected;
		return IsSelected;
	}
	public boolean GetSelection(){
		return IsSelected;
	}
	public void SetSelected(boolean isSelected){
		IsSelected = isSelected;
	}
	public abstract long GetId();
	public abstract String GetName();
	public abstract Bundle GetBundle();
	
	// All operation for group
	public abstract CacheGroupInfo GetGroupInfo();
	public abstract GroupInfoAdapter GetGroupInfoAdapter();
	
	// All operation for contact
	public abstract CacheContactInfo GetContactInfo();
	public abstract ContactInfoAdapter GetContactInfoAdapter();
	
	public abstract int GetColor();
	public abstract String GetDisplayName(Context context);

}
