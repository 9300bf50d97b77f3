/*
 * Exposes a SQLite database of Facebook contacts, friend lists, list memberships and contact-sync
 * records through the Android ContentProvider interface. The static UriMatcher sorts each incoming
 * URI into one of seven codes. query, insert, update, delete and getType switch on that code to
 * pick the table, the projection map and the default order. The database file is opened lazily
 * through the DatabaseHelper made in onCreate, which builds all four tables on first use. Each
 * successful write notifies the ContentResolver, so cursors returned by query, which watch their
 * request URI, can refresh.
 */
package com.brivonia.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Provides access to Facebook contacts, friend lists, memberships and sync data.  
 *  
 */
public class FBContactsProvider extends ContentProvider {

	private static final String TAG = "FBContactsProvider";

	/**
	 * File name handed to SQLiteOpenHelper; the four tables below all live in this one file.
	 */
	private static final String DATABASE_NAME = "gc_facebook_contacts.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a higher value here
	 * makes it call onUpgrade, which drops and rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String CONTACTS_TABLE_NAME = "contacts";
	private static final String FRIENDLIST_TABLE_NAME = "friendlists";
	private static final String FRIENDLIST_MEMBERSHIP_TABLE_NAME = "friendlist_membership";
	private static final String SYNC_CONTACT_TABLE_NAME = "sync_contact_table";

	/**
	 * Projection maps for SQLiteQueryBuilder: only keys listed here may be requested as columns,
	 * and a null projection selects every mapped value, so a column added to a CREATE statement is
	 * not readable until it is also added in the static block.
	 */
	private static HashMap<String, String> mContactsProjectionMap;
	private static HashMap<String, String> mFriendListProjectionMap;
	private static HashMap<String, String> mFriendListMembershipProjectionMap;
	private static HashMap<String, String> mSyncContactMap;

	/**
	 * Match codes returned by sUriMatcher; the _ITEM codes are for URIs ending in a numeric row
	 * id, the others address a whole table.
	 */
	private static final int CONTACTS = 1;
	private static final int CONTACTS_ITEM = 2;
	private static final int FRIENDLIST = 3;
	private static final int FRIENDLIST_ITEM = 4;
	private static final int MEMBERSHIP = 5;
	private static final int MEMBERSHIP_ITEM = 6;
	private static final int SYNC_CONTACT = 7;

	/**
	 * Filled once in the static block at class load, before any provider method can run.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Schema of the contacts table; _id INTEGER PRIMARY KEY is the SQLite rowid, which is the
	 * value insert returns and appends to the row URI.
	 */
	private static final String CONTACTS_TABLE =
		"CREATE TABLE " + CONTACTS_TABLE_NAME + " ("
		+ "_id INTEGER PRIMARY KEY,"
		+ "facebook_owner_id LONG,"
		+ "facebook_id LONG,"
		+ "facebook_lasted_feed STRING,"
		+ "facebook_name STRING,"
		+ "facebook_last_name STRING,"
		+ "facebook_first_name STRING,"
		+ "facebook_link STRING,"
		+ "facebook_email STRING,"
		+ "facebook_birthday STRING,"
		+ "facebook_number STRING,"
		+ "facebook_in_list INTEGEG,"
		+ "facebook_profile_photo BLOB,"
		+ "facebook_profile_photo_url STRING,"
		+ "is_use_gcapp INTEGER,"
		+ "has_sync_contact INTEGER"
		+ ");";

	/**
	 * Schema of the friend list table; its owner column is named owner_id, unlike the
	 * facebook_owner_id used by the other three tables, and insertFriendList checks for that name.
	 */
	private static final String FRIENDLIST_TABLE =
		" CREATE TABLE " +FRIENDLIST_TABLE_NAME + " ("
		+ "_id INTEGER PRIMARY KEY,"
		+ "owner_id LONG,"
		+ "group_id LONG,"
		+ "facebook_name STRING,"
		+ "member_count INTEGER,"
		+ "facebook_list_id LONG"
		+ ");";

