package com.brivonia.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.brivonia.AppConfig;
import com.brivonia.GroupLoadingHandler;
import com.brivonia.R;
import com.brivonia.Sorting;
import com.brivonia.adapter.GroupViewAdapter_Version2;
import com.brivonia.provider.GCGroups;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactManagerSdk5 extends ContactManager {
	
	static final String TAG = "ContactManagerSdk5";
	
	/**
	 * Cache from raw contact id to account name and type. It is null until CheckAccount first
	 * runs, and it is replaced as a whole, never patched, whenever a requested id is absent from
	 * it.
	 */
	HashMap<Long,AccountNameType> accounts;
	
	/**
	 * Holds the account name and type of one raw contact as the values of the accounts cache.
	 */
	class AccountNameType
	{
		public String Name;
		public String Type;
		
		public AccountNameType(String name, String type)
		{
			this.Name = name;
			this.Type = type;
		}
	}
	
	/**
	 * personId is matched against RAW_CONTACT_ID, so it must be a raw contact id and not an
	 * aggregate contact id. Each phone Data row becomes PhoneInfo(number, type, label, primary),
	 * where primary is true when IS_PRIMARY is above 0. A null cursor or a cursor with no rows
	 * yields an empty array, never null.
	 */
	@Override
    public PhoneInfo[] GetContactPhoneInfo(Context context, long personId)
    {
    	ContentResolver cr = context.getContentResolver();
    	String where;
    	Cursor cCursor;
    	
	    where = Phone.RAW_CONTACT_ID + "=" + personId
	    		+ " AND " + Data.MIMETYPE + "=?";
		// The raw contact id is joined into the selection text, and only the MIME type is passed
		// as a bound argument.
		cCursor = cr.query(Data.CONTENT_URI, 
				new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.IS_PRIMARY},
				where, new String[]{Phone.CONTENT_ITEM_TYPE}, null);		

		if (cCursor == null) 
			return new PhoneInfo[0];
			
		try
		{
			if ( cCursor.getCount() > 0 ) {
					
				// The array is sized from getCount and filled in cursor order; moveToNext visits
				// exactly that many rows, so index never runs past the end.
				PhoneInfo[] result = new PhoneInfo[cCursor.getCount()];
				int index = 0;
		    	while (cCursor.moveToNext())
		    	{
		    		result[index] = new PhoneInfo(
		    				cCursor.getString(0),
		    				cCursor.getInt(1),
		    				cCursor.getString(2),
		    				cCursor.getInt(3) > 0);
		    		index++;
		    	}
		    	return result;
			}

			return new PhoneInfo[0];
		}
		finally
		{
			// The finally block closes the cursor on both return paths, including the early return
			// of a filled array.
			cCursor.close();
		}
    }

	/**
	 * Looks for a photo in three stages: the Photo blob stored on this raw contact, then the photo
	 * stream of its aggregate contact, and if that stream is missing or does not decode, the app's
	 * default_photo drawable. All three decodes use the shared
	 * GroupViewAdapter_Version2.DrawOption settings.
	 */
	@Override
    public Bitmap GetContactPhoto(Context context, long rawcontactId) {
    	Bitmap bmp;
    	byte[] data = GetContactPhotoData(context, rawcontactId);    	
    	if (data == null) {
    	    InputStream inputStream = GetContactPhotoStream(context, rawcontactId);
    		if (inputStream != null) {
    			bmp = BitmapFactory.decodeStream(inputStream, null, GroupViewAdapter_Version2.DrawOption);
    			if (bmp != null)
    				return bmp;
    		}
    		bmp = BitmapFactory.decodeResource(context.getResources(), 
        			R.drawable.default_photo, GroupViewAdapter_Version2.DrawOption);
    		    		
    	} else 
    		bmp = BitmapFactory.decodeByteArray(data, 0, data.length, GroupViewAdapter_Version2.DrawOption);
    	
		return bmp;
		
	}
    
	@Override
	public Uri GetContactUri(CacheContactInfo contact) {
		// contact.Id is appended to the RawContacts URI, so it has to hold a raw contact id.
		return ContentUris.withAppendedId(RawContacts.CONTENT_URI, contact.Id);	
	}

	@Override
	public Uri GetContactUri(CacheContactInfo contact, boolean isSim) {
		if (isSim)
		{
			ContentUris.withAppendedId(SIM_URI, contact.Id); //not used now
		}
		return GetContactUri(contact);
	}	
	
	/**
	 * Reads the pin rows of one group, sorted by TIMES_CONTACTED descending. The Data view joins
	 * contact columns, so display name, times contacted and photo id come from the same row as the
	 * pin. DATA2 is read back as PinImage. For GROUPID_SIM, DATA1 holds the pseudo group id, so
	 * SIM pins are found the same way as real ones.
	 */
	@Override
	public CacheContactInfo[] GetPinnedContacts(Context context, long groupId) {

    	ContentResolver cr = context.getContentResolver();
    	ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
    	
		Cursor exCursor = cr.query(Data.CONTENT_URI, 
				new String[]{Data.RAW_CONTACT_ID,
					Data.CONTACT_ID,
					Contacts.DISPLAY_NAME,
					Data.TIMES_CONTACTED,
					Contacts.PHOTO_ID,
					Data.DATA2},
				Data.MIMETYPE + "=? AND " + Data.DATA1 + "=" + groupId,
				new String[]{EXTENSIONS_PIN_CONTACT}, 
				Data.TIMES_CONTACTED + " DESC");
		CacheRawContactInfo_Sdk5 c;
		
		while (exCursor.moveToNext())
		{
			c = new CacheRawContactInfo_Sdk5();
			c.Id = exCursor.getLong(0);
			c.Contact_Id = exCursor.getLong(1);
			
			c.DisplayName = exCursor.getString(2);
			c.Times = exCursor.getInt(3);
			
			// A PHOTO_ID of 0, which is also what getLong returns for a null column, means the
			// contact has no photo.
			c.HasPhoto = exCursor.getLong(4) != 0;
			c.IsPinned = true;
			c.PinImage = exCursor.getInt(5);
			
			if ( groupId != GROUPID_NON)
				c.HasGroup = true; //if it's not a real group, do not add this flag
			
			contacts.add(c);
		}
		
		exCursor.close();
    	
    	// When call-log counting is on, each contact's Times is replaced by the call-log count
    	// looked up by display name, with 0 when the lookup returns null, and the list is
    	// re-sorted so the provider's ordering no longer holds.
    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
    	{
    		for (CacheContactInfo c1 : contacts)
    		{
    			Integer times = GetContactedTimes(context, c1.DisplayName);
    			c1.Times = times == null ? 0 : times;
    		}
    		
    		SortContactsByTimes(contacts);
    	}
    	
    	// The list is copied into a typed array sized to match, which is what callers receive; an
    	// empty group gives a zero-length array.
    	CacheContactInfo[] result = new CacheContactInfo[contacts.size()];
    	contacts.toArray(result);
    	
    	return result;
    	
    }

	/**
	 * Writes at most one pin row per raw contact and group through this method: if a row with the
	 * same MIME type, raw contact id and DATA1 already exists, it returns false without touching
	 * the icon. Otherwise it inserts a Data row with DATA1 set to groupId and DATA2 set to icon.
	 * It returns true only when the insert returns a URI.
	 */
	@Override
    public boolean PinContacts(Context context, long personId, long groupId, int icon)
    {

    	String where;
    	Cursor c;
    	ContentResolver cr;
    	ContentValues groupValues;
    	Uri newContactUri;
    	
    	boolean result = true;
    	
    	cr = context.getContentResolver();
    	
    	where = Data.MIMETYPE + "=? AND " 
    			+ Data.RAW_CONTACT_ID + "=" + personId 
    			+ " AND " + Data.DATA1 + "=" + groupId;

    	c = cr.query(Data.CONTENT_URI, null,
    			where, new String[]{EXTENSIONS_PIN_CONTACT}, null); 

    	try
    	{
    		// An existing pin counts as failure, and the caller gets false with no toast. Compare
    		// this with a failed insert further down, which shows a toast.
    		if ( c.getCount() > 0 ) {     
    			return false;
    		}

    	} finally {
    		c.close();
    	}

    	cr = context.getContentResolver();

    	groupValues = new ContentValues();
    	groupValues.put(Data.RAW_CONTACT_ID, personId); 
    	groupValues.put(Data.MIMETYPE, EXTENSIONS_PIN_CONTACT); 
    	groupValues.put(Data.DATA1, groupId); 
    	groupValues.put(Data.DATA2, icon); 


    	// The pin is stored as a Data row of the raw contact itself, so it lives in the contacts
    	// provider next to the phone and name rows.
    	newContactUri = cr.insert(Data.CONTENT_URI, groupValues); 

    	if (newContactUri != null) {
    		result = true;
    	} else {
    		result = false;
    		ShowToast(context, "Pin failed"); 
    	}
    	
    	return result;
    }    
    
	/**
	 * Returns true when at least one pin row for this raw contact and group was deleted. When none
	 * matched, because the contact was not pinned or because the delete failed, it shows a toast
	 * and returns false.
	 */
	@Override
    public boolean UnpinContact(Context context, long personId, long groupId)
    {
    	boolean result = false;

    	if ( UnpinContactInGroup(context, personId, groupId))
    		return true;
    	else
    		ShowToast(context, "Unpinned failed");
    	
    	return result;
    }
       
	/**
	 * Returns null in two different cases: the contact is already in the group (no toast), or the
	 * membership insert failed (toast shown). CheckGroupContains also routes the pseudo ids. For
	 * GROUPID_NON it reports true when the contact has no membership at all, so such a call
	 * returns null before any insert is tried.
	 */
	@Override
    public Uri AddContactToGroup(Context context, long personId, long groupId){
    	
    	Uri newContactUri = null;

    	if ( CheckGroupContains(context, groupId, personId) ) {
    		return null;
    	}
    	ContentResolver cr = context.getContentResolver();

    	ContentValues groupValues = new ContentValues();
    	// A membership is a Data row of the GroupMembership MIME type that links the raw contact
    	// to the group row id.
    	groupValues.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
    	groupValues.put(GroupMembership.GROUP_ROW_ID, groupId);
    	groupValues.put(GroupMembership.RAW_CONTACT_ID, personId);
    	newContactUri = cr.insert(Data.CONTENT_URI, groupValues);
    	if (newContactUri == null)
    		ShowToast(context, "Add failed");
    	
    	return newContactUri;
    }
    
	@Override
    public Uri AddContactToGroup(Context context, Uri personUri, long groupId)
    {
    	// The last path segment is parsed as a long, so a URI that does not end in a numeric id
    	// throws NumberFormatException.
    	long personId = Long.valueOf(personUri.getLastPathSegment());
    	return AddContactToGroup(context, personId, groupId);
    }
    
	/**
	 * The pin is removed before the membership, so a contact never keeps a pin for a group it has
	 * left. It returns the number of membership rows deleted; 0 shows a toast. More than one row
	 * can be deleted when the contact was added to the group twice.
	 */
	@Override
    public int RemoveContactFromGroup(Context context, long personId, long groupId, String groupName)
    {
    	UnpinContactInGroup(context, personId, groupId);
    	
    	ContentResolver cr = context.getContentResolver();
    	int result = cr.delete(Data.CONTENT_URI, 
    			GroupMembership.RAW_CONTACT_ID + "=" + personId + " AND " + GroupMembership.GROUP_ROW_ID + "=" + groupId
    			+ " AND " + GroupMembership.MIMETYPE + "=?",
    			new String[]{GroupMembership.CONTENT_ITEM_TYPE});
    	if (result == 0)
    		ShowToast(context, "Remove failed");
    	
    	return result;
    }
    
	/**
	 * Maps the raw contact id to its aggregate CONTACT_ID and opens that contact's photo stream.
	 * It returns null when no raw contact has this id. Because the stream belongs to the
	 * aggregate, it can be a photo set on another raw contact that was merged with this one.
	 */
	@Override
    public InputStream GetContactPhotoStream(Context context, long rawcontactId)
    {
    	ContentResolver cr = context.getContentResolver();
    	Cursor c = cr.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID}, 
    			RawContacts._ID + "=" + rawcontactId, null, null);
    	try
    	{
    		if (!c.moveToNext())
    			return null;
    		
    		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0));
    		return Contacts.openContactPhotoInputStream(cr, uri);
    	}
    	finally
    	{
    		c.close();
    	}
    }
    
	@Override
    public Intent GetCreateContactIntent()
    {
    	// ACTION_INSERT with the RawContacts directory URI asks the system contacts editor to
    	// create a new contact.
    	return new Intent(Intent.ACTION_INSERT, RawContacts.CONTENT_URI);
    }
    
	@Override
    public Intent GetCreateContactIntent(String number)
    {
    	Intent intent = new Intent(Intent.ACTION_INSERT, RawContacts.CONTENT_URI);
    	// "phone" is the same key as ContactsContract.Intents.Insert.PHONE, so the editor opens
    	// with the number filled in.
    	intent.putExtra("phone", number);
    	return intent;
    }
    
	@Override
    public void RemoveAllMemberships(Context context, Uri personUri)
    {
    	long personId = Long.valueOf(personUri.getLastPathSegment());
    	RemoveAllMemberships(context, personId);
    }
    
	/**
	 * Removes every pin of the raw contact first, then every membership row it has. A contact that
	 * belonged to no group also deletes 0 rows and so also gets the "Remove failed" toast.
	 */
	@Override
    public void RemoveAllMemberships(Context context, long personId)
    {
    	UnpinContactInAllGroup(context, personId);
    	
    	ContentResolver cr = context.getContentResolver();
    	int result = cr.delete(Data.CONTENT_URI, 
    			GroupMembership.MIMETYPE + "=? AND " + GroupMembership.RAW_CONTACT_ID + "=" + personId,
    			new String[]{GroupMembership.CONTENT_ITEM_TYPE});
    	if (result == 0)
    		ShowToast(context, "Remove failed");
    }
    
	/**
	 * Empties a group: its pin rows are deleted first, then all membership rows that point at it.
	 * The group row itself is left in place.
	 */
	@Override
    public void RemoveAllMemberships(Context context, long groupId, String groupName)
    {
    	UnpinAllContactsInGroup(context, groupId);
    	
    	ContentResolver cr = context.getContentResolver();
    	int result = cr.delete(Data.CONTENT_URI, 
    			GroupMembership.GROUP_ROW_ID + "=" + groupId + " AND " + GroupMembership.MIMETYPE + "=?",
    			new String[]{GroupMembership.CONTENT_ITEM_TYPE});
    	if (result == 0)
    		ShowToast(context, "Delete failed");
    }
    
    /**
     * delete contact from database
     * @param context
     * @param id
     * @return number of rows deleted
     */
	@Override
    public int DeleteContact(Context context, long id)
    {
    	int result = 1;
    	
		// Pin rows are Data rows of this raw contact, and they are deleted explicitly before the
		// raw contact is deleted.
		UnpinContactInAllGroup(context, id);

    	ContentResolver cr = context.getContentResolver();
    	Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
    	result = cr.delete(uri, null, null);
    	if (result == 0)
    	{
    		ShowToast(context, "Delete failed");
    	}
    	
    	return result;
    				
    }
    
	/**
	 * Renames the group with this _id and returns the number of rows updated; 0 shows a toast.
	 */
	@Override
    public int UpdateGroup(Context context, long groupId, String name)
    {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues groupValues = new ContentValues();
    	groupValues.put(Groups.TITLE, name);
    	
    	int result = cr.update(Groups.CONTENT_URI, groupValues, Groups._ID + "=" + groupId, null);
    	if (result == 0)
    		ShowToast(context, "Update failed");
    	
    	return result;
    }
    
	/**
	 * Matches the filter against DATA1 of both name rows (display name) and phone rows (number).
	 * Smart mode uses SQLite GLOB, which is case sensitive and uses * as its wildcard; otherwise
	 * LIKE uses % and ignores ASCII case. For filter "ann", "*ann*" matches "Joanna" but not
	 * "Anne", while "%ann%" matches both. Any wildcard characters inside the filter itself also
	 * act as wildcards.
	 */
	@Override
    public CacheContactInfo[] SearchContact(Context context, String filter, boolean isSmart)
    {
    	ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
    	ArrayList<Long> contactIds = new ArrayList<Long>();
    	
    	String pattern;
    	String operator;
    	if (isSmart)
    	{
    		pattern = "*" + filter + "*";
    		operator = "GLOB";
    	}
    	else
    	{
    		pattern = "%" + filter + "%";
    		operator = "LIKE";
    	}
    	
    	ContentResolver cr = context.getContentResolver();
    	// A null projection returns every Data column, which is why the loop looks columns up with
    	// getColumnIndex and does not use fixed positions.
    	Cursor c = cr.query(Data.CONTENT_URI, null,
    			"(" + Data.MIMETYPE + "=? AND " + Data.DATA1 + " " + operator + " ?) OR ("
    			+ Data.MIMETYPE + "=? AND " + Data.DATA1 + " " + operator + " ?)",
    			new String[]{StructuredName.CONTENT_ITEM_TYPE, pattern, Phone.CONTENT_ITEM_TYPE, pattern},
    			Data.TIMES_CONTACTED + " DESC");
    	
    	long id;
    	CacheRawContactInfo_Sdk5 contact;
    	while (c.moveToNext())
    	{
    		id = c.getLong(c.getColumnIndex(Data.RAW_CONTACT_ID));
    		//a contact can match by name and by number, add it once
    		if (!contactIds.contains(id))
    		{
    			contactIds.add(id);
    			contact = new CacheRawContactInfo_Sdk5();
    			contact.Id = id;
    			contact.Contact_Id = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
    			contact.DisplayName = c.getString(c.getColumnIndex(Data.DISPLAY_NAME));
    			contact.Times = c.getInt(c.getColumnIndex(Data.TIMES_CONTACTED));
    			contact.HasPhoto = c.getLong(c.getColumnIndex(Data.PHOTO_ID)) != 0;
    			// The number is set only when the first matching row seen for a contact is a phone
    			// row. If the name row comes first, the phone row that follows is skipped as a
    			// duplicate and the contact stays without a number.
    			if (c.getString(c.getColumnIndex(Data.MIMETYPE)).equals(Phone.CONTENT_ITEM_TYPE))
    				contact.SetNumber(c.getString(c.getColumnIndex(Phone.NUMBER)));
    			
    			contacts.add(contact);
    		}
    	}
    	
    	c.close();
    	
    	// Same call-log override as in GetPinnedContacts: counts come from call history by display
    	// name and the list is re-sorted.
    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
    	{
    		for (CacheContactInfo c1 : contacts)
    		{
    			Integer times = GetContactedTimes(context, c1.DisplayName);
    			c1.Times = times == null ? 0 : times;
    		}
    		
    		SortContactsByTimes(contacts);
    	}
    	
    	CacheContactInfo[] result = new CacheContactInfo[contacts.size()];
    	contacts.toArray(result);
    	return result;
    }
    
	/**
	 * Returns the raw contact id of the first name row whose DISPLAY_NAME equals name exactly, and
	 * 0 for a null or empty name or for no match. Hits are cached in mNamePersonId; misses are not
	 * cached, so an unknown name queries the provider on every call. When several contacts share
	 * the name, whichever row the provider returns first wins.
	 */
	@Override
    public long FindContactIdByName(Context context, String name)
    {
    	if (name == null || name.equals(""))
    		return 0;
    	
    	if (mNamePersonId == null)
    		mNamePersonId = new HashMap<>();
    	
    	Long personId = mNamePersonId.get(name);
    	if (personId != null)
    		return personId;
    	
    	ContentResolver cr = context.getContentResolver();
    	Cursor c = cr.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
    			StructuredName.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
    			new String[]{StructuredName.CONTENT_ITEM_TYPE, name}, null);
    	long id = 0;
    	if (c.moveToNext())
    		id = c.getLong(0);
    	
    	c.close();
    	
    	if (id != 0)
    		mNamePersonId.put(name, id);
    	
    	return id;
    }
    
	/**
	 * id is used only to remove the pin from the SIM pseudo group. The SIM entry itself is
	 * selected by tag and number, so every SIM entry with that same tag and number pair is
	 * deleted, and the method returns that count.
	 */
	@Override
    public int DeleteContactInSIM(Context context, long id, String name, String number)
    {
		UnpinContactInGroup(context, id, GROUPID_SIM);

    	ContentResolver cr = context.getContentResolver();
    	
    	int row = cr.delete(SIM_URI, "tag='"+ name + "' AND number='" + number + "'", null);
    	
		return row;    	
    }
    
	/**
	 * An update is a delete followed by a create. The new SIM entry gets a new _id, and so a new
	 * offset id, and the pin removed in the delete step is not restored.
	 */
	@Override
    public Uri UpdateContactInSIM(Context context, long id, String name, String number)
    {
    	DeleteContactInSIM(context, id, name, number);
    	return CreateNewContactInSIM(context, name, new String[]{number});
    }
    
	/**
	 * Three inserts run in order: the raw contact under the given account, then its StructuredName
	 * row, then its Phone row. parseId needs the URI from the first insert, and the later inserts
	 * need the id it yields. The raw contact URI is returned.
	 */
	@Override
    public Uri CreateNewContact(Context context, String name, String number, int type, String accountType, String accountName)
    {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(RawContacts.ACCOUNT_TYPE, accountType);
    	values.put(RawContacts.ACCOUNT_NAME, accountName);
    	Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
    	long rawContactId = ContentUris.parseId(rawContactUri);
    	
    	values.clear();
    	values.put(Data.RAW_CONTACT_ID, rawContactId);
    	values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
    	values.put(StructuredName.DISPLAY_NAME, name);
    	cr.insert(Data.CONTENT_URI, values);
    	
    	values.clear();
    	values.put(Data.RAW_CONTACT_ID, rawContactId);
    	values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
    	values.put(Phone.NUMBER, number);
    	values.put(Phone.TYPE, type);
    	cr.insert(Data.CONTENT_URI, values);
    	
    	return rawContactUri;
    }
    
	/**
	 * Each number becomes its own SIM entry. For name "Bob" with three numbers the tags are "Bob",
	 * "Bob0" and "Bob1", because index is appended only after the first insert. The return value
	 * is the URI of the last insert, and an empty array returns null.
	 */
	@Override
    public Uri CreateNewContactInSIM(Context context, String name, String[] numbers)
    {
    	int index = 0;
    	String copyName = name;
    	Uri result = null;
    	//one SIM entry per number, the following entries get an index appended to the name
    	for (String number : numbers)
    	{
    		ContentResolver cr = context.getContentResolver();
    		ContentValues value = new ContentValues();
    		value.put("tag", copyName);
    		value.put("number", number);
    		result = cr.insert(SIM_URI, value);
    		if (result == null)
    			ShowToast(context, "Create failed");
    		
    		copyName = name + index;
    		index++;
    	}
    	
    	return result;
    }
    
	@Override
    protected void DetectSIMUri(Context context)
    {
		// The sim authority is probed with a one-column query; a null cursor means no provider
		// answered, and then the icc authority is used without a probe.
		Uri uri = Uri.parse("content://sim/adn");
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[]{"_id"}, null, null, null);
		if (cursor == null)
		{
			uri = Uri.parse("content://icc/adn");
		}
		else
			cursor.close();
		
		// SIM_URI is shared by every SIM query, insert and delete in this class. GetVisibleGroups
		// calls this method at the start of each load, so SIM methods called before any load see
		// whatever value SIM_URI already had.
		SIM_URI = uri;
    }

	/**
	 * A sim or icc authority gives a bare CacheContactInfo that has only IsSimContact set. Any
	 * other URI is queried directly with the RawContacts projection, so it must point at raw
	 * contacts. It returns null when the row is missing or marked deleted. The display name comes
	 * from a second query on the StructuredName row and stays unset when there is none.
	 */
	@Override
    public CacheContactInfo GetContactInfo(Context context, Uri personUri)
    {
    	if (personUri.getAuthority().equals("sim") || personUri.getAuthority().equals("icc"))
    	{
    		CacheContactInfo simContact = new CacheContactInfo();
    		simContact.IsSimContact = true;
    		return simContact;
    	}
    	
    	ContentResolver cr = context.getContentResolver();
    	Cursor cc = cr.query(personUri, 
    			new String[]{RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.TIMES_CONTACTED, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE},
    			RawContacts.DELETED + "=0", null, null);
    	CacheRawContactInfo_Sdk5 contact = null;
    	if (cc.moveToFirst())
    	{
    		contact = new CacheRawContactInfo_Sdk5();
    		contact.Id = cc.getLong(0);
    		contact.Contact_Id = cc.getLong(1);
    		contact.Times = cc.getInt(2);
    		contact.AccountName = cc.getString(3);
    		contact.AccountType = cc.getString(4);
    		
    		Cursor rawCursor = cr.query(Data.CONTENT_URI, new String[]{StructuredName.DISPLAY_NAME},
    				StructuredName.MIMETYPE + "=? AND " + StructuredName.RAW_CONTACT_ID + "=" + contact.Id,
    				new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
    		if (rawCursor.moveToNext())
    			contact.DisplayName = rawCursor.getString(0);
    		
    		rawCursor.close();
    	}
    	
    	cc.close();
    	
    	return contact;
    }
    
	/**
	 * Ids at or above SIM_ID_OFFSET are treated as SIM entries and get the bare SIM placeholder
	 * without any query. Otherwise it works like the URI form, except that the account columns go
	 * to the constructor, type first and then name, instead of being assigned afterwards.
	 */
	@Override
    public CacheContactInfo GetContactInfo(Context context, long rawContactId)
    {
    	if (rawContactId >= SIM_ID_OFFSET)
    	{
    		CacheContactInfo simContact = new CacheContactInfo();
    		simContact.IsSimContact = true;
    		return simContact;
    	}
    	
    	ContentResolver cr = context.getContentResolver();
    	Cursor cc = cr.query(RawContacts.CONTENT_URI, 
    			new String[]{RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.TIMES_CONTACTED, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE},
    			RawContacts.DELETED + "=0 AND " + RawContacts._ID + "=" + rawContactId, null, null);
    	CacheRawContactInfo_Sdk5 contact = null;
    	if (cc.moveToFirst())
    	{
    		contact = new CacheRawContactInfo_Sdk5(cc.getString(4), cc.getString(3));
    		contact.Id = cc.getLong(0);
    		contact.Contact_Id = cc.getLong(1);
    		contact.Times = cc.getInt(2);
    		
    		Cursor rawCursor = cr.query(Data.CONTENT_URI, new String[]{StructuredName.DISPLAY_NAME},
    				StructuredName.MIMETYPE + "=? AND " + StructuredName.RAW_CONTACT_ID + "=" + contact.Id,
    				new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
    		if (rawCursor.moveToNext())
    			contact.DisplayName = rawCursor.getString(0);
    		
    		rawCursor.close();
    	}
    	
    	cc.close();
    	
    	return contact;
    }

    /**
     * Pins that point at the group are removed first, then the group row is deleted through its
     * own URI. It returns the number of rows deleted; 0 shows a toast.
     */
    @Override
    public int DeleteGroup(Context context, long groupId)
    {
    	int result = 0;
    	
    	UnpinAllContactsInGroup(context, groupId);
    	
    	Uri uri;
    	ContentResolver cr = context.getContentResolver();
    	uri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
    	result = cr.delete(uri, null, null);
    	if (result == 0)
    	{
    		ShowToast(context, "Delete failed");
    	}
    	
    	return result;
    }

	/**
	 * Runs each group's load in turn on the calling thread and hands each finished list to the
	 * handler. The pseudo ids are routed to their own loaders because they have no Groups row and
	 * no membership rows.
	 */
	@Override
	public void StartLoadGroups(GroupLoadingHandler handler,
			Context context, CacheGroupInfo[] groups) {
		
		for (CacheGroupInfo g : groups)
		{
			if (g.GroupId == GROUPID_SIM)
				handler.SetGroup(GROUPID_SIM, GetIndexMembersSIM(context));
			else if (g.GroupId == GROUPID_NON)
				handler.SetGroup(GROUPID_NON, GetIndexMembersNonGroup(context));
			else
				handler.SetGroup(g.GroupId, GetIndexMembers(context, g.GroupId));
		}
		
	}

	@Override
	/**
	 * Create a new contacts group.
	 * sdk5 new group will show in default set after creation
	 */
	public Uri CreateNewGroup(Context context, String name, int color, Uri background, String accountType, String accountName) {
		// color and background are not stored here; the group row gets only title, account and
		// GROUP_VISIBLE set to 1.
		ContentResolver cr = context.getContentResolver();
		ContentValues groupValues = new ContentValues();
		groupValues.put(Groups.TITLE, name);
		groupValues.put(Groups.ACCOUNT_NAME,accountName);
		groupValues.put(Groups.ACCOUNT_TYPE, accountType);
		groupValues.put(Groups.GROUP_VISIBLE, 1);
		Uri newGroup = cr.insert(Groups.CONTENT_URI, groupValues);
		
		if (newGroup == null)
		{
			ShowToast(context, "Creation failed");
		}
		return newGroup;
	}
    
	@Override
	public Uri InsertPhoneNumber(Context context, long personId, String number,	int type) {
		ContentResolver cr = context.getContentResolver();
		ContentValues groupValues = new ContentValues();
		groupValues.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		groupValues.put(Phone.NUMBER, number);
		groupValues.put(Data.RAW_CONTACT_ID, personId);
		groupValues.put(Phone.TYPE, type);
		
		Uri result = cr.insert(Data.CONTENT_URI, groupValues);
		if (result == null)			
			ShowToast(context, "Add failed");	
		return result;			    	
	}

	/**
	 * Unlike GetVisibleGroups, this returns hidden groups too and always adds both pseudo groups,
	 * with Visible taken from the app settings instead of from a row. SUMMARY_COUNT comes from the
	 * summary URI. Pseudo groups get no MemberCount here.
	 */
	@Override
	public CacheGroupInfo[] GetAllUnDeletedGroups(Context context) {
		ArrayList<CacheGroupInfo> groups = new ArrayList<CacheGroupInfo>();
		
		ContentResolver cr = context.getContentResolver();
		Cursor gc = cr.query(Groups.CONTENT_SUMMARY_URI, 
				new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT, Groups.GROUP_VISIBLE}, 
				Groups.DELETED + "=0", null, null);
        	
		while (gc.moveToNext())
		{
				CacheGroupInfo_Sdk5 group = new CacheGroupInfo_Sdk5(gc.getLong(0), gc.getString(1));
				group.AccountName = gc.getString(2);
				group.AccountType = gc.getString(3);
				group.Visible = gc.getInt(5) > 0;
				group.MemberCount = gc.getInt(4);
			  	group.GCGroupInfo = GetGCGroupInfo(context, group.GroupId);
				groups.add(group);				
		}
        
        gc.close();
        
        //set default category list
        CacheGroupInfo_Sdk5 nonGroup = new CacheGroupInfo_Sdk5(GROUPID_NON, context.getString(R.string.non_grouped));
        nonGroup.GCGroupInfo = GetGCGroupInfo(context, GROUPID_NON);
        nonGroup.Visible = AppConfig.IfShowNonGroup(context);
    	groups.add(nonGroup);		
    	
    	CacheGroupInfo_Sdk5 simGroup = new CacheGroupInfo_Sdk5(GROUPID_SIM, context.getString(R.string.sim_card));
    	simGroup.GCGroupInfo = GetGCGroupInfo(context, GROUPID_SIM);
        simGroup.Visible = AppConfig.IfShowSIM(context);
    	groups.add(simGroup);
    	
		// SortGroup takes an Activity, so the cast throws ClassCastException when the context
		// passed in is, for example, an application or service context.
		Sorting.SortGroup((Activity)context, groups, AppConfig.GetSortMethodGroup(context), Locale.getDefault());			
		CacheGroupInfo[] result = new CacheGroupInfo[groups.size()];
		groups.toArray(result); 
        
        return result;
	}
	
	/**
	 * Stores the group's display position in the app's own GCGroups provider, not in the contacts
	 * provider. It updates the row keyed by group_id and inserts one when no row was updated.
	 * Because this store is keyed by id alone, it works for the pseudo group ids too.
	 */
	@Override
	public void SetGroupOrder(Context context, long groupId, int order) {
		
		ContentValues value = new ContentValues();
		value.put("display_order", order);
		int affected = context.getContentResolver().update(GCGroups.Groups.CONTENT_URI, value, "group_id=" + groupId, null);
		//not exist, create it
		if (affected == 0)	
		{
			value.put("group_id", groupId);
			
			context.getContentResolver().insert(GCGroups.Groups.CONTENT_URI, value);
		}
	}

	/**
	 * Returns null, not an empty array, when the account has no undeleted groups. The array is
	 * sized from getCount, and both paths close the cursor.
	 */
	public CacheGroupInfo_Sdk5[] GetGroupInfoByAccount(Context context, String accountType, String accountName)
	{
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(
				Groups.CONTENT_URI, 
				new String[]{Groups._ID, Groups.TITLE, Groups.GROUP_VISIBLE}, 
				Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.DELETED + "=0",
				new String[]{accountName, accountType},
				null);
		
		if (cursor.getCount() > 0) {
			
			CacheGroupInfo_Sdk5[] groups = new CacheGroupInfo_Sdk5[cursor.getCount()];
			
			int i = 0;
			CacheGroupInfo_Sdk5 g;
			
			while (cursor.moveToNext()) {

				g = new CacheGroupInfo_Sdk5(cursor.getLong(0), cursor.getString(1));
				g.Visible = cursor.getInt(2) > 0;
				groups[i] = g;
				i ++;
			}
			
			cursor.close();
			return groups;
		}
		
		cursor.close();
		return null;
	}
	
	/**
	 * Writes GROUP_VISIBLE for one group; the boolean is stored through ContentValues. It returns
	 * the number of rows updated.
	 */
	public int SetGroupVisible(Context context, long groupId, boolean isVisible)
	{
		int result = 0;
		
    	ContentResolver cr = context.getContentResolver();
    	ContentValues groupValues = new ContentValues();
    	groupValues.put(Groups.GROUP_VISIBLE, isVisible);

    	result = cr.update(Groups.CONTENT_URI, groupValues, Groups._ID + "=" + groupId, null);
    	if (result == 0)
    		ShowToast(context, "Update failed");
    	
    	return result;
	}
	
	/**
	 * Resolves a lookup URI to its aggregate contact, then returns the first raw contact that
	 * belongs to it, or -1 when none is found. For a contact made of several raw contacts, which
	 * one comes first is up to the provider.
	 */
	public long GetRawContactIdByLookUp(Context context, Uri lookup)
	{
		Uri contactUri = ContactsContract.Contacts.lookupContact(
				context.getContentResolver(), lookup);
		long contact_id = ContentUris.parseId(contactUri);

		Cursor rawCursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, RawContacts.CONTACT_ID + "=" + contact_id, null, null);
		long id = -1;
		if (rawCursor.moveToNext())
		{
			id = rawCursor.getLong(0);
		}
		
		rawCursor.close();
		return id;
	}
	
	/**
	 * Any membership row of any group, counted across all accounts, takes the contact out of the
	 * non-grouped set.
	 */
	boolean CheckNonGroupContains(Context context, long personId)
	{
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, null,
				GroupMembership.MIMETYPE + "=? AND " + GroupMembership.RAW_CONTACT_ID + "=" + personId,
				new String[]{GroupMembership.CONTENT_ITEM_TYPE}, null);
		
		//not in any group means it belongs to non_group
		boolean result = c.getCount() <= 0;
		c.close();
		
		return result;
	}
	
	/**
	 * Order matters. SIM membership is checked first because SIM ids sit above SIM_ID_OFFSET, and
	 * the next test sends any such id to false for every other group without a query. For example,
	 * a real group with personId SIM_ID_OFFSET + 3 gives false straight away. Only then are
	 * GROUPID_NON and real groups resolved through membership rows.
	 */
	@Override
	public boolean CheckGroupContains(Context context, long groupId, long personId)
	{
		if (groupId == GROUPID_SIM)
			return CheckSIMContains(context, personId);
		
		//SIM contacts are never in a phone group
		if (personId > SIM_ID_OFFSET)
			return false;
		
		if (groupId == GROUPID_NON)
			return CheckNonGroupContains(context, personId);
		
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, null,
				GroupMembership.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=" + groupId 
				+ " AND " + GroupMembership.RAW_CONTACT_ID + "=" + personId,
				new String[]{GroupMembership.CONTENT_ITEM_TYPE}, null);
		boolean result = c.getCount() > 0;
		c.close();
		
		return result;
	}
	
	/**
	 * Fills AccountName and AccountType of each contact from the accounts cache, rebuilding the
	 * cache from one query over all raw contacts when needed. Every element must be a
	 * CacheRawContactInfo_Sdk5, because of the cast below; SIM lists made of plain
	 * CacheContactInfo are never passed in. The method is synchronized, so two loads cannot
	 * rebuild and read the map at the same time.
	 */
	synchronized void CheckAccount(Context context, ArrayList<CacheContactInfo> contacts)
	{
		// Read again when a contact is missing, as one made or synced since the last read.
		boolean missing = accounts == null;
		for (CacheContactInfo contact : contacts)
			missing = missing || !accounts.containsKey(contact.Id);
		if (missing)
		{
			accounts = new HashMap<Long, AccountNameType>();
			Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, 
					new String[]{RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE},
					null, null, null);
			long id;
			while (c.moveToNext())
			{
				id = c.getLong(0);
				accounts.put(id, new AccountNameType(c.getString(1), c.getString(2)));
				
			}
			
			c.close();
		}
		
		AccountNameType account;
		for (CacheContactInfo contact : contacts)
		{
			account = accounts.get(contact.Id);
			if (account != null)
			{
				((CacheRawContactInfo_Sdk5)contact).AccountName = account.Name;
				((CacheRawContactInfo_Sdk5)contact).AccountType = account.Type;
			}
			else
			{
				// An id still missing after the rebuild is only logged, and its account fields
				// keep their previous values.
				Log.e(TAG, "cannot get account and type");
			}
		}
		
	}

	@Override
	public void LoadGroup(GroupLoadingHandler handler, Context context,
			long groupId) {
		if (groupId == GROUPID_SIM)
			handler.SetGroup(GROUPID_SIM, GetIndexMembersSIM(context));
		else if (groupId == GROUPID_NON)
			handler.SetGroup(GROUPID_NON, GetIndexMembersNonGroup(context));
		else
			handler.SetGroup(groupId, GetIndexMembers(context, groupId));		
	}
	
	/**
	 * When call-log counting is on, the times map is refreshed before the groups are read, so
	 * later GetContactedTimes lookups see current counts. The visible groups are then passed to
	 * handler.StartLoadGroup.
	 */
	@Override
	public void LoadInBackground(GroupLoadingHandler handler, Context context) {
    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
        	UpdateTimesMap(context);
    	
    	handler.StartLoadGroup(GetVisibleGroups(context));		
	}

	/**
	 * Pseudo ids go to their own readers. A real group reads its membership rows together with the
	 * joined contact columns, sorted by times contacted descending and then by name. The same raw
	 * contact can appear more than once, so ids already added are skipped; for rows 4, 7, 4 the
	 * list holds 4 and 7. Only the real-group branch runs CheckAccount.
	 */
	@Override
	public CacheContactInfo[] GetGroupMembers(Context context, long groupId) {
		CacheContactInfo[] result;
		if (groupId == GROUPID_SIM)
			result = GetSIMMembers(context);
		else if (groupId == GROUPID_NON)
			result = GetNonGroupMembers(context);
		else
		{
			ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
			Cursor gmc = context.getContentResolver().query(Data.CONTENT_URI, 
					new String[]{GroupMembership.RAW_CONTACT_ID, 
						GroupMembership.CONTACT_ID, 
						GroupMembership.DISPLAY_NAME,
						GroupMembership.TIMES_CONTACTED,
						GroupMembership.PHOTO_ID}, 
					GroupMembership.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=" + groupId, 
					new String[]{GroupMembership.CONTENT_ITEM_TYPE},
					GroupMembership.TIMES_CONTACTED + " DESC," + GroupMembership.DISPLAY_NAME);
			
			if (gmc != null)
			{
				long cid;
				ArrayList<Long> memberIds = new ArrayList<Long>();
				while (gmc.moveToNext())
				{
					cid = gmc.getLong(0);
					if (!memberIds.contains(cid))
					{

						memberIds.add(cid);
						CacheRawContactInfo_Sdk5 c = new CacheRawContactInfo_Sdk5();
						
						c.Id = cid;
						c.Contact_Id = gmc.getLong(1);
						c.DisplayName = gmc.getString(2);
						c.Times = gmc.getInt(3);
						c.HasPhoto = gmc.getLong(4) != 0;
						c.HasGroup = true;

						contacts.add(c);
					}
				}
				
				gmc.close();
			}
			
	    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
	    	{
	    		for (CacheContactInfo c : contacts)
	    		{
	    			Integer times = GetContactedTimes(context, c.DisplayName);
	    			c.Times = times == null ? 0 : times;
	    		}
	    		
	    		SortContactsByTimes(contacts);
	    	}
	    	
	    	CheckAccount(context, contacts);
	    	
	    	result = new CacheContactInfo[contacts.size()];
	    	contacts.toArray(result);
		}
		
		return result;
	}


	/**
	 * Each SIM row becomes a CacheContactInfo whose Id is its _id plus SIM_ID_OFFSET; _id 5, for
	 * example, becomes SIM_ID_OFFSET + 5. The "name" and "number" columns supply the display name
	 * and number. A NullPointerException during the read is logged, and whatever was collected
	 * before it is still returned.
	 */
	@Override
	public CacheContactInfo[] GetSIMMembers(Context context) {
		CacheContactInfo[] result;
		ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
        
        try
        {
        	Cursor simc = context.getContentResolver().query(SIM_URI, null, null, null, null);
        	if (simc != null)
        	{
        		CacheContactInfo contact;
        		while (simc.moveToNext())
        		{
        			contact = new CacheContactInfo();
        			contact.Id = simc.getLong(simc.getColumnIndex("_id")) + SIM_ID_OFFSET;
        			contact.DisplayName = simc.getString(simc.getColumnIndex("name"));
        			contact.SetNumber(simc.getString(simc.getColumnIndex("number")));
        			contact.HasGroup = true;
        			contact.IsSimContact = true;
        			contacts.add(contact);
        		}
        	
        		simc.close();
        	}
        }
        catch (NullPointerException e)
        {
        	Log.e("ContactManagerSd5.GetSIMMembers", e.toString());
        } //if SIM not found    	
        
    	// SIM entries have no provider times, so with call-log counting enabled Times comes only
    	// from the call log; otherwise it keeps its default.
    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
    	{
    		for (CacheContactInfo c : contacts)
    		{
    			Integer times = GetContactedTimes(context, c.DisplayName);
    			c.Times = times == null ? 0 : times;
    		}
    		
    		SortContactsByTimes(contacts);
    	}
    	
    	result = new CacheContactInfo[contacts.size()];
    	contacts.toArray(result);	
    	
    	return result;
	}

	/**
	 * Works in three passes: collect every raw id that has a membership row, keep the undeleted
	 * raw contacts that are not in that set, and then scan all StructuredName rows, keeping those
	 * whose raw id was kept. A raw contact without a name row is therefore left out of the result,
	 * and results come in the provider's order of name rows unless the call-log sort applies.
	 */
	@Override
	public CacheContactInfo[] GetNonGroupMembers(Context context) {
		CacheContactInfo[] result;  	

    	ContentResolver cr = context.getContentResolver();
    	ArrayList<Long> contactInGroup;
    	Cursor gmc;
    	
    	contactInGroup = new ArrayList<Long>(); //those in some group, exclude them
    	gmc = cr.query(Data.CONTENT_URI, 
    			new String[]{GroupMembership.RAW_CONTACT_ID}, 
    			GroupMembership.MIMETYPE + "=?", 
    			new String[]{GroupMembership.CONTENT_ITEM_TYPE},
    			null);
    	
    	long id;
    	while (gmc.moveToNext())
    	{
    		id = gmc.getLong(0);
    		if (!contactInGroup.contains(id))
    			contactInGroup.add(id);
    	}
    	gmc.close();
    	
    	Cursor cc;
    	ArrayList<Long> memberIds = new ArrayList<Long>();
    	cc = cr.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
    			RawContacts.DELETED + "=0", null, null);
    	if (cc != null)
    	{    		
    		while (cc.moveToNext())
    		{
    			id = cc.getLong(0);
    			if (!contactInGroup.contains(id))
    			{
    				memberIds.add(id);
    			}
    		}		
    		
    		cc.close();
    	}
    	
    	ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
    	Cursor rawCursor = cr.query(Data.CONTENT_URI, 
    			new String[]{Data.RAW_CONTACT_ID, 
    				Data.CONTACT_ID, 
    				StructuredName.DISPLAY_NAME,
    				StructuredName.TIMES_CONTACTED,
    				StructuredName.PHOTO_ID},
    			Data.MIMETYPE + "=?",
    			new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
    	if (rawCursor != null)
    	{
    		CacheRawContactInfo_Sdk5 c;
    		while (rawCursor.moveToNext())
    		{
    			// memberIds is an ArrayList, so each contains call scans the whole list; the cost
    			// grows with the number of name rows times the number of non-grouped contacts.
    			if (memberIds.contains(rawCursor.getLong(0)))
    			{
    				c = new CacheRawContactInfo_Sdk5();
    				c.Id = rawCursor.getLong(0);
    				c.Contact_Id = rawCursor.getLong(1);
    				
        			c.DisplayName = rawCursor.getString(2);
        			c.Times = rawCursor.getInt(3);
        			
        			c.HasPhoto = rawCursor.getLong(4) != 0;
        			
        			contacts.add(c);    				
    			}    			
    		}
    		
    		rawCursor.close();
    	}    	
    	
    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
    	{
    		for (CacheContactInfo c : contacts)
    		{
    			Integer times = GetContactedTimes(context, c.DisplayName);
    			c.Times = times == null ? 0 : times;
    		}
    		
    		SortContactsByTimes(contacts);
    	}
    	
    	CheckAccount(context, contacts);
    	
    	
    	result = new CacheContactInfo[contacts.size()];
    	contacts.toArray(result);   	    	
    	
		return result;
	}

	@Override
	public CacheContactInfo[] GetIndexMembersNonGroup(Context context) {
		ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
		CacheContactInfo[] result;
		
		// The display limit is NumDisplay * ContactNumber - 1. NumDisplay 2 and ContactNumber 6
		// give 11 entries. If either factor is 0 the result is -1, which is mapped to
		// Integer.MAX_VALUE, meaning no limit.
		int contactCount = GetGCGroupInfo(context, GROUPID_NON).NumDisplay * AppConfig.Theme(context).ContactNumber - 1;
		if (contactCount == -1)
			contactCount = Integer.MAX_VALUE;
		

		// Pinned contacts always come first. If they alone reach the limit, the method returns
		// right away and skips both the member query and CheckAccount.
		CacheContactInfo[] pinned = GetPinnedContacts(context, GROUPID_NON);
		for (CacheContactInfo c : pinned)
		{
			contacts.add(c);
			if (contacts.size() >= contactCount)
			{
        		result = new CacheContactInfo[contacts.size()];
        		contacts.toArray(result);
        		return result;
			}
		}
		
    	CacheContactInfo[] total = GetNonGroupMembers(context);
    	boolean isPinned;
    	for (CacheContactInfo c : total)
    	{
			isPinned = false;
			// Contacts that are already pinned are recognised by Id and skipped, so no contact
			// appears twice.
			for (CacheContactInfo cf : pinned)
			{
				if (cf.Id == c.Id)
				{
					isPinned = true;
					break;
				}
			}
			
			if (!isPinned)
			{
				contacts.add(c);
				if (contacts.size() >= contactCount){
					break;
				}
			}
    	}
        	
    	CheckAccount(context, contacts);
		
    	result = new CacheContactInfo[contacts.size()];
    	contacts.toArray(result);
    	

		return result;
	}

	/**
	 * Same pinned-first, capped layout as GetIndexMembersNonGroup, but the pinned list comes
	 * through ContactManager.Manager() instead of this instance. SIM rows keep the provider's
	 * order with no call-log re-sort, and CheckAccount is not run because these entries have no
	 * raw contact account.
	 */
	@Override
	public CacheContactInfo[] GetIndexMembersSIM(Context context) {
		CacheContactInfo[] result;
		ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
		
		CacheContactInfo[] pinned = ContactManager.Manager().GetPinnedContacts(context, GROUPID_SIM);
		int contactCount = GetGCGroupInfo(context, GROUPID_SIM).NumDisplay * AppConfig.Theme(context).ContactNumber - 1;
		if (contactCount == -1)
			contactCount = Integer.MAX_VALUE;
		
		boolean isPinned;
		for (CacheContactInfo c : pinned)
		{
			contacts.add(c);
			if (contacts.size() >= contactCount)
			{
        		result = new CacheContactInfo[contacts.size()];
        		contacts.toArray(result);
        		return result;
			}
		}	
		
        try
        {
        	Cursor simc = context.getContentResolver().query(SIM_URI, null, null, null, null);
        	if (simc != null)
        	{
        		long cid;
				CacheContactInfo contact;
        		while (simc.moveToNext())
        		{
        			// A pinned SIM entry is matched by its offset id, so pins stay correct only
        			// while the SIM row keeps the same _id.
        			cid = simc.getLong(simc.getColumnIndex("_id")) + SIM_ID_OFFSET;
        			isPinned = false;
					for (CacheContactInfo cf : pinned)
					{
						if (cf.Id == cid)
						{
							isPinned = true;
								break;
							}
						}

					if (!isPinned)
					{
						contact = new CacheContactInfo();
						contact.Id = cid;
						contact.DisplayName = simc.getString(simc.getColumnIndex("name"));
						contact.SetNumber(simc.getString(simc.getColumnIndex("number")));
						contact.HasGroup = true;
						contact.IsSimContact = true;
						contacts.add(contact);
	    				if (contacts.size() >= contactCount)
	    					break;
					}
        		}

        		simc.close();
        	}
        }
        catch (NullPointerException e)
        {
        	Log.e("ContactManagerSd5.GetIndexMembersSIM", e.toString());
        } //if SIM not found    
        
		result = new CacheContactInfo[contacts.size()];
		contacts.toArray(result); 
		

		return result;
	}

	/**
	 * Pinned contacts come first, then the other members up to the display limit. With call-log
	 * counting on, it takes the full GetGroupMembers list, which is already re-sorted by call-log
	 * counts, and filters it. Otherwise it queries membership rows sorted by TIMES_CONTACTED
	 * descending, then name, and stops reading once the limit is reached.
	 */
	@Override
	public CacheContactInfo[] GetIndexMembers(Context context, long groupId) {
		ArrayList<CacheContactInfo> contacts = new ArrayList<CacheContactInfo>();
		CacheContactInfo[] result;
		CacheContactInfo[] pinned = ContactManager.Manager().GetPinnedContacts(context, groupId);

		int contactCount = GetGCGroupInfo(context, groupId).NumDisplay * AppConfig.Theme(context).ContactNumber - 1;
		if (contactCount == -1)
			contactCount = Integer.MAX_VALUE;
		
		for (CacheContactInfo c : pinned)
		{
			contacts.add(c);
			if (contacts.size() >= contactCount)
			{
        		result = new CacheContactInfo[contacts.size()];
        		contacts.toArray(result);
        		return result;
			}
		}	
		
    	if (AppConfig.IfDetermineTimesContactedByCallLog(context))
    	{
    		// GetGroupMembers builds and annotates the whole group even though only contactCount
    		// entries are kept.
    		CacheContactInfo[] all = GetGroupMembers(context, groupId);
    		boolean isPinned;
    		for (CacheContactInfo c : all)
    		{
    			isPinned = false;
    			for (CacheContactInfo cf : pinned)
    			{
    				if (cf.Id == c.Id)
    				{
    					isPinned = true;
    					break;
    				}
    			}
    			
    			if (!isPinned)
    			{
    				contacts.add(c);
    				if (contacts.size() >= contactCount)
    					break;
    			}
    		}
    	} else
    	{
    		//sort by times contacted
        	Cursor gmc = context.getContentResolver().query(Data.CONTENT_URI, 
        			new String[]{GroupMembership.RAW_CONTACT_ID, 
        				GroupMembership.CONTACT_ID, 
        				GroupMembership.DISPLAY_NAME,
        				GroupMembership.TIMES_CONTACTED,
        				GroupMembership.PHOTO_ID}, 
        			GroupMembership.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=" + groupId, 
        			new String[]{GroupMembership.CONTENT_ITEM_TYPE},
        			GroupMembership.TIMES_CONTACTED + " DESC," + GroupMembership.DISPLAY_NAME);
        	
        	if (gmc != null)
        	{
        		long cid;
        		ArrayList<Long> memberIds = new ArrayList<Long>();
        		while (gmc.moveToNext())
        		{
        			cid = gmc.getLong(0);
        			if (!memberIds.contains(cid))
        			{
            			boolean isPinned = false;
            			for (CacheContactInfo cf : pinned)
            			{
            				if (cf.Id == cid)
            				{
            					isPinned = true;
            					break;
            				}
            			}
            			
            			if (!isPinned)
            			{
            				// Only non-pinned ids are recorded, so a pinned contact that shows up
            				// on several rows is checked against the pinned list each time and
            				// skipped each time.
            				memberIds.add(cid);
            				CacheRawContactInfo_Sdk5 c = new CacheRawContactInfo_Sdk5();
            				
            				c.Id = cid;
            				c.Contact_Id = gmc.getLong(1);
        					c.DisplayName = gmc.getString(2);
        					c.Times = gmc.getInt(3);
        					c.HasPhoto = gmc.getLong(4) != 0;
        					c.HasGroup = true;

            				contacts.add(c);
            				if (contacts.size() >= contactCount)
            					break;
            			}
        			}
        		}
        		
        		gmc.close();
        	}
    	}
        	
   	
    	// Account data is filled in for pinned and regular entries alike; the pinned ones from
    	// GetPinnedContacts are also CacheRawContactInfo_Sdk5, so the cast inside CheckAccount
    	// holds.
    	CheckAccount(context, contacts);
    	
		result = new CacheContactInfo[contacts.size()];
		contacts.toArray(result);  
		
		return result;
	}

	/**
	 * Returns the raw contact ids pinned to the group, in the same times-contacted order as
	 * GetPinnedContacts. An id appears more than once if it has several pin rows for the group.
	 */
	@Override
	public ArrayList<Long> GetPinnedContactIds(Context context, long groupId) {
    	ArrayList<Long> ids = new ArrayList<Long>();
    	
    	ContentResolver cr = context.getContentResolver();
		Cursor pinCursor = cr.query(Data.CONTENT_URI, 
				new String[]{Data.RAW_CONTACT_ID}, 
				Data.MIMETYPE + "=? AND " + Data.DATA1 + "=" + groupId,
				new String[]{EXTENSIONS_PIN_CONTACT}, 
				Data.TIMES_CONTACTED + " DESC");
		while (pinCursor.moveToNext())
		{
			ids.add(pinCursor.getLong(0));			
		}
		
		pinCursor.close();			
		
		return ids;
	}

	@Override
	public CacheGroupInfo[] GetVisibleGroups(Context context) {
		
		// SIM_URI is resolved here, before GetExactMemberCount(GROUPID_SIM) below queries it.
		DetectSIMUri(context);
		ArrayList<CacheGroupInfo> groups = new ArrayList<CacheGroupInfo>();

		ContentResolver cr = context.getContentResolver();
		// Only undeleted groups with GROUP_VISIBLE not equal to 0 are read, and each carries its
		// provider member count from SUMMARY_COUNT.
		Cursor gc = cr.query(Groups.CONTENT_SUMMARY_URI, 
				new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT}, 
				Groups.DELETED + "=0 AND " + Groups.GROUP_VISIBLE + "<>0", null, null);
		
		while (gc.moveToNext())
		{
				CacheGroupInfo_Sdk5 group = new CacheGroupInfo_Sdk5(gc.getLong(0), gc.getString(1));
				group.AccountName = gc.getString(2);
				group.AccountType = gc.getString(3);
				group.Visible = true;
				group.MemberCount = gc.getInt(4);
			  	group.GCGroupInfo = GetGCGroupInfo(context, group.GroupId);
				groups.add(group);
		}

        gc.close();
        
        //add non_group,sim groups
    	if (AppConfig.IfShowNonGroup(context))
    	{
    		CacheGroupInfo_Sdk5 nonGroup = new CacheGroupInfo_Sdk5(GROUPID_NON, context.getString(R.string.non_grouped));
    		nonGroup.MemberCount = GetExactMemberCount(context, GROUPID_NON);
    		nonGroup.GCGroupInfo = GetGCGroupInfo(context, nonGroup.GroupId);
        	groups.add(nonGroup);
    	}
    	
    	if (AppConfig.IfShowSIM(context))
    	{

    		CacheGroupInfo_Sdk5 simGroup = new CacheGroupInfo_Sdk5(GROUPID_SIM, context.getString(R.string.sim_card));
    		simGroup.MemberCount = GetExactMemberCount(context, GROUPID_SIM);
    		simGroup.GCGroupInfo = GetGCGroupInfo(context, simGroup.GroupId);
        	groups.add(simGroup);
    	}

		Sorting.SortGroup((Activity)context, groups, AppConfig.GetSortMethodGroup(context), Locale.getDefault());

		
		CacheGroupInfo[] result = new CacheGroupInfo[groups.size()];
		groups.toArray(result);
		return result;
	}

	/**
	 * Deletes every pin row of the raw contact, whatever the group, and returns true when at least
	 * one was removed.
	 */
	@Override
	protected boolean UnpinContactInAllGroup(Context context, long personId) {
		ContentResolver cr = context.getContentResolver();
		int row = cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=" + personId + " AND " + Data.MIMETYPE + "=?", new String[]{EXTENSIONS_PIN_CONTACT});
		Log.i("ContactManagerSdk5.UnpindAllContact", "id:" + personId + ", " + String.valueOf(row) + " upinned");
		
		return row > 0;
	}

	/**
	 * Deletes only the pin that links this raw contact to this group; the result is true when a
	 * row was removed.
	 */
	@Override
	protected boolean UnpinContactInGroup(Context context, long personId,
			long groupId) {
		ContentResolver cr = context.getContentResolver();
		int row = cr.delete(Data.CONTENT_URI, 
				Data.RAW_CONTACT_ID + "=" + personId + " AND " + Data.MIMETYPE + "=? AND " + Data.DATA1 + "=" + groupId,
				new String[]{EXTENSIONS_PIN_CONTACT});
		Log.i("ContactManagerSdk5.UnpindAllContactInGroup", "personId:" + personId + ", groupId" + groupId);			
		return row > 0;
	}

	/**
	 * Deletes every pin that points at the group, for all contacts, and returns true when at least
	 * one row was removed.
	 */
	@Override
	protected boolean UnpinAllContactsInGroup(Context context, long groupId) {
		ContentResolver cr = context.getContentResolver();
		int row = cr.delete(Data.CONTENT_URI, Data.DATA1 + "=" + groupId + 
				" AND " + Data.MIMETYPE + "=?", new String[]{EXTENSIONS_PIN_CONTACT});
		Log.i("ContactManagerSdk5.UnpindAllContactsInGroup", "groupId:" + groupId + ", " +  String.valueOf(row) + " upinned");			
		return row > 0;
	}

	/**
	 * A real group's count is the number of distinct raw contact ids among its membership rows, so
	 * the same contact added twice counts once. It can differ from the provider's SUMMARY_COUNT.
	 */
	@Override
	public int GetExactMemberCount(Context context, long groupId) {
		int count;

		if (groupId == GROUPID_SIM)
		{
			count = GetExactSIMMemberCount(context);
		}
		else if (groupId == GROUPID_NON)
		{
			count = GetExactNonGroupMemberCount(context);
		}
		else
		{
			 
			Cursor gmc = context.getContentResolver().query(Data.CONTENT_URI, 
					new String[]{GroupMembership.RAW_CONTACT_ID}, 
					GroupMembership.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=" + groupId, 
					new String[]{GroupMembership.CONTENT_ITEM_TYPE},
					GroupMembership.TIMES_CONTACTED + " DESC," + GroupMembership.DISPLAY_NAME);
			
			//sometimes, a contact can belongs to the same group 2 times
			long cid;
			ArrayList<Long> memberIds = new ArrayList<Long>();
			while (gmc.moveToNext())
			{
				cid = gmc.getLong(0);
				if (!memberIds.contains(cid))
				{
					memberIds.add(cid);
				}
			}
			
			gmc.close();
			return memberIds.size();
		}

		return count;
	}

	/**
	 * Repeats the first two passes of GetNonGroupMembers but does not require a StructuredName
	 * row, so the count includes raw contacts that the member list leaves out.
	 */
	@Override
	public int GetExactNonGroupMemberCount(Context context) {
    	ContentResolver cr = context.getContentResolver();
    	ArrayList<Long> contactInGroup;
    	Cursor gmc;
    	
    	contactInGroup = new ArrayList<Long>(); //those in some group, exclude them
    	gmc = cr.query(Data.CONTENT_URI, 
    			new String[]{GroupMembership.RAW_CONTACT_ID}, 
    			GroupMembership.MIMETYPE + "=?", 
    			new String[]{GroupMembership.CONTENT_ITEM_TYPE},
    			null);
    	
    	long id;
    	while (gmc.moveToNext())
    	{
    		id = gmc.getLong(0);
    		if (!contactInGroup.contains(id))
    			contactInGroup.add(id);
    	}
    	gmc.close();
    	
    	ArrayList<Long> memberIds = new ArrayList<Long>();
    	Cursor cc = cr.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
    			RawContacts.DELETED + "=0", null, null);
    	if (cc != null)
    	{    		
    		while (cc.moveToNext())
    		{
    			id = cc.getLong(0);
    			if (!contactInGroup.contains(id))
    			{
    				memberIds.add(id);
    			}
    		}		
    		
    		cc.close();
    	}		
		
		return memberIds.size();
	}

	/**
	 * The count is the number of rows in the SIM cursor. A NullPointerException during the query
	 * or close is logged, and 0 is returned.
	 */
	@Override
	public int GetExactSIMMemberCount(Context context) {
		int count = 0;
        try
        {
        	Cursor simc = context.getContentResolver().query(SIM_URI, null, null, null, null);
        	if (simc != null)
        	{
        		count = simc.getCount();
        	}
        	simc.close();
        }
        catch (NullPointerException e)
        {
        	Log.e("ContactManagerSd5.GetExactSIMMemberCount", e.toString());
        } //if SIM not found
        
		return count;
	}

	/**
	 * Deletes phone rows of the raw contact whose NUMBER equals the given string exactly, so
	 * "555-1234" does not match "5551234". It returns true when any row was deleted.
	 */
	@Override
	public boolean DeletePhone(Context context, long personId, String number) {
		int row = context.getContentResolver().delete(Data.CONTENT_URI, 
				Phone.MIMETYPE + "=? AND " + Phone.RAW_CONTACT_ID + "=" + personId + " AND " + Phone.NUMBER + "=?",
				new String[]{Phone.CONTENT_ITEM_TYPE, number});
		if (row > 0)
			Log.i("ContactManager_Sdk5.DeletePhone", String.valueOf(row) + " deleted");
		else
			ShowToast(context, "Delete failed");
		return row > 0;
	}
	
	/**
	 * Sets IS_PRIMARY to 1 on the phone rows whose number matches exactly. Other phone rows of the
	 * same contact keep whatever flag they already have.
	 */
	@Override
	public boolean SetPhonePrimary(Context context, long personId, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.IS_PRIMARY, 1);
		int row = context.getContentResolver().update(Data.CONTENT_URI, values, 
				Phone.MIMETYPE + "=? AND " + Phone.RAW_CONTACT_ID + "=" + personId + " AND " + Phone.NUMBER + "=?",
				new String[]{Phone.CONTENT_ITEM_TYPE, number});
		if (row > 0)
			Log.i("ContactManager_Sdk5.SetPhonePrimary", String.valueOf(row) + " set");
		else
			ShowToast(context, "Set failed");
		return row > 0;
	}

	/**
	 * Scans every SIM row and compares _id + SIM_ID_OFFSET with personId, returning on the first
	 * match. The cursor is closed on both the match path and the no-match path.
	 */
	@Override
	public boolean CheckSIMContains(Context context, long personId) {
		try
		{
			Cursor simc = context.getContentResolver().query(SIM_URI, null, null, null, null);
			if (simc != null)
			{
				while (simc.moveToNext())
				{
					if (simc.getLong(simc.getColumnIndex("_id")) + SIM_ID_OFFSET == personId)
					{
						simc.close();
						return true;
					}
				}
				
				simc.close();
			}
		}
		catch (NullPointerException e)
		{
			Log.e("ContactManagerSd5.LoadGroup", context.getString(R.string.cannot_load_sim));
		} //if SIM not found
		
		return false;
	}

	/**
	 * Lists every undeleted real group as visible, plus the SIM pseudo group as a plain
	 * CacheGroupInfo. Unlike the other group lists it has no non-grouped entry, and the context
	 * must be an Activity for the sort.
	 */
	@Override
	public CacheGroupInfo[] LoadGroupsInfo(Context context) {
    	
    	ContentResolver cr = context.getContentResolver();
    	
    	Cursor gc = cr.query(Groups.CONTENT_URI,
    			new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE}, 
    			Groups.DELETED + "=0", null, null);

    	ArrayList<CacheGroupInfo> groups = new ArrayList<CacheGroupInfo>();
    	if (gc != null)
    	{
        	String curName;
        	CacheGroupInfo_Sdk5 group;
            while (gc.moveToNext())
            {
            	curName = gc.getString(1);
            	
            	group = new CacheGroupInfo_Sdk5(gc.getLong(0), curName);
            	group.AccountName = gc.getString(2);
    			group.AccountType = gc.getString(3);
            	group.Visible = true;
            	group.GCGroupInfo = GetGCGroupInfo(context, group.GroupId);
            	
            	groups.add(group);
            	
            }
            
            gc.close();

    	}
    	
    	//sim
    	CacheGroupInfo simGroup = new CacheGroupInfo(GROUPID_SIM, context.getString(R.string.sim_card));
    	simGroup.GCGroupInfo = GetGCGroupInfo(context, GROUPID_SIM);
    	groups.add(simGroup);
    	
    	Sorting.SortGroup((Activity)context, groups, AppConfig.GetSortMethodGroup(context), Locale.getDefault());         
    	
    	CacheGroupInfo[] result = new CacheGroupInfo[groups.size()];
    	groups.toArray(result);
        
        return result;
	}

	/**
	 * Returns one EmailInfo per email row of the raw contact, holding its address and type. The
	 * array is sized from getCount and is empty when the contact has no emails.
	 */
	@Override
	public EmailInfo[] GetEmail(Context context, long personId) {
    	ContentResolver cr;
    	Cursor c;
    	cr = context.getContentResolver();
    		
    	c = cr.query(Data.CONTENT_URI,
    			new String[]{Email.DATA, Email.TYPE}, 
    			Email.MIMETYPE + "=? AND " + Email.RAW_CONTACT_ID + "=" + personId, 
    			new String[]{Email.CONTENT_ITEM_TYPE}, 
    			null);

		EmailInfo[] result = new EmailInfo[c.getCount()];
		int index = 0;
		while (c.moveToNext())
		{
			result[index] = new EmailInfo(c.getString(0), c.getInt(1));
			index++;
		}
		
		c.close();

		return result;
	}


	@Override
	public String GetPhoneMimeType() {
		return Phone.CONTENT_TYPE;
	}


	@Override
	public String GetContactMimeType(boolean basic) {		
		// basic selects the MIME type of the raw contacts directory; otherwise the aggregate
		// contacts directory type is returned.
		return basic ? RawContacts.CONTENT_TYPE : Contacts.CONTENT_TYPE;
	}

	/**
	 * Picks the URI kind from the id range. For SIM_ID_OFFSET + 5 it returns SIM_URI with id 5;
	 * otherwise is_raw chooses between the raw contact URI and the aggregate contact URI built
	 * from contactId.
	 */
	@Override
	public Uri GetContactUri(long rawContactId, long contactId, boolean is_raw) {
		return rawContactId >= SIM_ID_OFFSET 
				? ContentUris.withAppendedId(SIM_URI, rawContactId - SIM_ID_OFFSET)
                : is_raw 
                ? ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId) //non_group or group 
                : ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId); //display contact
	}

	/**
	 * Finds the contacts that own a phone row with exactly this number, best contacted first. If
	 * the given name matches any of them, the call log is left alone and 0 is returned. Otherwise
	 * the top contact's name is written as CACHED_NAME on every call with that number, and the
	 * number of log rows changed is returned. A null or empty name never matches, so a known
	 * number always gets rewritten.
	 */
	@Override
	public int UpdateCallLogName(Context context, String name, String number) {
		int result= 0;
		
		if (number == null)
			return 0;
		if (number.equals(""))
			return 0;
		
		Cursor c;
		ContentResolver cr = context.getContentResolver();
		String correctName = null;
		
		c = cr.query(Data.CONTENT_URI, 
				new String[]{Contacts.DISPLAY_NAME},
				Phone.MIMETYPE + "=? AND " + Phone.NUMBER + "=?",
				new String[]{Phone.CONTENT_ITEM_TYPE, number},
				Data.TIMES_CONTACTED + " DESC");
		try
		{
			while (c.moveToNext())
			{
				if (name != null)
					if (!name.equals(""))
						if (name.equals(c.getString(0)))
							return result;
			}
			// After the loop has run to the end, moveToFirst rewinds the cursor to the highest
			// times-contacted row, which supplies the name to write.
			if (c.moveToFirst())
				correctName = c.getString(0);
			
		}finally
		{
			c.close();
		}
		
		if (correctName == null)
			return 0;
		
		ContentValues value = new ContentValues();
		value.put(CallLog.Calls.CACHED_NAME, correctName);
		
		result = cr.update(CallLog.Calls.CONTENT_URI, value, 
				CallLog.Calls.NUMBER + "=?",
				new String[]{number});
						
		return result;
	}	
	

	/**
	 * Updates the raw contact's existing Photo row in place, found by its _id, or inserts one when
	 * none exists, so there is at most one photo row for this path to keep up to date.
	 * IS_SUPER_PRIMARY 1 makes the photo the default for the aggregate contact. It returns true
	 * when the update touched a row or the insert returned a URI.
	 */
	@Override
	public boolean InsertContactPhoto(Context context, long rawContactId, byte[] data)
	{
		boolean success = false;
		
		ContentValues value = new ContentValues();
		value.put(Photo.PHOTO, data);    	
		value.put(Photo.RAW_CONTACT_ID, rawContactId);
		value.put(Photo.IS_SUPER_PRIMARY, 1);
		value.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);    	

		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, 
				new String[]{Data._ID},
				Photo.MIMETYPE + "=? AND " + Photo.RAW_CONTACT_ID + "=" + rawContactId,
				new String[]{Photo.CONTENT_ITEM_TYPE},  
				null);
				
		long photoRow = -1;
		if (c.moveToNext())
			photoRow = c.getLong(0);
		
		c.close();
		
		// A row id of -1 means no Photo row was found, which sends the write to the insert branch.
		if (photoRow > 0) {
			int result = context.getContentResolver().update(Data.CONTENT_URI, value, Photo.MIMETYPE + "=? AND " + Data._ID + "=" +photoRow, new String[]{Photo.CONTENT_ITEM_TYPE});  
			if (result == 0)
			{
				Log.w("ContactManagerSdk5.InsertContactPhoto", "Update photo failed");
				ShowToast(context, "Update photo failed");
			}
			else
				success = true;
		}
		else
		{
			Uri result = context.getContentResolver().insert(Data.CONTENT_URI, value);  
			if (result == null)
			{
				Log.w("ContactManagerSdk5.InsertContactPhoto", "Update photo failed");
				ShowToast(context, "Insert photo failed");
			}
			else
				success = true;
		}
		
		return success;
	}

	/**
	 * Returns the blob of the first Photo row of the raw contact. It returns null when there is no
	 * row or no cursor, and also when that row's PHOTO column is null.
	 */
	@Override
	public byte[] GetContactPhotoData(Context context, long rawcontactId)
	{
		byte[] data = null;
    	ContentResolver cr = context.getContentResolver();
		
		Cursor photoCur = cr.query(Data.CONTENT_URI, 
		        new String[]{Photo.PHOTO},
		        Photo.MIMETYPE + "=? AND " + Photo.RAW_CONTACT_ID + "=" + rawcontactId,
		        new String[]{Photo.CONTENT_ITEM_TYPE},  
		        null);
		
		if (photoCur == null) {
		    data = null;
		} else {
		    if (photoCur.moveToNext()) {
		        data = photoCur.getBlob(0);
		    }
	    	photoCur.close();
		}		
		
		return data;
	}

	/**
	 * Pseudo groups get their localized names from resources and no account. A real group reads
	 * title and account from its row; a missing id is only logged, and Name keeps whatever the
	 * constructor set. GCGroupInfo is attached in every case.
	 */
	@Override
	public CacheGroupInfo GetGroupInfo(Context context, long groupId) {
    	CacheGroupInfo_Sdk5 info = new CacheGroupInfo_Sdk5(groupId);
    	
		if (groupId == GROUPID_SIM)
			info.Name = context.getString(R.string.sim_card);
		else if (groupId == GROUPID_NON)
			info.Name = context.getString(R.string.non_grouped);
		else
		{
	    	Cursor gc = context.getContentResolver().query(Groups.CONTENT_URI,
	    			new String[]{Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE}, 
	    			Groups._ID + "=" + groupId, 
	    			null, null);
	    	if (gc.moveToNext())
	    	{
	    		info.Name = gc.getString(0);
	    		info.AccountName = gc.getString(1);
	    		info.AccountType = gc.getString(2);
	    	}    	
	    	else
	    	{
	    	    Log.e("ContactManagerSdk5", "Query failed, no data of groupId:" + groupId);
	    	}
	    	
	    	gc.close();
		}
    	
		info.GCGroupInfo = GetGCGroupInfo(context, groupId);
		
		return info;
	}

	/**
	 * Writes CUSTOM_RINGTONE on aggregate contacts, so the ringtone applies to every raw contact
	 * merged into each one. SIM is not supported and is only logged. The non-grouped case updates
	 * contacts with IN_VISIBLE_GROUP = 0 whose id has no membership row. A real group updates each
	 * member contact once per membership row.
	 */
	@Override
	void UpdateRingtone(Context context, long groupId, String uri) {
		
		ContentResolver cr = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, uri);

		if (groupId == GROUPID_SIM)
		{
			Log.e("ContactManagerSdk5", "UpdateRingtone: SIM group");
		}
		else if (groupId == GROUPID_NON)
		{
			ArrayList<Long> contacts = new ArrayList<Long>();
			// Contact ids of all membership rows are collected first, so the update loop below can
			// skip any contact that belongs to some group.
			Cursor c = cr.query(Data.CONTENT_URI,
					new String[]{Data.CONTACT_ID}, 
					Data.MIMETYPE + "=?", 
					new String[]{GroupMembership.CONTENT_ITEM_TYPE}, null);
			while (c.moveToNext())
			{
				contacts.add(c.getLong(0));				
			}
			c.close();
			
			c = cr.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, Contacts.IN_VISIBLE_GROUP + "=0", null, null);
			long id;
			while (c.moveToNext())
			{
				id = c.getLong(0);
				if (!contacts.contains(id))
				{
					cr.update(Contacts.CONTENT_URI, values, Contacts._ID + "=" + id, null);
				}
			}
			
			c.close();
		}
		else
		{
			Cursor c;
			c = cr.query(Data.CONTENT_URI,
					new String[]{Data.CONTACT_ID}, 
					GroupMembership.GROUP_ROW_ID + "=" + groupId + " AND " +
							Data.MIMETYPE + "=?", 
					new String[]{GroupMembership.CONTENT_ITEM_TYPE}, null);
			long id;
			while (c.moveToNext())
			{
				id = c.getLong(0);
				cr.update(Contacts.CONTENT_URI, values, Contacts._ID + "=" + id, null);
			}
			
			c.close();
		}						
	}

	/**
	 * Returns the group row id of each membership row of the raw contact. A duplicate membership
	 * shows up twice.
	 */
	@Override
	public ArrayList<Long> GetAllMemberShips(Context context, long personId) {
    	ArrayList<Long> groupIds = new ArrayList<Long>();
    	ContentResolver cr = context.getContentResolver();
    	Cursor c = cr.query(Data.CONTENT_URI, new String[]{GroupMembership.GROUP_ROW_ID}, 
    			Data.MIMETYPE + "=?" + " AND " + Data.RAW_CONTACT_ID + "=" + personId,
    			new String[]{GroupMembership.CONTENT_ITEM_TYPE},
    			null);
    	while (c.moveToNext())
    	{
    		groupIds.add(c.getLong(0));
    	}

    	c.close();
    	return groupIds;
	}

	/**
	 * Reads the icon index stored in DATA2 of the contact's pin for the group; 0 is returned when
	 * the contact is not pinned there.
	 */
	@Override
	public int GetPinnedImage(Context context, long groupId, long personId) {
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, 
				new String[]{Data.DATA2},
				Data.MIMETYPE + "=? AND " + Data.DATA1 + "=" + groupId + " AND " + Data.RAW_CONTACT_ID + "=" + personId,
				new String[]{EXTENSIONS_PIN_CONTACT},
				null);
		int index = 0;
		if (cursor.moveToNext())
			index = cursor.getInt(0);
		
		cursor.close();
		return index;
	}

	/**
	 * Returns every raw contact id whose display name equals displayName exactly, in provider
	 * order. Unlike FindContactIdByName, nothing is cached, and an empty list means there was no
	 * match.
	 */
	@Override
	public ArrayList<Long> FindContactIdsByName(Context context,
			String displayName) {
		ArrayList<Long> ids = new ArrayList<Long>();
		
		Cursor c = context.getContentResolver().query(
				Data.CONTENT_URI, 
				new String[]{Data.RAW_CONTACT_ID},
				StructuredName.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?", 
				new String[]{StructuredName.CONTENT_ITEM_TYPE, displayName},
				null
				);
		try
		{
			while (c.moveToNext())
			{
				ids.add(c.getLong(0));
			}

		}
		finally
		{
			c.close();
		}
		
		return ids;		
	}   
}
