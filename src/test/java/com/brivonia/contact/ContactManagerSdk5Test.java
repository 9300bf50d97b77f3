/*
 * Exercises the contact manager directly on the installed phone providers, covering groups,
 * memberships, pins, the call log, SIM entries, saved group settings, photos and numbers. setUp
 * installs the providers and disposes the shared manager before each test takes it. Load replays
 * the grid's group load: the manager posts the visible groups to its handler, the handler then
 * asks for each group's members, and every SET_GROUP message files one group's members by id. The
 * group and contact helpers make rows in one Google account and assert that each membership is
 * added.
 */
package com.brivonia.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.brivonia.GroupLoadingHandler;
import com.brivonia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import phone.PhoneProviders;

/** ContactManagerSdk5 and ContactManager on the phone stand-in: what the contacts jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerSdk5Test {
	Activity activity;
	ContactManager cm;

	@Before
	public void setUp() {
		// The providers are installed before the manager is touched, and the manager from an
		// earlier test is disposed so Manager() gives this test a new one.
		PhoneProviders.install();
		ContactManager.Manager().Dispose();
		cm = ContactManager.Manager();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The group load as the grid runs it: visible groups first, then each group's members. */
	class Load extends GroupLoadingHandler {
		/**
		 * Visible groups in the order the load posts them, set by the START_LOAD_GROUP message.
		 */
		CacheGroupInfo[] groups;
		/**
		 * Each group's members, keyed by the group id that travels in the message data under
		 * GroupId.
		 */
		HashMap<Long, CacheContactInfo[]> members = new HashMap<Long, CacheContactInfo[]>();

		Load() {
			cm.LoadInBackground(this, activity);
			// Idling the main looper delivers the posted messages before the constructor returns,
			// so groups and members are filled when a test reads them.
			shadowOf(Looper.getMainLooper()).idle();
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == START_LOAD_GROUP) {
				groups = (CacheGroupInfo[]) msg.obj;
				// Members are asked for only once the group list has arrived, in the same order
				// the grid uses.
				cm.StartLoadGroups(this, activity, groups);
			} else if (msg.what == SET_GROUP)
				members.put(msg.getData().getLong("GroupId"), (CacheContactInfo[]) msg.obj);
		}

		/**
		 * Returns null when the id is not among the loaded groups, as for a hidden or deleted
		 * group.
		 */
		CacheGroupInfo group(long id) {
			for (CacheGroupInfo g : groups)
				if (g.GroupId == id)
					return g;
			return null;
		}

		/**
		 * Members are joined by commas in the order they were delivered, which puts pinned members
		 * first.
		 */
		String names(long id) {
			StringBuilder s = new StringBuilder();
			for (CacheContactInfo c : members.get(id))
				s.append(s.length() == 0 ? "" : ",").append(c.DisplayName);
			return s.toString();
		}
	}

	long group(String title) {
		// The id is the last segment of the returned group uri, and every group goes into the same
		// Google account.
		return ContentUris.parseId(cm.CreateNewGroup(activity, title, 0, null, "com.google", "ann@example.com"));
	}

	long contact(String name, String number, long... groups) {
		long id = ContentUris.parseId(cm.CreateNewContact(activity, name, number, Phone.TYPE_MOBILE, "com.google", "ann@example.com"));
		for (long g : groups)
			assertNotNull(cm.AddContactToGroup(activity, id, g));
		return id;
	}

	@Test
	public void groupLoadGivesVisibleGroupsAndTheirMembersPinnedFirst() {
		long family = group("Family"), work = group("Work"), hidden = group("Hidden"), gone = group("Gone");
		((ContactManagerSdk5) cm).SetGroupVisible(activity, hidden, false);
		contact("Ann", "1", family);
		contact("Ben", "2", family, work);
		long cara = contact("Cara", "3", work);
		contact("Dan", "4", hidden);
		contact("Eve", "5", gone);
		contact("Finn", "6");
		// Deleting Gone removes one group, and Eve, its only member, then counts as non-grouped.
		assertEquals(1, cm.DeleteGroup(activity, gone));
		assertTrue(cm.PinContacts(activity, cara, work, 2));
		// Cara is already pinned in Work, so a second pin fails and her pin image stays 2.
		assertFalse(cm.PinContacts(activity, cara, work, 3));

		Load load = new Load();
		// Three groups load: Family, Non-grouped (id -2) and Work. Hidden is left out and Gone has
		// been deleted.
		assertEquals(3, load.groups.length);
		assertEquals("Family", load.groups[0].Name);
		assertEquals(activity.getString(R.string.non_grouped), load.groups[1].Name);
		assertEquals("Work", load.groups[2].Name);
		assertEquals(2, load.group(family).MemberCount);
		assertEquals(2, load.group(-2).MemberCount);
		assertEquals("Ann,Ben", load.names(family));
		assertEquals("Cara,Ben", load.names(work));
		// Non-grouped holds Finn, who never joined a group, and Eve, whose group was deleted.
		assertEquals("Eve,Finn", load.names(-2));
		CacheContactInfo pinned = load.members.get(work)[0];
		assertTrue(pinned.IsPinned);
		assertEquals(2, pinned.PinImage);
		// The raw contact keeps the account it was created in.
		assertEquals("ann@example.com", ((CacheRawContactInfo_Sdk5) load.members.get(family)[0]).AccountName);

		// Unpinned, Cara falls back to the member order; the SIM group shows when the setting says so.
		assertTrue(cm.UnpinContact(activity, cara, work));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("if_show_sim_contact", true).commit();
		load = new Load();
		assertEquals("Ben,Cara", load.names(work));
		// With SIM contacts shown, the SIM group (id -3) loads, and it is empty here.
		assertEquals(0, load.members.get(-3L).length);
	}

	@Test
	public void newContactIsStoredAndJoinsAndLeavesGroups() {
		long family = group("Family"), work = group("Work");
		Uri uri = cm.CreateNewContact(activity, "Ann Lee", "555-0100", Phone.TYPE_WORK, "com.google", "ann@example.com");
		long id = ContentUris.parseId(uri);
		CacheRawContactInfo_Sdk5 info = (CacheRawContactInfo_Sdk5) cm.GetContactInfo(activity, id);
		assertEquals("Ann Lee", info.DisplayName);
		assertEquals("ann@example.com", info.AccountName);
		assertEquals("com.google", info.AccountType);
		assertEquals("Ann Lee", cm.GetContactInfo(activity, uri).DisplayName);
		PhoneInfo[] phones = cm.GetContactPhoneInfo(activity, id);
		assertEquals(1, phones.length);
		assertEquals("555-0100", phones[0].Number);
		assertEquals(id, cm.FindContactIdByName(activity, "Ann Lee"));

		assertNotNull(cm.AddContactToGroup(activity, uri, family));
		// Ann is already in Family, so the second add returns null.
		assertNull(cm.AddContactToGroup(activity, id, family));
		assertNotNull(cm.AddContactToGroup(activity, id, work));
		assertTrue(cm.CheckGroupContains(activity, family, id));
		assertFalse(cm.CheckGroupContains(activity, -2, id));
		assertEquals(2, cm.GetAllMemberShips(activity, id).size());
		// Leaving a group removes one membership row.
		assertEquals(1, cm.RemoveContactFromGroup(activity, id, family, "Family"));
		assertEquals(1, cm.GetExactMemberCount(activity, work));
		assertEquals(0, cm.GetExactMemberCount(activity, family));
		cm.RemoveAllMemberships(activity, id);
		// With no memberships left, Ann counts as a member of the non-grouped group -2.
		assertTrue(cm.CheckGroupContains(activity, -2, id));
	}

	@Test
	public void deletedContactLeavesItsGroupAndPins() {
		long family = group("Family");
		long ann = contact("Ann", "1", family);
		contact("Ben", "2", family);
		assertTrue(cm.PinContacts(activity, ann, family, 0));
		// Ann is pinned both in her group and in non-grouped, so both pin lists must lose her when
		// she is deleted.
		assertTrue(cm.PinContacts(activity, ann, -2, 0));

		assertEquals(1, cm.DeleteContact(activity, ann));
		assertNull(cm.GetContactInfo(activity, ann));
		Load load = new Load();
		assertEquals(1, load.group(family).MemberCount);
		assertEquals("Ben", load.names(family));
		// Her pin in -2 does not bring her back into the non-grouped members.
		assertEquals(0, load.members.get(-2L).length);
		// A second delete finds nothing and returns 0.
		assertEquals(0, cm.DeleteContact(activity, ann));
	}

	@Test
	public void callLogListsFiltersRenamesAndDeletes() {
		contact("Ann", "555-0100");
		long now = System.currentTimeMillis();
		Uri missed = call(Calls.MISSED_TYPE, "555-0100", null, now - 1000);
		call(Calls.INCOMING_TYPE, "555-0100", "Ann", now - 2000);
		call(Calls.OUTGOING_TYPE, "555-0199", null, now - 3000);

		// The default sort puts the newest call first: the missed call, 1 second old, leads, and
		// the outgoing call, 3 seconds old, is last.
		CacheCallInfo[] calls = cm.LoadCallLog(activity, Calls.DEFAULT_SORT_ORDER);
		assertEquals(3, calls.length);
		assertEquals(ContentUris.parseId(missed), calls[0].Id);
		assertEquals(Calls.MISSED_TYPE, calls[0].Type);
		assertEquals("555-0199", calls[2].Number);
		Cursor c = cm.GetCallLogCursor(activity, Calls.INCOMING_TYPE);
		assertEquals(1, c.getCount());
		c.close();

		// The missed call gets the contact's name; an unknown number keeps none.
		assertEquals(2, cm.UpdateCallLogName(activity, null, "555-0100"));
		assertEquals(0, cm.UpdateCallLogName(activity, null, "555-0199"));
		assertEquals("Ann", cm.LoadCallLog(activity, Calls.DEFAULT_SORT_ORDER)[0].Name);
		// Both calls from 555-0100 now carry Ann's name, so she counts as contacted twice.
		assertEquals(Integer.valueOf(2), cm.GetContactedTimes(activity, "Ann"));

		assertEquals(1, cm.DeleteCall(activity, calls[0].Id));
		// Deleting the same id again touches no rows.
		assertEquals(0, cm.DeleteCall(activity, calls[0].Id));
		assertEquals(2, cm.LoadCallLog(activity, Calls.DEFAULT_SORT_ORDER).length);
		cm.DeleteAllCalls(activity);
		// A null sort order is accepted, and the cleared log loads as an empty array.
		assertEquals(0, cm.LoadCallLog(activity, null).length);
	}

	/**
	 * Inserts one 30-second call with the given type, number, cached name and time, and returns
	 * the new row's uri.
	 */
	Uri call(int type, String number, String name, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.TYPE, type);
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.DATE, date);
		v.put(Calls.DURATION, 30);
		return activity.getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	@Test
	public void simEntriesAreCreatedListedAndDeleted() {
		cm.GetVisibleGroups(activity);
		// Two numbers make two SIM entries: the first keeps the name Gil and the second is named
		// Gil0.
		assertNotNull(cm.CreateNewContactInSIM(activity, "Gil", new String[] {"555-0106", "555-0107"}));
		CacheContactInfo[] sim = cm.GetSIMMembers(activity);
		assertEquals(2, sim.length);
		assertEquals("Gil", sim[0].DisplayName);
		assertEquals("555-0106", sim[0].GetNumber(activity));
		assertEquals("Gil0", sim[1].DisplayName);
		assertTrue(sim[0].IsSimContact);
		// SIM entry ids lie above SIM_ID_OFFSET, and those entries count as members of group -3.
		assertTrue(sim[0].Id > ContactManager.SIM_ID_OFFSET);
		assertTrue(cm.CheckGroupContains(activity, -3, sim[0].Id));
		assertTrue(cm.PinContacts(activity, sim[1].Id, -3, 0));
		// Pinning Gil0 moves it to the front of the SIM index members.
		assertEquals(sim[1].Id, cm.GetIndexMembersSIM(activity)[0].Id);

		cm.DeleteContactInSIM(activity, sim[1].Id, "Gil0", "555-0107");
		assertEquals(1, cm.GetExactSIMMemberCount(activity));
		assertFalse(cm.CheckSIMContains(activity, sim[1].Id));
		// Deleting the entry also drops its pin in the SIM group.
		assertEquals(0, cm.GetPinnedContactIds(activity, -3).size());
	}

	@Test
	public void simEntryWithAQuoteInItsNameIsDeletedAlone() {
		cm.GetVisibleGroups(activity);
		assertNotNull(cm.CreateNewContactInSIM(activity, "Ann O'Hara", new String[] {"555-0108"}));
		assertNotNull(cm.CreateNewContactInSIM(activity, "Gil", new String[] {"555-0109"}));
		CacheContactInfo[] sim = cm.GetSIMMembers(activity);
		// Only the entry whose name holds the quote is deleted, and a repeat of the same delete
		// finds nothing.
		assertEquals(1, cm.DeleteContactInSIM(activity, sim[0].Id, "Ann O'Hara", "555-0108"));
		assertEquals(0, cm.DeleteContactInSIM(activity, sim[0].Id, "Ann O'Hara", "555-0108"));
		sim = cm.GetSIMMembers(activity);
		assertEquals(1, sim.length);
		assertEquals("Gil", sim[0].DisplayName);
	}

	@Test
	public void savedGroupSettingsComeBackOnTheNextLoad() throws Exception {
		long family = group("Family"), work = group("Work");
		long ann = contact("Ann", "1", work);
		contact("Ben", "2", work);
		contact("Cara", "3", work);
		contact("Dan", "4", work);
		Load load = new Load();
		// Work has four members, yet the first load hands over three of them.
		assertEquals(3, load.members.get(work).length);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		GCGroupInfo info = load.group(work).GCGroupInfo;
		info.Color = 0x11223344;
		info.NumDisplay = 3;
		info.Ringtone = "content://media/internal/audio/media/7";
		info.RingtoneDisplayName = "Bells";
		// The icon is a 4 by 4 PNG, matched later by the width of GetGroupIcon's bitmap.
		assertTrue(cm.UpdateGCGroupInfo(activity, info, png.toByteArray()));
		info.NumDisplay = 2;
		// Saving again with NumDisplay 2 replaces the earlier value, as the reload reads back 2.
		assertTrue(cm.UpdateGCGroupInfo(activity, info, png.toByteArray()));
		cm.SetGroupOrder(activity, work, 0);
		cm.SetGroupOrder(activity, -2, 1);
		// Orders 0, 1 and 2 put Work first, then Non-grouped, then Family.
		cm.SetGroupOrder(activity, family, 2);

		load = new Load();
		assertArrayEquals(new long[] {work, -2, family},
				new long[] {load.groups[0].GroupId, load.groups[1].GroupId, load.groups[2].GroupId});
		GCGroupInfo back = load.group(work).GCGroupInfo;
		assertEquals(0x11223344, back.Color);
		assertEquals(2, back.NumDisplay);
		assertEquals("Bells", back.RingtoneDisplayName);
		assertTrue(back.HasIcon);
		// After the save, all four Work members load.
		assertEquals(4, load.members.get(work).length);
		assertEquals(4, cm.GetGroupIcon(activity, work).getWidth());
		Cursor c = activity.getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts.CUSTOM_RINGTONE},
				Contacts._ID + "=" + cm.GetContactInfo(activity, ann).GetContact_Id(), null, null);
		assertTrue(c.moveToFirst());
		// The group's ringtone is also written to Ann's contact row as its custom ringtone.
		assertEquals(info.Ringtone, c.getString(0));
		c.close();
	}

	@Test
	public void photoNumbersAndSearchOfAContact() throws Exception {
		long ann = contact("Ann Lee", "555-0100");
		contact("Bob", "777");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(cm.InsertContactPhoto(activity, ann, png.toByteArray()));
		Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png = new ByteArrayOutputStream());
		assertTrue(cm.InsertContactPhoto(activity, ann, png.toByteArray()));
		// The second photo, 6 pixels wide, replaces the first one, which was 5 pixels wide.
		assertEquals(6, cm.GetContactPhoto(activity, ann).getWidth());
		assertNotNull(cm.GetContactPhotoStream(activity, ann));

		// A photo row with no picture yet gets the picture; no second row is added.
		long cy = contact("Cy", "888");
		ContentValues empty = new ContentValues();
		empty.put(Data.RAW_CONTACT_ID, cy);
		empty.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		activity.getContentResolver().insert(Data.CONTENT_URI, empty);
		// Cy already has a photo row with no picture, so the insert fills that row and leaves only
		// one.
		assertTrue(cm.InsertContactPhoto(activity, cy, png.toByteArray()));
		Cursor rows = activity.getContentResolver().query(Data.CONTENT_URI, new String[] {Photo.PHOTO},
				Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=" + cy, new String[] {Photo.CONTENT_ITEM_TYPE}, null);
		assertEquals(1, rows.getCount());
		assertTrue(rows.moveToFirst());
		assertNotNull(rows.getBlob(0));
		rows.close();

		assertNotNull(cm.InsertPhoneNumber(activity, ann, "555-0200", Phone.TYPE_HOME));
		cm.SetPhonePrimary(activity, ann, "555-0200");
		PhoneInfo[] phones = cm.GetContactPhoneInfo(activity, ann);
		assertEquals(2, phones.length);
		// 555-0200 was added second and made primary, so it sits at index 1 and the first number
		// is not primary.
		assertTrue(phones[1].IsPrimary);
		assertFalse(phones[0].IsPrimary);
		cm.DeletePhone(activity, ann, "555-0200");
		assertEquals(1, cm.GetContactPhoneInfo(activity, ann).length);

		// With true the text is matched against numbers, so 55 finds only Ann's 555-0100 and
		// neither 777 nor 888.
		CacheContactInfo[] found = cm.SearchContact(activity, "55", true);
		assertEquals(1, found.length);
		assertEquals("555-0100", found[0].GetNumber(activity));
		assertTrue(found[0].HasPhoto);
		// With false the text is matched against names, and the lower-case bo still finds Bob.
		assertEquals("Bob", cm.SearchContact(activity, "bo", false)[0].DisplayName);
	}
}