	/**
	 * Schema of the membership table: contact-style columns plus facebook_list_id linking a member
	 * row to a list.
	 */
	private static final String FRIENDLIST_MEMBERSHIP_TABLE =
		" CREATE TABLE " +FRIENDLIST_MEMBERSHIP_TABLE_NAME + " ("
		+ "_id INTEGER PRIMARY KEY,"
		+ "facebook_id LONG,"
		+ "facebook_owner_id LONG,"
		+ "facebook_lasted_feed STRING,"
		+ "facebook_name STRING,"
		+ "facebook_last_name STRING,"
		+ "facebook_first_name STRING,"
		+ "facebook_link STRING,"
		+ "facebook_email STRING,"
		+ "facebook_birthday STRING,"
		+ "facebook_number STRING,"
		+ "facebook_profile_photo_url STRING,"
		+ "is_use_gcapp INTEGER,"
		+ "has_sync_contact INTEGER,"
		+ "facebook_list_id LONG"
		+ ");";

	/**
	 * Schema of the sync table, one row per pairing of a Facebook id with a raw contact id and the
	 * time it was last synced.
	 */
	private static final String SYNCCONTACT_TABLE =
		" CREATE TABLE " +SYNC_CONTACT_TABLE_NAME + " ("
		+ "_id INTEGER PRIMARY KEY,"
		+ "facebook_owner_id LONG,"
		+ "facebook_id LONG,"
		+ "rawcontact_id LONG,"
		+ "lasttime_sync LONG"
		+ ");";

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Passing a null CursorFactory makes the database return plain SQLite cursors.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the file does not exist yet, creating all four tables in one pass.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CONTACTS_TABLE);
			db.execSQL(FRIENDLIST_TABLE);
			db.execSQL(FRIENDLIST_MEMBERSHIP_TABLE);
			db.execSQL(SYNCCONTACT_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Keeps no data across versions: each table is dropped and onCreate rebuilds the empty
			// schema.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + FRIENDLIST_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + FRIENDLIST_MEMBERSHIP_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + SYNC_CONTACT_TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Set in onCreate and shared by every query and write; the database itself opens on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Constructing the helper does not touch the disk, so provider start-up stays cheap;
		// returning true reports a successful load.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The builder collects table, projection map and item filter per URI code; the actual
		// query runs once after the switch.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		// Each case sets the table and projection map, then uses the caller's sortOrder if it is
		// non-empty or the table's default otherwise.
		switch (sUriMatcher.match(uri)) {
			case CONTACTS:
				qb.setTables(CONTACTS_TABLE_NAME);
				qb.setProjectionMap(mContactsProjectionMap);
				if (TextUtils.isEmpty(sortOrder)) {
					// Rows with a higher has_sync_contact come first, then by name; for rows (1,
					// "Bo") and (0, "Al") the order is Bo, then Al.
					orderBy = "has_sync_contact DESC, facebook_name";
				} else {
					orderBy = sortOrder;
				}
				break;
			case FRIENDLIST:
				qb.setTables(FRIENDLIST_TABLE_NAME);
				qb.setProjectionMap(mFriendListProjectionMap);
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = "facebook_name";
				} else {
					orderBy = sortOrder;
				}
				break;
			case MEMBERSHIP:
				qb.setTables(FRIENDLIST_MEMBERSHIP_TABLE_NAME);
				qb.setProjectionMap(mFriendListMembershipProjectionMap);
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = "has_sync_contact DESC, facebook_name";
				} else {
					orderBy = sortOrder;
				}
				break;
			case CONTACTS_ITEM:
				qb.setTables(CONTACTS_TABLE_NAME);
				qb.setProjectionMap(mContactsProjectionMap);
				qb.appendWhere("_id" + "="
						+ uri.getPathSegments().get(1));
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = "has_sync_contact DESC, facebook_name";
				} else {
					orderBy = sortOrder;
				}
				break;
			case FRIENDLIST_ITEM:
				qb.setTables(FRIENDLIST_TABLE_NAME);
				qb.setProjectionMap(mFriendListProjectionMap);
				qb.appendWhere("_id" + "="
						+ uri.getPathSegments().get(1));
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = "facebook_name";
				} else {
					orderBy = sortOrder;
				}
				break;
			case MEMBERSHIP_ITEM:
				qb.setTables(FRIENDLIST_MEMBERSHIP_TABLE_NAME);
				qb.setProjectionMap(mFriendListMembershipProjectionMap);
				qb.appendWhere("_id" + "="
						+ uri.getPathSegments().get(1));
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = "has_sync_contact DESC, facebook_name";
				} else {
					orderBy = sortOrder;
				}
				break;
			case SYNC_CONTACT:
				qb.setTables(SYNC_CONTACT_TABLE_NAME);
				qb.setProjectionMap(mSyncContactMap);
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = "facebook_owner_id";
				} else {
					orderBy = sortOrder;
				}
				break;
			default:
				// No match means UriMatcher returned NO_MATCH, including item URIs for
				// synccontacttable, which has no # pattern.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// groupBy and having are null; the caller's selection is combined by the builder with any
		// appendWhere clause set above.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// The cursor watches the request URI and its descendants, so an insert that notifies a row
		// URI under this path also refreshes a table cursor.
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Directory types for table URIs, item types for single-row URIs; the sync table has only
		// a directory type because it has no item pattern.
		switch (sUriMatcher.match(uri)) {
			case CONTACTS:
				return "vnd.android.cursor.dir/vnd.groupcontact.fbcontacts";
	
			case CONTACTS_ITEM:
				return "vnd.android.cursor.item/vnd.groupcontact.fbcontacts";
	
			case FRIENDLIST:
				return "vnd.android.cursor.dir/vnd.groupcontact.fbfriendlist";

			case FRIENDLIST_ITEM:
				return "vnd.android.cursor.item/vnd.groupcontact.fbfriendlist";

			case MEMBERSHIP:
				return "vnd.android.cursor.dir/vnd.groupcontact.fbfriendlistmembership";

			case MEMBERSHIP_ITEM:
				return "vnd.android.cursor.item/vnd.groupcontact.fbfriendlistmembership";

			case SYNC_CONTACT:
				return "vnd.android.cursor.dir/vnd.groupcontact.synccontacttable";

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only table URIs are accepted; an item URI falls to the default branch because a new row
		// cannot have an id yet.
		Uri result = null;
		switch(sUriMatcher.match(uri))
		{
		case CONTACTS:
			result = insertContact(uri, initialValues);
			break;
		case FRIENDLIST:
			result = insertFriendList(uri, initialValues);
			break;
		case MEMBERSHIP:
			result = insertMembership(uri, initialValues);
			break;
		case SYNC_CONTACT:
			result = insertSyncContact(uri, initialValues);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return result;
	}
	/**
	 * Requires facebook_id, facebook_name and facebook_owner_id before touching the database; a
	 * missing key throws IllegalArgumentException and nothing is written.
	 */
	public Uri insertContact(Uri uri, ContentValues initialValues) {
		// Check values
		if (initialValues == null) {
			// A null ContentValues is rejected up front rather than passed to db.insert.
			throw new NullPointerException("ContentValues is null");
		}

		// Check to make sure all of the required columns are provided
		if (initialValues.containsKey("facebook_id") == false) {
			throw new IllegalArgumentException("No facebook id contains");
		}
		if (initialValues.containsKey("facebook_name") == false) {
			throw new IllegalArgumentException("No facebook name contains");
		}
		if (initialValues.containsKey("facebook_owner_id") == false) {
			throw new IllegalArgumentException("No facebook ownerid contains");
		}

		// facebook_owner_id is the column SQLite sets to NULL if the values are empty, so an empty
		// row could still be inserted.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Insert a new contact into the database.
		long rowId = db.insert(CONTACTS_TABLE_NAME,
				"facebook_owner_id", initialValues);

		// Did the insert succeed?
		if (rowId > 0) {
			// Creates a URI with the new row ID appended to it.
			Uri rowUri = ContentUris.withAppendedId(
					FBContacts.Contacts.CONTENT_URI, rowId);

			// Notifies observers registered against this provider that the data
			// changed.
			getContext().getContentResolver().notifyChange(rowUri, null);
			// The returned URI is built from the contacts CONTENT_URI and the new rowid, not from
			// the incoming URI, so it always has the fbcontacts/# form.
			return rowUri;
		}

		// db.insert returns -1 on failure, which fails the rowId > 0 check and lands here as an
		// SQLException.
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Same flow as insertContact, but the required keys are facebook_list_id, facebook_name and
	 * owner_id, matching the friend list schema.
	 */
	public Uri insertFriendList(Uri uri, ContentValues initialValues) {
		// Check values
		if (initialValues == null) {
			throw new NullPointerException("ContentValues is null");
		}

		// Check to make sure all of the required columns are provided
		if (initialValues.containsKey("facebook_list_id") == false) {
			throw new IllegalArgumentException("No facebook list_id contains");
		}
		if (initialValues.containsKey("facebook_name") == false) {
			throw new IllegalArgumentException("No facebook list_name contains");
		}
		if (initialValues.containsKey("owner_id") == false) {
			throw new IllegalArgumentException("No facebook ownerid contains");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Insert a new friend list into the database.
		long rowId = db.insert(FRIENDLIST_TABLE_NAME,
				"owner_id", initialValues);

		// Did the insert succeed?
		if (rowId > 0) {
			// Creates a URI with the new row ID appended to it.
			Uri rowUri = ContentUris.withAppendedId(
					FBContacts.FriendList.CONTENT_URI, rowId);

			// Notifies observers registered against this provider that the data
			// changed.
			getContext().getContentResolver().notifyChange(rowUri, null);
			// Notification goes to the new row's URI, which also reaches cursors watching the
			// fbfriendlist table URI.
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * A membership row must carry the list id, the owner id and the member's facebook_id;
	 * facebook_name is not required here.
	 */
	public Uri insertMembership(Uri uri, ContentValues initialValues) {
		// Check values
		if (initialValues == null) {
			throw new NullPointerException("ContentValues is null");
		}

		// Check to make sure all of the required columns are provided
		if (initialValues.containsKey("facebook_list_id") == false) {
			throw new IllegalArgumentException("No facebook list_id contains");
		}
		if (initialValues.containsKey("facebook_owner_id") == false) {
			throw new IllegalArgumentException("No facebook ownerid contains");
		}
		if (initialValues.containsKey("facebook_id") == false) {
			throw new IllegalArgumentException("No facebook id contains");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Insert a new membership into the database.
		long rowId = db.insert(FRIENDLIST_MEMBERSHIP_TABLE_NAME,
				"facebook_owner_id", initialValues);

		// Did the insert succeed?
		if (rowId > 0) {
			// Creates a URI with the new row ID appended to it.
			Uri rowUri = ContentUris.withAppendedId(
					FBContacts.FriendListMembership.CONTENT_URI, rowId);

			// Notifies observers registered against this provider that the data
			// changed.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * All four sync columns besides _id are required, so every stored sync row has a raw contact
	 * id, an owner, a Facebook id and a sync time.
	 */
	public Uri insertSyncContact(Uri uri, ContentValues initialValues) {
		// Check values
		if (initialValues == null) {
			throw new NullPointerException("ContentValues is null");
		}

		// Check to make sure all of the required columns are provided
		if (initialValues.containsKey("rawcontact_id") == false) {
			throw new IllegalArgumentException("No rawcontactId contains");
		}
		if (initialValues.containsKey("facebook_owner_id") == false) {
			throw new IllegalArgumentException("No facebook ownerid contains");
		}
		if (initialValues.containsKey("facebook_id") == false) {
			throw new IllegalArgumentException("No facebook id contains");
		}
		if (initialValues.containsKey("lasttime_sync") == false) {
			throw new IllegalArgumentException("No sync time contains");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Insert a new sync record into the database.
		long rowId = db.insert(SYNC_CONTACT_TABLE_NAME,
				"facebook_owner_id", initialValues);

		// Did the insert succeed?
		if (rowId > 0) {
			// Creates a URI with the new row ID appended to it.
			Uri rowUri = ContentUris.withAppendedId(
					FBContacts.SyncContactTable.CONTENT_URI, rowId);

			// Notifies observers registered against this provider that the data
			// changed.
			getContext().getContentResolver().notifyChange(rowUri, null);
			// The row URI uses the sync table's CONTENT_URI even though the matcher has no item
			// pattern for it, so that URI cannot itself be queried.
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// The writable database is opened before the URI is checked, so an unknown URI still opens
		// the file and then throws.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case CONTACTS:
				count = db.delete(CONTACTS_TABLE_NAME, where, whereArgs);
				break;
	
			case CONTACTS_ITEM:
				String contactId = uri.getPathSegments().get(1);
				// For an item URI the row id is always a filter and the caller's where is ANDed in
				// parentheses; with id 5 and where "facebook_id=?" the clause is _id=5 AND
				// (facebook_id=?).
				count = db.delete(
						CONTACTS_TABLE_NAME,
						"_id" + "=" + contactId
								+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
										: ""), whereArgs);
				break;
		
			case FRIENDLIST:
				count = db.delete(FRIENDLIST_TABLE_NAME, where, whereArgs);
				break;
		
			case FRIENDLIST_ITEM:
				String cid = uri.getPathSegments().get(1);
				count = db.delete(
						FRIENDLIST_TABLE_NAME,
						"_id" + "=" + cid
								+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
										: ""), whereArgs);
				break;

			case MEMBERSHIP:
				count = db.delete(FRIENDLIST_MEMBERSHIP_TABLE_NAME, where, whereArgs);
				break;
		
			case MEMBERSHIP_ITEM:
				String mid = uri.getPathSegments().get(1);
				count = db.delete(
						FRIENDLIST_MEMBERSHIP_TABLE_NAME,
						"_id" + "=" + mid
								+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
										: ""), whereArgs);
				break;
			case SYNC_CONTACT:
				count = db.delete(SYNC_CONTACT_TABLE_NAME, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	
		// Tell observer that data changed
		getContext().getContentResolver().notifyChange(uri, null);
		// Observers of the request URI are notified even when count is 0.
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Table URIs pass where and whereArgs straight to db.update; item URIs prepend the _id
		// filter as in delete.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case CONTACTS:
				count = db.update(CONTACTS_TABLE_NAME, values, where, whereArgs);
				break;
	
			case CONTACTS_ITEM:
				String contactId = uri.getPathSegments().get(1);
				// Wrapping the caller's where in parentheses keeps an OR inside it from escaping
				// the _id=... filter.
				count = db
						.update(CONTACTS_TABLE_NAME, values,
								"_id" + "=" + contactId
										+ (!TextUtils.isEmpty(where) ? " AND ("
												+ where + ')' : ""), whereArgs);
				break;
	
			case FRIENDLIST:
				count = db.update(FRIENDLIST_TABLE_NAME, values, where, whereArgs);
				break;
	
			case FRIENDLIST_ITEM:
				String cid = uri.getPathSegments().get(1);
				count = db
						.update(FRIENDLIST_TABLE_NAME, values,
								"_id" + "=" + cid
										+ (!TextUtils.isEmpty(where) ? " AND ("
												+ where + ')' : ""), whereArgs);
				break;

			case MEMBERSHIP:
				count = db.update(FRIENDLIST_MEMBERSHIP_TABLE_NAME, values, where, whereArgs);
				break;
	
			case MEMBERSHIP_ITEM:
				String mid = uri.getPathSegments().get(1);
				count = db
						.update(FRIENDLIST_MEMBERSHIP_TABLE_NAME, values,
								"_id" + "=" + mid
										+ (!TextUtils.isEmpty(where) ? " AND ("
												+ where + ')' : ""), whereArgs);
				break;
			case SYNC_CONTACT:
				// The sync table has only a table URI, so updates there must be narrowed by the
				// caller's where clause.
				count = db
				.update(SYNC_CONTACT_TABLE_NAME, values, where, whereArgs);
				
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	
		// Notification is sent for the URI the caller used, not for each changed row.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static
	{
		// NO_MATCH is the code returned for any URI that fits none of the patterns added below.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Every pattern is registered under the FBContacts.AUTHORITY constant; a URI with another
		// authority never matches.
		sUriMatcher.addURI(FBContacts.AUTHORITY, "fbcontacts", CONTACTS);
		sUriMatcher.addURI(FBContacts.AUTHORITY, "fbcontacts/#", CONTACTS_ITEM);
		sUriMatcher.addURI(FBContacts.AUTHORITY, "fbfriendlist", FRIENDLIST);
		sUriMatcher.addURI(FBContacts.AUTHORITY, "fbfriendlist/#", FRIENDLIST_ITEM);
		sUriMatcher.addURI(FBContacts.AUTHORITY, "fbfriendlistmembership", MEMBERSHIP);
		sUriMatcher.addURI(FBContacts.AUTHORITY, "fbfriendlistmembership/#", MEMBERSHIP_ITEM);
		sUriMatcher.addURI(FBContacts.AUTHORITY, "synccontacttable", SYNC_CONTACT);
		// Identity mappings: each public column name maps to the same column name in the contacts
		// table.
		mContactsProjectionMap = new HashMap<String, String>();
		mContactsProjectionMap.put("_id", "_id");
		mContactsProjectionMap.put("facebook_id", "facebook_id");
		mContactsProjectionMap.put("facebook_lasted_feed", "facebook_lasted_feed");
		mContactsProjectionMap.put("facebook_name", "facebook_name");
		mContactsProjectionMap.put("facebook_profile_photo", "facebook_profile_photo");
		mContactsProjectionMap.put("is_use_gcapp", "is_use_gcapp");
		mContactsProjectionMap.put("has_sync_contact", "has_sync_contact");
		mContactsProjectionMap.put("facebook_birthday", "facebook_birthday");
		mContactsProjectionMap.put("facebook_email", "facebook_email");
		mContactsProjectionMap.put("facebook_first_name", "facebook_first_name");
		mContactsProjectionMap.put("facebook_last_name", "facebook_last_name");
		mContactsProjectionMap.put("facebook_link", "facebook_link");
		mContactsProjectionMap.put("facebook_in_list", "facebook_in_list");
		mContactsProjectionMap.put("facebook_number", "facebook_number");
		mContactsProjectionMap.put("facebook_owner_id", "facebook_owner_id");
		mContactsProjectionMap.put("facebook_profile_photo_url", "facebook_profile_photo_url");
		
		// Covers the six columns of the friend list table, so every one of them can be requested.
		mFriendListProjectionMap = new HashMap<String, String>();
		mFriendListProjectionMap.put("_id", "_id");
		mFriendListProjectionMap.put("facebook_list_id", "facebook_list_id");
		mFriendListProjectionMap.put("member_count", "member_count");
		mFriendListProjectionMap.put("facebook_name", "facebook_name");
		mFriendListProjectionMap.put("owner_id", "owner_id");
		mFriendListProjectionMap.put("group_id", "group_id");

		// Lists every membership column, so a query may request any of them, including
		// facebook_list_id for filtering by list.
		mFriendListMembershipProjectionMap = new HashMap<String, String>();
		mFriendListMembershipProjectionMap.put("_id", "_id");
		mFriendListMembershipProjectionMap.put("facebook_list_id", "facebook_list_id");
		mFriendListMembershipProjectionMap.put("facebook_id", "facebook_id");
		mFriendListMembershipProjectionMap.put("facebook_lasted_feed", "facebook_lasted_feed");
		mFriendListMembershipProjectionMap.put("facebook_name", "facebook_name");
		mFriendListMembershipProjectionMap.put("is_use_gcapp", "is_use_gcapp");
		mFriendListMembershipProjectionMap.put("has_sync_contact", "has_sync_contact");
		mFriendListMembershipProjectionMap.put("facebook_birthday", "facebook_birthday");
		mFriendListMembershipProjectionMap.put("facebook_email", "facebook_email");
		mFriendListMembershipProjectionMap.put("facebook_first_name", "facebook_first_name");
		mFriendListMembershipProjectionMap.put("facebook_last_name", "facebook_last_name");
		mFriendListMembershipProjectionMap.put("facebook_link", "facebook_link");
		mFriendListMembershipProjectionMap.put("facebook_number", "facebook_number");
		mFriendListMembershipProjectionMap.put("facebook_owner_id", "facebook_owner_id");
		mFriendListMembershipProjectionMap.put("facebook_profile_photo_url", "facebook_profile_photo_url");
		
		// Maps all five columns of the sync table, which is queried only as a whole table.
		mSyncContactMap = new HashMap<String, String>();
		mSyncContactMap.put("_id", "_id");
		mSyncContactMap.put("facebook_id", "facebook_id");
		mSyncContactMap.put("rawcontact_id", "rawcontact_id");
		mSyncContactMap.put("lasttime_sync", "lasttime_sync");
		mSyncContactMap.put("facebook_owner_id", "facebook_owner_id");
	};
}
