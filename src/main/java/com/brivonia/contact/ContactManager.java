/*
 * Abstract base for contact, group and call-log access, where Manager() picks a concrete subclass
 * by SDK level and keeps it as one shared instance until Dispose(). Subclasses implement the
 * abstract contact, group, SIM and pin operations. The concrete methods here read and delete call
 * log rows through the CallLog provider and count calls per cached name into mContactedTimesMap.
 * They also store extra group settings (color, rows, order, photo, ringtone) in the GCGroups
 * provider, keyed by group_id. Toasts appear only after Initialize has supplied a Handler;
 * otherwise messages are only logged.
 */
package com.brivonia.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;
import android.widget.Toast;

import com.brivonia.GroupLoadingHandler;
import com.brivonia.adapter.GroupViewAdapter_Version2;
import com.brivonia.provider.GCGroups;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public abstract class ContactManager
{	
	final String TAG="ContactManager";
	public static final long SIM_ID_OFFSET=300000;
	/**
	 * Single shared instance, created lazily by Manager() and cleared by Dispose(); being static,
	 * every caller gets the same subclass object.
	 */
	private static ContactManager mManager=null;
	public static final int GROUPID_NON=-2;
	public static final int GROUPID_SIM=-3;
		
	protected final String EXTENSIONS_PIN_CONTACT="pin_contact";
	protected final String EXTENSIONS_GROUP_ORDER="group_order";
	
	protected static Uri SIM_URI=null;
	protected static CacheCallInfo[] mCalls=null;

	//Map to cache the call times
	protected HashMap<String, Integer> mContactedTimesMap;
	
	protected HashMap<String, Long> mNamePersonId;
	
	/**
	 * Set by Initialize; while it is still null, ShowToast only logs and shows nothing.
	 */
	protected Handler mHandler;
	public void SetContactMapContainer(HashMap<Long, CacheContactInfo> container){}
	public abstract void LoadGroup(GroupLoadingHandler glh, Context context, long groupId);
	public void Initialize(Handler handler)
	{
		mHandler=handler;
	}
	
	/**
	 * Builds the instance on first call by reflection: API levels below 5 get ContactManagerSdk3_4
	 * and all others get ContactManagerSdk5, so the chosen class must have a no-argument
	 * constructor. Any lookup or instantiation failure is rethrown as IllegalStateException. Later
	 * calls return the cached object until Dispose() resets it.
	 */
	public static ContactManager Manager()
	{ 
		if (mManager==null)
		{
			String className=null;
			// Build.VERSION.SDK is a string, so it is parsed first; for example "4" parses to 4
			// and selects the older implementation.
			if (Integer.parseInt(Build.VERSION.SDK)<5)
				className="com.brivonia.contact.ContactManagerSdk3_4";
			else
				className="com.brivonia.contact.ContactManagerSdk5";
			
			try{
				Class<? extends ContactManager> clazz = Class.forName(className).asSubclass(ContactManager.class);
				mManager = clazz.newInstance();
	        }catch (Exception e) {
	            throw new IllegalStateException(e);
	        }
		}
		return mManager;
	}
	
	abstract void UpdateRingtone(Context context, long groupId, String ringtone);
			
	public abstract void LoadInBackground(GroupLoadingHandler glh, Context context);
	protected abstract void DetectSIMUri(Context context);
	
	public abstract void RemoveAllMemberships(Context context, long contactId);	
	
	//Remove all memberships of a group
	public abstract void RemoveAllMemberships(Context context, long groupId, String groupName);
	public abstract void RemoveAllMemberships(Context context, Uri contactUri);
	
	public abstract CacheContactInfo GetContactInfo(Context context, long contactId);
	public abstract CacheContactInfo GetContactInfo(Context context, Uri contactUri);
	
	//Check sim global collection contains this contact or not
	public abstract boolean CheckSIMContains(Context context, long contactId);
	
	public abstract boolean CheckGroupContains(Context context, long groupId, long contactId);
	
	public abstract ArrayList<Long> GetPinnedContactIds(Context context, long groupId);
	public abstract boolean PinContacts(Context context, long contactId, long groupId, int icon);
	public abstract int GetPinnedImage(Context context, long groupId, long contactId);
	public abstract boolean UnpinContact(Context context, long contactId, long groupId);
	protected abstract boolean UnpinContactInAllGroup(Context context, long contactId);
	protected abstract boolean UnpinContactInGroup(Context context, long contactId, long groupId);
	protected abstract boolean UnpinAllContactsInGroup(Context context, long groupId);
			
	public abstract int DeleteContact(Context context, long contactId);
	public abstract int DeleteContactInSIM(Context context, long contactId, String name, String number);
	public abstract int UpdateCallLogName(Context context, String name, String number);
	public abstract Uri UpdateContactInSIM(Context context, long contactId, String name, String number);
	public abstract Uri InsertPhoneNumber(Context context, long contactId, String number, int type);
	
	public abstract Uri CreateNewContactInSIM(Context context, String name, String[] numbers);
	public abstract Uri CreateNewContact(Context context, String name, String number, int type, String accountType, String accountName);
	public abstract void StartLoadGroups(GroupLoadingHandler handler, Context context, CacheGroupInfo[] groups);
	public abstract Uri GetContactUri(long rawContactId, long contactId, boolean isRaw);
	public abstract Uri GetContactUri(CacheContactInfo contact);
	
	public abstract CacheGroupInfo[] GetVisibleGroups(Context context);
	public abstract Uri CreateNewGroup(Context context, String name, int color, Uri background, String accountType, String accountName);
	public abstract Uri GetContactUri(CacheContactInfo contact, boolean isSim);
	public abstract int UpdateGroup(Context context, long id, String value);
	public abstract int DeleteGroup(Context context, long id);
	public abstract Intent GetCreateContactIntent();
	public abstract Intent GetCreateContactIntent(String name);
	
	public abstract boolean DeletePhone(Context context, long contactId, String number);
	public abstract int RemoveContactFromGroup(Context context, long contactId, long groupId, String groupName);
	public abstract CacheGroupInfo[] GetAllUnDeletedGroups(Context context);
	public abstract CacheGroupInfo GetGroupInfo(Context context, long groupId);
	public abstract CacheContactInfo[] GetGroupMembers(Context context, long groupId);
	public abstract CacheContactInfo[] GetIndexMembers(Context context, long groupId);
	public abstract CacheContactInfo[] GetIndexMembersNonGroup(Context context);
	public abstract CacheContactInfo[] GetIndexMembersSIM(Context context);
	public abstract CacheContactInfo[] GetNonGroupMembers(Context context);
	public abstract CacheContactInfo[] GetSIMMembers(Context context);
	public abstract PhoneInfo[] GetContactPhoneInfo(Context context, long contactId);
	public abstract long FindContactIdByName(Context context, String contactName);
	public abstract ArrayList<Long> FindContactIdsByName(Context context, String contactName);		
	public abstract ArrayList<Long> GetAllMemberShips(Context context, long contactId);
	public abstract CacheGroupInfo[] LoadGroupsInfo(Context context);
	public abstract int GetExactMemberCount(Context context, long groupId);
	public abstract int GetExactSIMMemberCount(Context context);
	public abstract int GetExactNonGroupMemberCount(Context context);
	public abstract boolean InsertContactPhoto(Context context, long contactId, byte[] imgs);
	public abstract InputStream GetContactPhotoStream(Context context,
			long contactId);
	public abstract byte[] GetContactPhotoData(Context context, long contactId);
	public abstract Bitmap GetContactPhoto(Context context, long contactId);
	public abstract CacheContactInfo[] SearchContact(Context context,
			String filter, boolean isSmart);
	public abstract CacheContactInfo[] GetPinnedContacts(Context context, long groupId);
	public abstract EmailInfo[] GetEmail(Context context, long contactId);
	public abstract boolean SetPhonePrimary(Context context, long contactId,
			String number);
	public abstract void SetGroupOrder(Context context, long groupID, int index);
	public abstract String GetPhoneMimeType();
	public abstract String GetContactMimeType(boolean basic);
	public abstract Uri AddContactToGroup(Context context, Uri contactUri,
			long groupId);
	public abstract Uri AddContactToGroup(Context context, long contactId,
			long groupId);

	
	
	/**
	 * Rebuilds the contacted-times map from the whole call log sorted by cached name, so equal
	 * names arrive next to each other and each run's length is that name's call count. For names
	 * Ann, Ann, Bob the loop stores Ann=2 when Bob appears, then Bob=1 after the loop. Calls with
	 * no cached name reset the run to the empty marker and are never stored.
	 */
	public void UpdateTimesMap(Context context)
	{
		mContactedTimesMap=new HashMap<String, Integer>();
		CacheCallInfo[] calls=LoadCallLog(context, CallLog.Calls.CACHED_NAME);
		int count=0;
		String name="";
		for(CacheCallInfo ci:calls)
		{
			// A change of name closes the previous run; the empty marker at the start keeps the
			// first row from storing an entry before any run exists.
			if (!name.equals(ci.Name))
			{				
				if (!name.equals(""))
				{
					mContactedTimesMap.put(name, count);
				}
				if (ci.Name==null) name=""; else name=ci.Name;					
				count=1;
			}
			else
				count++;
		}
		// The last run has no following name to close it, so it is stored here.
		if (!name.equals(""))
		{
			mContactedTimesMap.put(name, count);
		}
	}
	
	/**
	 * Linear scan that returns the first group whose GroupId matches, or null when none does or
	 * the list is empty.
	 */
	public CacheGroupInfo GetGroupById(long groupId, ArrayList<CacheGroupInfo> groups)
	{
		Iterator<CacheGroupInfo> itr=groups.iterator();
		
		while(itr.hasNext())
		{
			CacheGroupInfo cgi=itr.next();
			if (cgi.GroupId==groupId)
				return cgi;
		}
		return null;
	}
	
	public CacheCallInfo[] GetCalls(){ return mCalls;}
	
	/**
	 * The toast is posted to the handler so it is shown on the handler's thread, which lets
	 * background loaders call this; the message is logged as a warning in every case.
	 */
	public void ShowToast(final Context context, final String msg)
	{
		if (mHandler!=null)
		{
			mHandler.post(new Runnable() {
				
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		Log.w("ContactManager.ShowToast",msg);
	}
	
	public void ShowAlert(final String msg)
	{
	}	
	
	/**
	 * Only clears the shared instance; the next Manager() call builds a fresh object without this
	 * one's handler or times map.
	 */
	public void Dispose()
	{
		mManager=null;
	}
	
	/**
	 * Returns an open cursor over the call log in the provider's default order. It is filtered to
	 * incoming, outgoing or missed calls when type is one of those constants and unfiltered for
	 * any other value. The caller must close it.
	 */
	public Cursor GetCallLogCursor(Context context, int type)
	{
		ContentResolver cr = context.getContentResolver();

		Cursor cursor;
		switch (type)
		{
			case CallLog.Calls.INCOMING_TYPE:
				cursor=cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NEW}, CallLog.Calls.TYPE+"=?", new String[]{String.valueOf(CallLog.Calls.INCOMING_TYPE)}, CallLog.Calls.DEFAULT_SORT_ORDER);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				cursor=cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NEW}, CallLog.Calls.TYPE+"=?", new String[]{String.valueOf(CallLog.Calls.OUTGOING_TYPE)}, CallLog.Calls.DEFAULT_SORT_ORDER);
				break;
			case CallLog.Calls.MISSED_TYPE:
				cursor=cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NEW}, CallLog.Calls.TYPE+"=?", new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE)}, CallLog.Calls.DEFAULT_SORT_ORDER);
				break;
			default:
				cursor=cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NEW}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
				break;
		}
		return cursor;
	}
	
	/**
	 * Reads every call log row, ordered by the given sortOrder (UpdateTimesMap passes
	 * CACHED_NAME), into an array sized from the cursor count and filled in cursor order. Column
	 * indexes are looked up by name, so the projection order does not matter here.
	 */
	public CacheCallInfo[] LoadCallLog(Context context, String sortOrder)
	{		
		int i=0;
		ContentResolver cr = context.getContentResolver();

		Cursor cursor=cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NEW}, null, null, sortOrder);
				
		int count=cursor.getCount();
		// With zero rows an empty array is returned rather than null, so callers can loop over it
		// directly.
		CacheCallInfo[] calls=new CacheCallInfo[count];
		if (count>0)
		{
			while (cursor.moveToNext())
			{
				calls[i]=new CacheCallInfo(cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID)),
						cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)),
						cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)),
						cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)),
						cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)),
						cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
				
				i++;
			}
		}
		
		cursor.close();
		return calls;
	}
	
	/**
	 * Deletes the row whose _ID equals callId and returns the number removed, or 0 when no row
	 * matched.
	 */
	public int DeleteCall(Context context, long callId)
	{
		ContentResolver cr=context.getContentResolver();
		
		int count=cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=" + callId, null);
		if (count!=0)
		{
			return count;
		}
		else return 0;
	}
	
	/**
	 * Deletes every call log row; the return is 0 whatever the provider reports.
	 */
	public int DeleteAllCalls(Context context)
	{
		ContentResolver cr=context.getContentResolver();
		
		cr.delete(CallLog.Calls.CONTENT_URI, null, null);
		return 0;
	}
	
	/**
	 * Issues one delete per id, in array order; the per-call counts are not summed and 0 is
	 * returned.
	 */
	public int DeleteCalls(Context context, long[] callIds)
	{
		for(long id:callIds)
		{
			DeleteCall(context, id);
		}
		
		return 0;
	}
	
	/**
	 * Sorts in place by Times, highest first: Times 5, 2, 9 become 9, 5, 2. Collections.sort is
	 * stable, so contacts with equal Times keep their earlier relative order.
	 */
	void SortContactsByTimes(ArrayList<CacheContactInfo> contacts)
	{
		Collections.sort(contacts, new Comparator<CacheContactInfo>()
				{
					public int compare(CacheContactInfo object1, CacheContactInfo object2) 
					{  				
					    if ((object1.Times)<(object2.Times))  
					        return 1;  
					    else if (object1.Times == object2.Times)  
					        return 0;  
					    else 
					        return -1;      
					}  
		});
	}

	/**
	 * The map is built on first use and then reused, so new calls are not counted until
	 * UpdateTimesMap runs again. Returns null, not 0, for a name with no recorded calls.
	 */
	public Integer GetContactedTimes(Context context, String name)
	{
		if (mContactedTimesMap==null)
		{
			UpdateTimesMap(context);
		}
		
		return mContactedTimesMap.get(name);
	}
	
	/**
	 * Reads the extra settings for one group from the GCGroups provider. Values are read by
	 * position, so the projection order fixes indexes 0 to 5. With no matching row the GCGroupInfo
	 * defaults stay: a random color, 1 display row and order 0.
	 */
	public GCGroupInfo GetGCGroupInfo(Context context, long groupId)
	{
		Cursor cursor;
		cursor=context.getContentResolver().query(GCGroups.Groups.CONTENT_URI, 
				new String[]{"color", "num_display_row", "display_order", "photo", "ringtone", "ringtone_displayname"}, 
				"group_id="+groupId, null, null);
		
		GCGroupInfo gcg=new GCGroupInfo(groupId);
		
		if (cursor.moveToNext())
		{
			gcg.Color=cursor.getInt(0);
			gcg.NumDisplay=cursor.getInt(1);
			gcg.Order=cursor.getInt(2);
			// Only the presence of a photo is recorded; the image itself is loaded by
			// GetGroupIcon.
			if (cursor.getBlob(3)!=null)
				gcg.HasIcon=true;
			gcg.Ringtone=cursor.getString(4);
			gcg.RingtoneDisplayName=cursor.getString(5);
		}
		cursor.close();
		return gcg;		
	}
		
	/**
	 * Writes all settings and the photo for a group: it first updates the row matching group_id
	 * and, when no row changed, inserts a new one. A null imgs is written too, so the stored photo
	 * becomes null. Returns false only when the insert yields no URI.
	 */
	public boolean UpdateGCGroupInfo(Context context, GCGroupInfo groupInfo, byte[] imgs)
	{
		ContentResolver cr=context.getContentResolver();
		ContentValues values=new ContentValues();
		
		values.put("color", groupInfo.Color);
		values.put("num_display_row", groupInfo.NumDisplay);
		values.put("display_order", groupInfo.Order);
		values.put("ringtone", groupInfo.Ringtone);
		values.put("ringtone_displayname", groupInfo.RingtoneDisplayName);
		values.put("photo", imgs);
		
		int result=cr.update(GCGroups.Groups.CONTENT_URI, values, "group_id="+groupInfo.GetId(), null);
		if (result==0)
		{
			Log.i("ContactManagerUpateGCGroupInfo", "GCGroup updated failed, starts inserting new row. Group id:"+groupInfo.GetId());
			// group_id is added only for the insert, because the update already selects the row by
			// it.
			values.put("group_id", groupInfo.GetId());
			Uri uri=cr.insert(GCGroups.Groups.CONTENT_URI, values);
			
			if (uri==null)
			{
				ShowToast(context, "Update failed");
				Log.e("ContactManagerUpateGCGroupInfo", "GCGroup inserted failed. Group id:"+groupInfo.GetId());
				return false;
			}
			else
			{
				Log.i("ContactManagerUpateGCGroupInfo", "GCGroup inserted:"+uri.toString());
				// The ringtone is passed to the subclass only after the row was written, and only
				// when one is set.
				if (groupInfo.Ringtone!=null)
						UpdateRingtone(context, groupInfo.GetId(), groupInfo.Ringtone);
			}
		}
		else
		{
			Log.i("ContactManagerUpateGCGroupInfo", "GCGroup updated");
			if (groupInfo.Ringtone!=null)
				UpdateRingtone(context, groupInfo.GetId(), groupInfo.Ringtone);
		}
		
		return true;
	}
	
	/**
	 * Same update-then-insert as UpdateGCGroupInfo, but it touches only the photo column.
	 */
	public boolean UpdateGroupIcon(Context context, long groupId, byte[] imgs)
	{
		ContentResolver cr=context.getContentResolver();
		ContentValues values=new ContentValues();		
		
		values.put("photo", imgs);
		
		int result=cr.update(GCGroups.Groups.CONTENT_URI, values, "group_id="+groupId, null);
		if (result==0)
		{
			values.put("group_id", groupId);
			Uri uri=cr.insert(GCGroups.Groups.CONTENT_URI, values);
			
			if (uri==null)
			{
				ShowToast(context, "Update failed");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null when no row exists for the group, when its photo is null, or when BitmapFactory
	 * cannot decode the bytes. Decoding uses the shared DrawOption options of
	 * GroupViewAdapter_Version2.
	 */
	public Bitmap GetGroupIcon(Context context, long groupId)
	{
		Cursor cursor=context.getContentResolver().query(GCGroups.Groups.CONTENT_URI, 
				new String[]{"photo"}, 
				"group_id="+groupId, null, null);
		
		Bitmap photo=null;
		
		if (cursor.moveToNext())
		{
			byte[] photoData=cursor.getBlob(0);
			if (photoData!=null)
			{
				photo=BitmapFactory.decodeByteArray(photoData, 0, photoData.length, GroupViewAdapter_Version2.DrawOption);
			}
		}
		
		cursor.close();
		return photo;
	}
}
