/*
 * Checks what CallLogActivity lists, filters, loads and deletes. Each test inserts call and
 * contact rows through the content resolver, opens the activity, and reads back the visible rows,
 * photos or provider rows. setUp installs the phone providers, resets the ContactManager and
 * records which threads already exist. settle can then wait only on threads the app starts during
 * the test, while it keeps running what those threads post to the main looper. tabController sets
 * up MainTabActivity before CallLogActivity, because the tests read the shared
 * MainTabActivity.Title.
 */
package com.brivonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.contact.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
	/**
	 * The application's resolver, so the rows inserted and queried here reach the same providers
	 * the activity reads.
	 */
	ContentResolver cr;
	/**
	 * Threads alive when setUp ends; settle ignores these and waits only on threads started later.
	 */
	Set<Thread> before;

	@Before
	public void setUp() {
		phone.PhoneProviders.install();
		ContactManager.Manager().Dispose();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Taken after the providers are installed and the manager is reset, so threads from that
		// setup are not waited on.
		before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/**
	 * Inserts one call lasting 125 seconds, dated minutesAgo before now: minutesAgo 3 gives a date
	 * 180000 ms ago. A null name leaves CACHED_NAME empty, and the list then shows the platform's
	 * unknown-name string.
	 */
	void call(String name, String number, int type, int minutesAgo) {
		ContentValues v = new ContentValues();
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		v.put(Calls.DURATION, 125);
		// The long literal keeps the multiplication in long arithmetic.
		v.put(Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		cr.insert(Calls.CONTENT_URI, v);
	}

	/** Runs posted work until the threads the app started (loads, name refresh, photos) are done. */
	void settle() throws InterruptedException {
		boolean busy = true;
		// Each round idles the main looper, then joins every new live thread whose name starts
		// with "Thread-", which is the default name Java gives unnamed threads. The loop ends
		// after a round with no such thread, or after 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; busy && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getName().startsWith("Thread-") && t.isAlive()) {
					// A bounded join sends the loop back to idling the main looper, where the
					// threads post their results.
					t.join(100);
					busy = true;
				}
		}
		// A thread that ended after the last idle may have posted its answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	CallLogActivity tab() throws InterruptedException {
		return tabController().get();
	}

	/**
	 * Returning the controller lets a test pause and resume the activity, as the deletion test
	 * does.
	 */
	ActivityController<CallLogActivity> tabController() throws InterruptedException {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		settle();
		return Robolectric.buildActivity(CallLogActivity.class).setup();
	}

	/** What each row shows: name / number. */
	List<String> rows(Activity a) throws InterruptedException {
		// Settles first, so the rows reflect every load and name refresh that finished.
		settle();
		ListView lv = a.findViewById(R.id.GridView_CallLog);
		List<String> rows = new ArrayList<String>();
		// Counts only attached child views, so rows scrolled off screen are not included. Row 0 is
		// always the "Delete all calls" header with its count.
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.TextView_Name)).getText() + "/"
					+ ((TextView) lv.getChildAt(i).findViewById(R.id.TextView_Number)).getText());
		return rows;
	}

	/**
	 * Width of the bitmap in the row's photo view: 8 for the 8x8 picture made in the first test.
	 * The casts throw if the row shows no BitmapDrawable.
	 */
	int photoWidth(Activity a, int row) {
		ListView lv = a.findViewById(R.id.GridView_CallLog);
		return ((BitmapDrawable) ((ImageView) lv.getChildAt(row).findViewById(R.id.ImageView_Photo)).getDrawable()).getBitmap().getWidth();
	}

	/** A contact named Ann with this data row (mimetype and one value) besides her name. */
	void ann(String mimetype, String key, Object value) {
		ContentValues v = new ContentValues();
		// A new raw contact; its id is kept in v for both data rows below.
		v.put(Data.RAW_CONTACT_ID, ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues())));
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, "Ann");
		cr.insert(Data.CONTENT_URI, v);
		// Reuses v, which still holds the raw contact id, and drops the name so the second row
		// carries only its own mimetype and value.
		v.remove(StructuredName.DISPLAY_NAME);
		v.put(Data.MIMETYPE, mimetype);
		// Photo bytes go in as a blob, and a phone number as a string.
		if (value instanceof byte[])
			v.put(key, (byte[]) value);
		else
			v.put(key, (String) value);
		cr.insert(Data.CONTENT_URI, v);
	}

	@Test
	public void callsAreListedWithPhotoAndFilteredByEachButton() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 picture, so Ann's row can be told from rows showing a default image by width
		// alone.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ann(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, png.toByteArray());
		call("Ann", "111", Calls.INCOMING_TYPE, 3);
		call("Bob", "222", Calls.OUTGOING_TYPE, 2);
		call(null, "333", Calls.MISSED_TYPE, 1);
		CallLogActivity a = tab();
		assertEquals("Call log", MainTabActivity.Title.getText().toString());
		String unknown = a.getString(android.R.string.unknownName);
		// Newest first: 333 (1 minute ago), then Bob (2), then Ann (3), under a header counting 3
		// calls.
		assertEquals(Arrays.asList("Delete all calls/Calls: 3", unknown + "/333", "Bob/222", "Ann/111"), rows(a));
		assertEquals(8, photoWidth(a, 3));
		assertNotEquals(8, photoWidth(a, 1));
		View missed = ((ListView) a.findViewById(R.id.GridView_CallLog)).getChildAt(1);
		assertEquals("1 minute ago", ((TextView) missed.findViewById(R.id.Date)).getText().toString());
		assertEquals(R.drawable.call_missed, shadowOf(((ImageView) missed.findViewById(R.id.Type)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.Button_ShowMissed).performClick();
		assertEquals(Arrays.asList("Delete all calls/Calls: 1", unknown + "/333"), rows(a));
		a.findViewById(R.id.Button_ShowIncoming).performClick();
		assertEquals(Arrays.asList("Delete all calls/Calls: 1", "Ann/111"), rows(a));
		a.findViewById(R.id.Button_ShowOutgoing).performClick();
		assertEquals(Arrays.asList("Delete all calls/Calls: 1", "Bob/222"), rows(a));
		a.findViewById(R.id.Button_ShowAllLog).performClick();
		assertEquals(4, rows(a).size());
	}

	@Test
	public void loadMoreShowsTheRest() throws Exception {
		// 35 incoming calls; i = 34 is newest (5550134, 66 minutes ago) and i = 0 oldest (5550100,
		// 100 minutes ago).
		for (int i = 0; i < 35; i++)
			call(null, "5550" + (100 + i), Calls.INCOMING_TYPE, 100 - i);
		CallLogActivity a = tab();
		ListView lv = a.findViewById(R.id.GridView_CallLog);
		settle();
		// 32 items: the header, 30 calls and a load-more row at position 31.
		assertEquals(32, lv.getCount());
		View more = lv.getAdapter().getView(31, null, lv);
		assertEquals("Load 5 more", ((TextView) more.findViewById(R.id.TextView_Name)).getText().toString());
		assertEquals("5 remaining", ((TextView) more.findViewById(R.id.TextView_Number)).getText().toString());
		lv.performItemClick(more, 31, 0);
		settle();
		// After the load, 36 items: the header and all 35 calls, with no load-more row. The oldest
		// call is last, at position 35.
		assertEquals(36, lv.getCount());
		View last = lv.getAdapter().getView(35, null, lv);
		assertEquals("5550100", ((TextView) last.findViewById(R.id.TextView_Number)).getText().toString());
	}

	@Test
	public void aFilterAfterAScrollLoadsThePhotosItShows() throws Exception {
		// Three others come before Ann in the contacts tab, which shows three without a group.
		ContactManager cm = ContactManager.Manager();
		for (String name : new String[] {"Aa", "Ab", "Ac"}) {
			Uri other = cm.CreateNewContact(RuntimeEnvironment.getApplication(), name, "9", Phone.TYPE_MOBILE, "com.google", "ann@example.com");
			cm.InsertContactPhoto(RuntimeEnvironment.getApplication(), ContentUris.parseId(other), ContactsTabCase.png());
		}
		ann(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, ContactsTabCase.png());
		// Ann's missed call is older than the 35 incoming calls, so it sits far down the full
		// list.
		call("Ann", "111", Calls.MISSED_TYPE, 100);
		for (int i = 0; i < 35; i++)
			call(null, "5550" + (100 + i), Calls.INCOMING_TYPE, 50 - i);
		CallLogActivity a = tab();
		settle();
		// Scrolls the list before filtering. Width 5 below shows Ann's 5x5 photo was loaded for
		// the row the filter brought up.
		ContactsTabCase.drag(a.findViewById(R.id.GridView_CallLog), 200, 100);
		a.findViewById(R.id.Button_ShowMissed).performClick();
		assertEquals(Arrays.asList("Delete all calls/Calls: 1", "Ann/111"), rows(a));
		assertEquals(5, photoWidth(a, 1));
	}

	@Test
	public void aTappedCallOpensInCallItemActivityAndGoesWhenDeletedThere() throws Exception {
		call("Ann", "111", Calls.INCOMING_TYPE, 3);
		call("Bob", "222", Calls.OUTGOING_TYPE, 2);
		ActivityController<CallLogActivity> tab = tabController();
		CallLogActivity a = tab.get();
		ListView lv = a.findViewById(R.id.GridView_CallLog);
		settle();
		// Rows are header, Bob, Ann, so position 2 is Ann's call.
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CallItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Ann", open.getStringExtra("name"));
		assertEquals("111", open.getStringExtra("number"));

		// The tab is paused while CallItemActivity is open and resumed after, so the list shown
		// after resume no longer has the deleted call.
		tab.pause();
		Activity item = Robolectric.buildActivity(CallItemActivity.class, open).setup().get();
		ListView ops = item.findViewById(R.id.ListView_Operation);
		// Operation 2 deletes the call after the dialog is confirmed, and CallItemActivity then
		// finishes.
		ops.performItemClick(null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(item.isFinishing());
		tab.resume();
		assertEquals(Arrays.asList("Delete all calls/Calls: 1", "Bob/222"), rows(a));
	}

	@Test
	public void theTopRowDeletesAllCalls() throws Exception {
		call("Ann", "111", Calls.INCOMING_TYPE, 3);
		call("Bob", "222", Calls.OUTGOING_TYPE, 2);
		CallLogActivity a = tab();
		ListView lv = a.findViewById(R.id.GridView_CallLog);
		settle();
		// The header row asks to delete every call; confirming empties the provider and the header
		// count reads 0.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Cursor c = cr.query(Calls.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(Arrays.asList("Delete all calls/Calls: 0"), rows(a));
	}

	@Test
	public void aListedCallTakesTheNameOfTheContactWithItsNumber() throws Exception {
		ann(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "111");
		// Inserted with no cached name. After the tab loads, the provider row holds "Ann", matched
		// through her phone number.
		call(null, "111", Calls.MISSED_TYPE, 3);
		tab();
		settle();
		Cursor c = cr.query(Calls.CONTENT_URI, new String[] {Calls.CACHED_NAME}, null, null, null);
		c.moveToFirst();
		assertEquals("Ann", c.getString(0));
		c.close();
	}
}
