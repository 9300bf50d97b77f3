/*
 * Checks no permission, unlike the phone's contacts provider, which requires READ_CONTACTS and
 * WRITE_CONTACTS.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import java.util.ArrayList;

/**
 * Stand-in for the phone's contacts provider (com.android.contacts), host only: groups (and their
 * summary with member counts), raw contacts, contacts (with the photo directory) and data rows of
 * any mime type. A raw contact gets a contact of its own; a contact's display name, photo id and
 * visibility are worked out from its data rows, and data rows carry the contact's fields the way
 * the real provider joins them on. Deleting a raw contact or contact removes its data rows;
 * deleting a group marks it deleted and drops its memberships, as the real provider does for an
 * app that is not a sync adapter.
 */
public class ContactsProvider extends StandInProvider {
	private static final int GROUPS = 1, GROUPS_SUMMARY = 2, RAW_CONTACTS = 3, CONTACTS = 4,
			CONTACT_PHOTO = 5, DATA = 6;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = ContactsContract.AUTHORITY;
		sMatcher.addURI(a, "groups", GROUPS);
		sMatcher.addURI(a, "groups/#", GROUPS);
		sMatcher.addURI(a, "groups_summary", GROUPS_SUMMARY);
		sMatcher.addURI(a, "raw_contacts", RAW_CONTACTS);
		sMatcher.addURI(a, "raw_contacts/#", RAW_CONTACTS);
		sMatcher.addURI(a, "contacts", CONTACTS);
		sMatcher.addURI(a, "contacts/#", CONTACTS);
		sMatcher.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
		sMatcher.addURI(a, "data", DATA);
		sMatcher.addURI(a, "data/#", DATA);
	}

	private static String dataOf(String contact, String mimetype) {
		return " FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id WHERE r.contact_id="
				+ contact + " AND d.mimetype='" + mimetype + "'";
	}

	@Override
	String databaseName() {
		return "standin_contacts.db";
	}

	@Override
	String[] schema() {
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= 14; i++)
			data.append("data").append(i).append(" TEXT, ");
		// In view_contacts, display_name falls from a structured name straight to a phone number,
		// then to an email. The real provider also ranks nickname and organization rows above
		// phone and email.
		return new String[] {
			"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
				+ " account_name TEXT, account_type TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
				+ " deleted INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, custom_ringtone TEXT,"
				+ " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
				+ " times_contacted INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
				+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
				+ " is_super_primary INTEGER NOT NULL DEFAULT 0, " + data + "data15 BLOB)",
			// Contact ids start apart from raw contact ids, as they soon do on a phone, so that
			// the one is not taken for the other unnoticed.
			"INSERT INTO sqlite_sequence (name, seq) VALUES ('contacts', 1000)",
			"CREATE VIEW view_contacts AS SELECT c._id AS _id, c.custom_ringtone AS custom_ringtone,"
				+ " c.starred AS starred, c.times_contacted AS times_contacted,"
				+ " coalesce((SELECT d.data1" + dataOf("c._id", StructuredName.CONTENT_ITEM_TYPE) + " ORDER BY d._id LIMIT 1),"
				+ " (SELECT d.data1" + dataOf("c._id", Phone.CONTENT_ITEM_TYPE) + " ORDER BY d.is_primary DESC, d._id LIMIT 1),"
				+ " (SELECT d.data1" + dataOf("c._id", Email.CONTENT_ITEM_TYPE) + " ORDER BY d._id LIMIT 1)) AS display_name,"
				+ " (SELECT d._id" + dataOf("c._id", Photo.CONTENT_ITEM_TYPE) + " AND d.data15 IS NOT NULL"
				+ " ORDER BY d.is_super_primary DESC, d._id LIMIT 1) AS photo_id,"
				+ " EXISTS (SELECT 1" + dataOf("c._id", Phone.CONTENT_ITEM_TYPE) + ") AS has_phone_number,"
				+ " EXISTS (SELECT 1" + dataOf("c._id", GroupMembership.CONTENT_ITEM_TYPE)
				+ " AND d.data1 IN (SELECT _id FROM groups WHERE group_visible<>0 AND deleted=0)) AS in_visible_group"
				+ " FROM contacts c",
			"CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
				+ " r.account_type AS account_type, c.display_name AS display_name, c.photo_id AS photo_id,"
				+ " c.times_contacted AS times_contacted, c.starred AS starred, c.custom_ringtone AS custom_ringtone,"
				+ " c.has_phone_number AS has_phone_number, c.in_visible_group AS in_visible_group"
				// LEFT JOIN: the app's pin rows of SIM entries name no raw contact, yet are read back.
				+ " FROM data d LEFT JOIN raw_contacts r ON d.raw_contact_id=r._id LEFT JOIN view_contacts c ON r.contact_id=c._id",
			"CREATE VIEW view_groups_summary AS SELECT g.*, (SELECT count(DISTINCT r.contact_id)"
				+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id WHERE d.mimetype='"
				+ GroupMembership.CONTENT_ITEM_TYPE + "' AND d.data1=g._id AND r.deleted=0) AS " + Groups.SUMMARY_COUNT + ","
				+ " (SELECT count(DISTINCT r.contact_id) FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id"
				+ " WHERE d.mimetype='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND d.data1=g._id AND r.deleted=0"
				+ " AND EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id=r._id AND p.mimetype='"
				+ Phone.CONTENT_ITEM_TYPE + "')) AS " + Groups.SUMMARY_WITH_PHONES + " FROM groups g",
		};
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (sMatcher.match(uri)) {
			case GROUPS:
				return select(uri, "groups", itemId(uri, 1), projection, selection, selectionArgs, sortOrder);
			case GROUPS_SUMMARY:
				return select(uri, "view_groups_summary", -1, projection, selection, selectionArgs, sortOrder);
			case RAW_CONTACTS:
				return select(uri, "raw_contacts", itemId(uri, 1), projection, selection, selectionArgs, sortOrder);
			case CONTACTS:
				return select(uri, "view_contacts", itemId(uri, 1), projection, selection, selectionArgs, sortOrder);
			case CONTACT_PHOTO:
				// The contact's photo row: its id is the contact's photo_id.
				long photoId = -2;
				Cursor c = db().rawQuery("SELECT photo_id FROM view_contacts WHERE _id=?",
						new String[] {uri.getPathSegments().get(1)});
				if (c.moveToFirst() && !c.isNull(0))
					photoId = c.getLong(0);
				c.close();
				return select(uri, "view_data", photoId, projection, selection, selectionArgs, sortOrder);
			case DATA:
				return select(uri, "view_data", itemId(uri, 1), projection, selection, selectionArgs, sortOrder);
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		long id;
		switch (sMatcher.match(uri)) {
			case GROUPS:
				id = db().insertOrThrow("groups", null, v);
				break;
			case RAW_CONTACTS:
				// Every raw contact gets a new contact here, whereas the real provider may join a
				// raw contact to an existing contact whose details match.
				db().execSQL("INSERT INTO contacts DEFAULT VALUES");
				Cursor c = db().rawQuery("SELECT last_insert_rowid()", null);
				c.moveToFirst();
				v.put("contact_id", c.getLong(0));
				c.close();
				id = db().insertOrThrow("raw_contacts", null, v);
				break;
			case DATA:
				if (!v.containsKey(Data.RAW_CONTACT_ID) || !v.containsKey(Data.MIMETYPE))
					throw new IllegalArgumentException("raw_contact_id and mimetype are required");
				if (v.getAsInteger(Data.IS_SUPER_PRIMARY) != null && v.getAsInteger(Data.IS_SUPER_PRIMARY) != 0)
					v.put(Data.IS_PRIMARY, 1);
				id = db().insertOrThrow("data", null, v);
				if (v.getAsInteger(Data.IS_PRIMARY) != null && v.getAsInteger(Data.IS_PRIMARY) != 0)
					onlyPrimary(id);
				break;
			default:
				throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		long item = itemId(uri, 1);
		switch (sMatcher.match(uri)) {
			case GROUPS:
				count = db().update("groups", values, rowsOf("groups", item, selection), args(item, selectionArgs));
				break;
			case RAW_CONTACTS:
				count = db().update("raw_contacts", values, rowsOf("raw_contacts", item, selection), args(item, selectionArgs));
				break;
			case CONTACTS:
				count = db().update("contacts", values, rowsOf("view_contacts", item, selection), args(item, selectionArgs));
				break;
			case DATA:
				ContentValues v = new ContentValues(values);
				if (v.getAsInteger(Data.IS_SUPER_PRIMARY) != null && v.getAsInteger(Data.IS_SUPER_PRIMARY) != 0)
					v.put(Data.IS_PRIMARY, 1);
				ArrayList<Long> rows = ids("view_data", item, selection, selectionArgs);
				count = db().update("data", v, rowsOf("view_data", item, selection), args(item, selectionArgs));
				if (v.getAsInteger(Data.IS_PRIMARY) != null && v.getAsInteger(Data.IS_PRIMARY) != 0)
					for (long row : rows)
						onlyPrimary(row);
				break;
			default:
				throw new UnsupportedOperationException("Cannot update " + uri);
		}
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		long item = itemId(uri, 1);
		switch (sMatcher.match(uri)) {
			case GROUPS:
				ArrayList<Long> groups = ids("groups", item, selection, selectionArgs);
				for (long g : groups)
					db().delete("data", "mimetype=? AND data1=?",
							new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(g)});
				ContentValues deleted = new ContentValues();
				deleted.put("deleted", 1);
				count = 0;
				for (long g : groups)
					count += db().update("groups", deleted, "_id=?", new String[] {String.valueOf(g)});
				break;
			case RAW_CONTACTS:
				count = deleteRawContacts(ids("raw_contacts", item, selection, selectionArgs));
				break;
			case CONTACTS:
				ArrayList<Long> contacts = ids("view_contacts", item, selection, selectionArgs);
				for (long c : contacts) {
					ArrayList<Long> raw = ids("raw_contacts", -1, "contact_id=?", new String[] {String.valueOf(c)});
					deleteRawContacts(raw);
				}
				count = contacts.size();
				break;
			case DATA:
				count = db().delete("data", rowsOf("view_data", item, selection), args(item, selectionArgs));
				break;
			default:
				throw new UnsupportedOperationException("Cannot delete " + uri);
		}
		changed(uri);
		return count;
	}

	/**
	 * Removes raw contacts and their data at once. The real provider, asked by a caller that is
	 * not a sync adapter, only sets deleted=1 on a raw contact of a synced account and keeps its
	 * rows until that account's sync adapter removes them.
	 */
	private int deleteRawContacts(ArrayList<Long> raw) {
		for (long r : raw) {
			String[] row = {String.valueOf(r)};
			db().delete("data", "raw_contact_id=?", row);
			db().delete("raw_contacts", "_id=?", row);
		}
		db().delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
		return raw.size();
	}

	private ArrayList<Long> ids(String table, long item, String selection, String[] selectionArgs) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = db().rawQuery("SELECT _id FROM " + table + " WHERE " + rowsOf(table, item, selection), args(item, selectionArgs));
		while (c.moveToNext())
			ids.add(c.getLong(0));
		c.close();
		return ids;
	}

	/** Setting a data row primary clears the flag on the raw contact's other rows of its kind. */
	private void onlyPrimary(long dataId) {
		db().execSQL("UPDATE data SET is_primary=0, is_super_primary=0 WHERE _id<>? AND"
				+ " raw_contact_id=(SELECT raw_contact_id FROM data WHERE _id=?)"
				+ " AND mimetype=(SELECT mimetype FROM data WHERE _id=?)", new Object[] {dataId, dataId, dataId});
	}
}
