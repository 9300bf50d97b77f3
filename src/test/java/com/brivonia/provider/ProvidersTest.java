/*
 * Drives the app's FBContacts and GCGroups providers through the application's ContentResolver.
 * roundTrip takes one URI through insert, read, update and delete. The tests add the order each
 * table is read in, the MIME types, and the rejection of rows missing their key column.
 */
package com.brivonia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: the app's own providers, as the manifest registers them, on their URIs. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Takes key, value pairs and stores every value as a String, so 42 becomes "42". A byte array
	 * cannot pass through here, which is why the group photo below is put directly.
	 */
	ContentValues values(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		return v;
	}

	/**
	 * Returns the column from the first row the provider gives back, or null when no row matches.
	 * Which row comes first depends on the provider's sort order.
	 */
	String read(Uri uri, String column, String where) {
		Cursor c = cr.query(uri, new String[] {column}, where, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Insert, query (table and row), update (row) and delete (row, then table) on one URI. */
	void roundTrip(Uri table, String column, ContentValues row, boolean hasItems) {
		Uri uri = cr.insert(table, row);
		long id = ContentUris.parseId(uri);
		assertEquals(row.getAsString(column), read(table, column, "_id=" + id));
		// Tables with item URIs are addressed by the row URI. The sync table, passed with hasItems
		// false, is addressed by its table URI plus an _id selection instead.
		Uri item = hasItems ? uri : table;
		String where = hasItems ? null : "_id=" + id;
		assertEquals(1, cr.update(item, values(column, "changed"), where, null));
		assertEquals("changed", read(hasItems ? item : table, column, where));
		// A second row is added so the row delete below must remove exactly one of two rows, and
		// the table delete must then find exactly the one left. This holds only if the table is
		// empty when roundTrip starts.
		cr.insert(table, row);
		assertEquals(1, cr.delete(item, where, null));
		assertEquals(null, read(table, column, "_id=" + id));
		assertEquals(1, cr.delete(table, null, null));
	}

	@Test
	public void fbContactsProviderStoresEachTable() {
		roundTrip(FBContacts.Contacts.CONTENT_URI, FBContacts.Contacts.FACEBOOK_NAME,
				values("facebook_id", 42, "facebook_name", "Ann Lee", "facebook_owner_id", 7), true);
		roundTrip(FBContacts.FriendList.CONTENT_URI, FBContacts.FriendList.FACEBOOK_NAME,
				values("facebook_list_id", 3, "facebook_name", "Family", "owner_id", 7), true);
		roundTrip(FBContacts.FriendListMembership.CONTENT_URI, FBContacts.FriendListMembership.FACEBOOK_NAME,
				values("facebook_list_id", 3, "facebook_id", 42, "facebook_owner_id", 7, "facebook_name", "Ann Lee"), true);
		roundTrip(FBContacts.SyncContactTable.CONTENT_URI, FBContacts.SyncContactTable.RAW_CONTACT_ID,
				values("rawcontact_id", 5, "facebook_id", 42, "facebook_owner_id", 7, "lasttime_sync", 1000), false);

		// Friends already matched to a contact come first, then by name.
		cr.insert(FBContacts.Contacts.CONTENT_URI, values("facebook_id", 1, "facebook_name", "Abe", "facebook_owner_id", 7, "has_sync_contact", 0));
		cr.insert(FBContacts.Contacts.CONTENT_URI, values("facebook_id", 2, "facebook_name", "Zoe", "facebook_owner_id", 7, "has_sync_contact", 1));
		// Zoe was inserted after Abe, but she is already matched, so she must be the first row
		// despite her name.
		assertEquals("Zoe", read(FBContacts.Contacts.CONTENT_URI, FBContacts.Contacts.FACEBOOK_NAME, null));
		try {
			cr.insert(FBContacts.Contacts.CONTENT_URI, values("facebook_name", "No Id", "facebook_owner_id", 7));
			fail("a friend without facebook_id was stored");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void gcGroupsProviderStoresGroupSettings() {
		assertEquals(GCGroups.Groups.CONTENT_TYPE, cr.getType(GCGroups.Groups.CONTENT_URI));
		roundTrip(GCGroups.Groups.CONTENT_URI, GCGroups.Groups.RINGTONE_DISPLAYNAME,
				values("group_id", 5, "color", -16776961, "ringtone_displayname", "Bells"), true);

		ContentValues photo = values("group_id", 9, "display_order", 2);
		photo.put(GCGroups.Groups.PHOTO, new byte[] {1, 2, 3});
		Uri uri = cr.insert(GCGroups.Groups.CONTENT_URI, photo);
		cr.insert(GCGroups.Groups.CONTENT_URI, values("group_id", 8, "display_order", 1));
		Cursor c = cr.query(GCGroups.Groups.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		// Group 8 was inserted later but has display_order 1, so it comes first. Finding these two
		// rows alone also shows that roundTrip left the table empty.
		assertEquals(8, c.getLong(c.getColumnIndex(GCGroups.Groups.GROUP_ID)));
		assertTrue(c.moveToNext());
		assertEquals(3, c.getBlob(c.getColumnIndex(GCGroups.Groups.PHOTO)).length);
		assertFalse(c.moveToNext());
		c.close();
		assertEquals(GCGroups.Groups.CONTENT_ITEM_TYPE, cr.getType(uri));
		try {
			cr.insert(GCGroups.Groups.CONTENT_URI, values("color", 1));
			fail("a row without group_id was stored");
		} catch (IllegalArgumentException expected) {
		}
	}
}
