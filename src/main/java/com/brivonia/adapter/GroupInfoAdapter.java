/*
 * Wraps one cached contact group as a list item of type ITEM_GROUP and carries the group-level
 * operations for adding, moving and removing contacts. A group item can be rebuilt from a Bundle
 * that GetBundle wrote, and the keys GroupInfo, GroupIndex, ItemCount and IndexMembers must match
 * on both sides. Adding and removing branch on whether the group id is the SIM group, the no-group
 * set the code calls My contacts, or a real group, and hand the work to the ContactManager
 * singleton. The contact-specific getters return null, since the item stands for a group.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

public class GroupInfoAdapter extends ContactItem {
	public CacheGroupInfo GroupInfo;
	public int GroupIndex;
	public int ItemCount;
	public boolean IsLoaded;
	public CacheContactInfo[] IndexMembers;
	
	public GroupInfoAdapter(Bundle data)
	{
		// A null bundle makes this constructor set nothing, not even mType, so the object is not
		// marked as a group item.
		if(data == null)
			return;
		mType = ITEM_GROUP;
		this.IsLastRow = true;
		this.GroupInfo = CacheGroupInfo.Create(data.getBundle("GroupInfo"));
		this.GroupIndex = data.getInt("GroupIndex");
		this.ItemCount = data.getInt("ItemCount");
		// The IndexMembers entry must be present and hold Bundles; GetBundle always writes it, as
		// an empty array when there are no members.
		Parcelable[] members = data.getParcelableArray("IndexMembers");
		IndexMembers = new CacheContactInfo[members.length];
		for(int i = 0; i < members.length; i++)
		{
			IndexMembers[i] = CacheContactInfo.Create((Bundle) members[i]);
		}
	}
	
	/**
	 * context is unused; ItemCount, IsLoaded and IndexMembers keep their defaults, and GetBundle
	 * turns a null IndexMembers into an empty array.
	 */
	public GroupInfoAdapter(Context context, CacheGroupInfo group, int index)
	{
		mType = ITEM_GROUP;
		GroupIndex = index;
		this.GroupInfo = group;
		this.IsLastRow = true;
	}
	
	@Override
	public long GetId()
	{
		return GroupInfo.GroupId;
	}
	
	@Override
	public String GetName()
	{
		return GroupInfo.Name;
	}
	
	@Override
	public CacheGroupInfo GetGroupInfo()
	{
		return GroupInfo;
	}

	@Override
	public CacheContactInfo GetContactInfo()
	{
		return null;
	}
	
	@Override
	public int GetColor()
	{
		return GroupInfo.GCGroupInfo.Color;
	}

	@Override
	public GroupInfoAdapter GetGroupInfoAdapter()
	{
		return this;
	}
	
	public boolean Contains(Context context, long personId)
	{
		return ContactManager.Manager().CheckGroupContains(context, GetId(), personId);
	}
	
	@Override
	public ContactInfoAdapter GetContactInfoAdapter()
	{
		return null;
	}
	
	/**
	 * For the SIM group the SIM entry itself is deleted, and for the no-group set the whole
	 * contact is deleted; only a real group gets a plain membership removal. The int comes
	 * straight from the ContactManager call.
	 */
	public static int RemoveContact(Context context, long groupId, String groupName, CacheContactInfo contact)
	{
		if(groupId == ContactManager.GROUPID_SIM)
			return ContactManager.Manager().DeleteContactInSIM(context, contact.Id, contact.DisplayName, contact.GetNumber(context));
		else if(groupId == ContactManager.GROUPID_NON)
			return ContactManager.Manager().DeleteContact(context, contact.Id);
		else
			return ContactManager.Manager().RemoveContactFromGroup(context, contact.Id, groupId, groupName);
	}
	
	public static boolean MoveContactToGroup(Context context, GroupInfoAdapter group,
			ContactInfoAdapter contact)
	{
		// The add comes first, and the old membership is removed only when it returned a Uri, so a
		// failed add leaves the contact where it was. A contact from the no-group set is not
		// removed afterwards.
		if(AddContact(context, group.GetId(), contact.GetContactInfo()) == null)
			return false;
		if(contact.GetGroupInfo().GroupId != ContactManager.GROUPID_NON)
			contact.RemoveContact(context);
		return true;
	}
	
	public static boolean MoveContactToGroup(Context context, long groupId,
			ContactInfoAdapter contact)
	{
		if(AddContact(context, groupId, contact.GetContactInfo()) == null)
			return false;
		if(contact.GetGroupInfo().GroupId != ContactManager.GROUPID_NON)
			contact.RemoveContact(context);
		return true;
	}
	
	/**
	 * Unlike the static AddContact, the no-group branch here returns null for a SIM contact with
	 * no group, where the static version would make a copy.
	 */
	public Uri AddContact(Context context, CacheContactInfo contact)
	{
		Uri newContactUri = null;
		long groupId = this.GetId();
		if(groupId == ContactManager.GROUPID_SIM)
		{
			// A new SIM entry is made from the name and all numbers, whatever groups the contact
			// already has.
			newContactUri = ContactManager.Manager().CreateNewContactInSIM(context, contact.DisplayName, contact.GetNumbersString(context));
		}
		else if(groupId == ContactManager.GROUPID_NON)	//My contacts
		{
			if(!contact.HasGroup)
			{
				return null;	//already in my contacts, we do not support duplicate adding.
			}
			else
			{
				if(contact.IsSimContact)
				{
					//it is SIM contact but is also in other groups, create another contact.
					newContactUri = ContactManager.Manager().CreateNewContact(context, contact.DisplayName, contact.GetNumber(context),
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
				}
				else
				{
					//this is very special case, it has group but is not sim contact, maybe corrupted.
					return null;
				}
			}
		}
		else
		{
			if(contact.IsSimContact)
			{
				// A SIM contact is copied into a new contact with a mobile-typed number, and the
				// copy, not the SIM entry, joins the group.
				newContactUri = ContactManager.Manager().CreateNewContact(context, contact.DisplayName, contact.GetNumber(context),
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
				if(newContactUri == null)
					return null;
				else //let the new contact join this group
				{
					// The Uri returned by this call is ignored, so the result is the new contact's
					// Uri.
					ContactManager.Manager().AddContactToGroup(context, newContactUri, groupId);
				}
			}
			else
			{
				//normal cases
				if(!contact.HasGroup)	//unpin it from My contacts
				{
					// The unpin happens before the group add and is not undone if
					// AddContactToGroup returns null.
					ContactManager.Manager().UnpinContact(context, contact.Id, ContactManager.GROUPID_NON);
				}
				newContactUri = ContactManager.Manager().AddContactToGroup(context, contact.Id, groupId);
			}
		}
		// Null here means nothing was added, which MoveContactToGroup treats as failure.
		return newContactUri;
	}
	
	public static Uri AddContact(Context context, long groupId, CacheContactInfo contact)
	{
		Uri newContactUri = null;
		if(groupId == ContactManager.GROUPID_SIM)
		{
			newContactUri = ContactManager.Manager().CreateNewContactInSIM(context, contact.DisplayName, contact.GetNumbersString(context));
		}
		else if(groupId == ContactManager.GROUPID_NON)	//My contacts
		{
			// A non-SIM contact leaves the Uri null here, so a move into the no-group set fails
			// for it; a SIM contact is copied whatever its HasGroup flag.
			if(contact.IsSimContact)
			{
				//it is SIM contact but is also in other groups, create another contact.
				newContactUri = ContactManager.Manager().CreateNewContact(context, contact.DisplayName, contact.GetNumber(context),
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
			}
		}
		else
		{
			if(contact.IsSimContact)
			{
				newContactUri = ContactManager.Manager().CreateNewContact(context, contact.DisplayName, contact.GetNumber(context),
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
				if(newContactUri == null)
					return null;
				else //let the new contact join this group
				{
					ContactManager.Manager().AddContactToGroup(context, newContactUri, groupId);
				}
			}
			else
			{
				//normal cases
				if(!contact.HasGroup)	//unpin it from My contacts
				{
					ContactManager.Manager().UnpinContact(context, contact.Id, ContactManager.GROUPID_NON);
				}
				newContactUri = ContactManager.Manager().AddContactToGroup(context, contact.Id, groupId);
			}
		}
		return newContactUri;
	}

	@Override
	public String GetDisplayName(Context context) {
		return this.GetName();
	}

	@Override
	public Bundle GetBundle() {
		Bundle data = new Bundle();
		data.putInt("GroupIndex", GroupIndex);
		data.putInt("ItemCount", ItemCount);
		// Replacing a null array also updates the field, so the Bundle always carries an array the
		// Bundle constructor can read.
		if(IndexMembers == null)
			IndexMembers = new CacheContactInfo[0];
		Bundle[] members = new Bundle[IndexMembers.length];
		for(int i = 0; i < members.length; i++)
		{
			members[i] = IndexMembers[i].GetBundle();
		}
		data.putParcelableArray("IndexMembers", members);
		// GroupInfo must be non-null here.
		data.putBundle("GroupInfo", GroupInfo.GetBundle());
		return data;
	}
}
