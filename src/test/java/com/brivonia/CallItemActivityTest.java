/*
 * Robolectric tests of CallItemActivity, which shows one call log row and the actions of its
 * operation list. Helpers insert calls and raw contacts through the content resolver, open the
 * activity with a call's bundle as CallLogActivity does, click operation rows by position and
 * click buttons in the latest dialog. The positions used are 0 call, 1 message, 2 delete, 3 add to
 * a picked contact, 4 add to a new contact and 5 add to a group.
 */
package com.brivonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.contact.CacheCallInfo;
import com.brivonia.contact.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallItemActivityTest {
	ContentResolver cr;

	@Before
	public void setUp() {
		// Each test starts from phone.PhoneProviders.install() and a disposed ContactManager.
		phone.PhoneProviders.install();
		ContactManager.Manager().Dispose();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Inserts a call row and returns a CacheCallInfo with the same values and the new row id; the
	 * duration 125 shows as 2*60+5, "02:05".
	 */
	CacheCallInfo call(String name, String number, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		v.put(Calls.DURATION, 125);
		v.put(Calls.DATE, 1000000000000L);
		long id = ContentUris.parseId(cr.insert(Calls.CONTENT_URI, v));
		return new CacheCallInfo(id, name, number, type, 125, 1000000000000L);
	}

	/**
	 * Inserts an empty raw contact, then a structured-name row for it, and returns the raw contact
	 * id.
	 */
	long contact(String name) {
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, v);
		return id;
	}

	Activity open(CacheCallInfo call) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CallItemActivity.class).putExtras(call.GetBundle());
		// setup() runs create, start and resume, so the views are filled when it returns.
		return Robolectric.buildActivity(CallItemActivity.class, i).setup().get();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void action(Activity a, int position) {
		ListView ops = a.findViewById(R.id.ListView_Operation);
		ops.performItemClick(null, position, 0);
		// Idles the main looper so posted work, such as a dialog the click opens, has run before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int count(Uri uri, String sel, String... args) {
		Cursor c = cr.query(uri, null, sel, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void showsCallAndItsCallSmsAndDeleteActions() {
		CacheCallInfo call = call(null, "333", Calls.MISSED_TYPE);
		Activity a = open(call);
		assertEquals("333", text(a, R.id.TextView_Number));
		// A null cached name shows the platform's unknownName string.
		assertEquals(a.getString(android.R.string.unknownName), text(a, R.id.TextView_Name));
		assertEquals("Missed call", text(a, R.id.TextView_Type));
		assertEquals("02:05", text(a, R.id.TextView_Duration));

		action(a, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, it.getAction());
		assertEquals("tel:333", it.getDataString());
		action(a, 1);
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, it.getAction());
		assertEquals("smsto:333", it.getDataString());

		action(a, 2);
		// Confirming the delete removes the only call row and finishes the activity.
		clickDialog(R.id.positiveButton);
		assertEquals(0, count(Calls.CONTENT_URI, null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void addsTheNumberToAPickedContact() {
		long bob = contact("Bob");
		Activity a = open(call(null, "333", Calls.INCOMING_TYPE));
		action(a, 3);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PickContactActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("333", pick.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		// Fakes the picker's answer, the raw contact's uri with the number echoed back, as
		// PickContactActivity returns it.
		Intent picked = new Intent().setData(ContentUris.withAppendedId(RawContacts.CONTENT_URI, bob))
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "333");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		clickDialog(R.id.positiveButton);
		// After the confirm dialog exactly one phone row with 333 belongs to Bob, and the header
		// shows his name.
		assertEquals(1, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Phone.NUMBER + "=?", "" + bob, "333"));
		assertEquals("Bob", text(a, R.id.TextView_Name));
	}

	@Test
	public void addsTheNumberToANewContact() {
		Activity a = open(call(null, "333", Calls.INCOMING_TYPE));
		action(a, 4);
		ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.items);
		// Chooses the first account; a quick-add dialog then opens with the number filled in.
		accounts.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog quick = ShadowDialog.getLatestDialog();
		assertEquals("333", ((EditText) quick.findViewById(R.id.EditText_Number)).getText().toString());
		((EditText) quick.findViewById(R.id.EditText_Name)).setText("Cid");
		clickDialog(R.id.positiveButton);
		// The new contact's phone row carries the typed display name.
		Cursor c = cr.query(Data.CONTENT_URI, new String[] {Data.DISPLAY_NAME}, Phone.NUMBER + "=?", new String[] {"333"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("Cid", c.getString(0));
		c.close();
	}


	@Test
	public void addsTheCallerToAGroup() {
		long ann = contact("Ann");
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "Friends");
		g.put(Groups.GROUP_VISIBLE, 1);
		long friends = ContentUris.parseId(cr.insert(Groups.CONTENT_URI, g));
		Activity a = open(call("Ann", "111", Calls.OUTGOING_TYPE));
		action(a, 5);
		ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.items);
		// Picking the group must add one membership row for Ann's raw contact and that group.
		assertEquals("Friends", groups.getAdapter().getItem(0));
		groups.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND "
				+ GroupMembership.GROUP_ROW_ID + "=?", "" + ann, GroupMembership.CONTENT_ITEM_TYPE, "" + friends));
	}

	String alert() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void stopsWithoutACallANumberOrAContact() {
		// Without extras the activity finishes at once with RESULT_CANCELED.
		Activity none = Robolectric.buildActivity(CallItemActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

		contact("Ann");
		Activity hidden = open(call("Ann", null, Calls.INCOMING_TYPE));
		assertEquals(hidden.getString(android.R.string.emptyPhoneNumber), text(hidden, R.id.TextView_Number));
		// Call, message, add to contact and add to group each need a number, so none starts an
		// activity and each shows the no_number alert.
		for (int op : new int[] {0, 1, 3, 5}) {
			action(hidden, op);
			assertNull(shadowOf(hidden).getNextStartedActivity());
			assertEquals(hidden.getString(R.string.no_number), alert());
		}

		Activity stranger = open(call("Zed", "444", Calls.INCOMING_TYPE));
		// No contact is named Zed, so option 5 must open no dialog; the latest dialog is kept to
		// compare against.
		Dialog last = ShadowDialog.getLatestDialog();
		action(stranger, 5);
		assertSame(last, ShadowDialog.getLatestDialog());

		CacheCallInfo gone = call(null, "555", Calls.MISSED_TYPE);
		// The row is deleted before the activity opens, so its own delete fails: a delete_failed
		// toast shows and the activity stays open.
		cr.delete(ContentUris.withAppendedId(Calls.CONTENT_URI, gone.Id), null, null);
		Activity a = open(gone);
		action(a, 2);
		clickDialog(R.id.positiveButton);
		assertEquals(a.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void pickerAnswersThatAddNoNumberSayWhy() {
		Activity a = open(call(null, "333", Calls.INCOMING_TYPE));
		action(a, 3);
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://icc/adn/1"))
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "333"));
		// An answer carrying a SIM entry's uri adds no number and shows the cannot_add_sim_number
		// alert.
		assertEquals(a.getString(R.string.cannot_add_sim_number), alert());
		// The Message of a cancelled answer is shown as the alert.
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("Message", "Nobody picked"));
		assertEquals("Nobody picked", alert());
		// Back from the picker answers with no intent at all.
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A null intent opens no new alert, so the latest one still holds the previous message,
		// and no phone row was added.
		assertEquals("Nobody picked", alert());
		assertEquals(0, count(Data.CONTENT_URI, Phone.NUMBER + "=?", "333"));
	}
}
