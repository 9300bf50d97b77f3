/*
 * Drives the dialer screen and PickContactActivity under Robolectric, on three contacts made
 * before each test. Setup registers a DataSetObserver on the dialer grid's adapter, and every
 * change bumps `searches`. press and the tests read that count before an action, then wait until
 * it grows, so each asynchronous search has landed before anything is read. names and shown turn
 * the grid's items and highlighted spans into plain strings for comparison. pick runs the picker
 * on an intent the dialer started and returns its result intent, which the tests then hand back to
 * the dialer with receiveResult.
 */
package com.brivonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivonia.adapter.ContactItem;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.PhoneInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 9 (the dialer tab) and job 11 (PickContactActivity), on contacts the test makes. */
@RunWith(RobolectricTestRunner.class)
public class DialActivityTest extends ContactsTabCase {
	/**
	 * KEYS and KEY_IDS are parallel: a character's index in KEYS picks the button at the same
	 * index, e.g. '*' is index 10 and gives Dialer_ImgBtn_Star. A character not in KEYS gives -1
	 * and an ArrayIndexOutOfBoundsException.
	 */
	static final String KEYS = "0123456789*#";
	static final int[] KEY_IDS = {R.id.Dialer_ImgBtn_N0, R.id.Dialer_ImgBtn_N1, R.id.Dialer_ImgBtn_N2, R.id.Dialer_ImgBtn_N3,
		R.id.Dialer_ImgBtn_N4, R.id.Dialer_ImgBtn_N5, R.id.Dialer_ImgBtn_N6, R.id.Dialer_ImgBtn_N7, R.id.Dialer_ImgBtn_N8,
		R.id.Dialer_ImgBtn_N9, R.id.Dialer_ImgBtn_Star, R.id.Dialer_ImgBtn_Pound};

	/**
	 * Raw contact ids kept for later assertions; Carl's id is not needed, so it is not kept.
	 */
	long anna, bob;
	DialActivity dial;
	/**
	 * Count of onChanged calls. It only grows, so a wait always compares it against a value read
	 * before the action.
	 */
	int searches;

	@Before
	public void dialer() {
		// All three names start with a letter on key 2, so a single 2 lists three results. With
		// 266, Anna matches by name ("Ann") and Bob by number, which tests both highlight paths.
		anna = contact("Anna Bell", "5550001");
		bob = contact("Bob Stone", "2660000");
		contact("Carl Diaz", "5559999");
		launch();
		dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		until(() -> true);
		// Registered after setup, so changes from the first load are not counted; only searches
		// the tests start move the count.
		grid(dial).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				searches++;
			}
		});
	}

	/** Presses the keys one by one, each time until the search it starts has shown its result. */
	void press(String keys) {
		for (char ch : keys.toCharArray()) {
			// The count is read before the click, so a search that completes inside performClick
			// still ends the wait.
			int before = searches;
			dial.findViewById(KEY_IDS[KEYS.indexOf(ch)]).performClick();
			until(() -> searches > before);
		}
	}

	static GridView grid(Activity a) {
		// The dialer and the picker give their result grid different ids, so this helper serves
		// both activities.
		return (GridView) a.findViewById(a instanceof DialActivity ? R.id.GridView_SearchContact : R.id.GridView);
	}

	/** Names the grid lists, in order. */
	static String names(Activity a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid(a).getCount(); i++)
			b.append(i == 0 ? "" : ",").append(((ContactItem) grid(a).getItemAtPosition(i)).GetName());
		return b.toString();
	}

	/** The text of view id in the cell shown for position, with the highlighted part in []. */
	static String shown(Activity a, int position, int id) {
		// Builds a fresh cell from the adapter instead of reading a child of the grid, so it works
		// for rows the grid has not laid out.
		View cell = grid(a).getAdapter().getView(position, null, grid(a));
		TextView t = (TextView) cell.findViewById(id);
		// null for a hidden view lets tests assert that the sub-name line is not shown.
		if (t.getVisibility() != View.VISIBLE) return null;
		Spanned s = (Spanned) t.getText();
		// Only the first ForegroundColorSpan is marked: a span over 0..3 of "Anna Bell" gives
		// "[Ann]a Bell".
		ForegroundColorSpan[] hl = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		if (hl.length == 0) return s.toString();
		String str = s.toString();
		int start = s.getSpanStart(hl[0]), end = s.getSpanEnd(hl[0]);
		return str.substring(0, start) + "[" + str.substring(start, end) + "]" + str.substring(end);
	}

	static View dialog(int id) {
		// Always the newest dialog, so call it only after the action that opens the wanted one.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	Intent started() {
		// Each call takes the next started intent in order, and returns null once none is left.
		return shadowOf(dial).getNextStartedActivity();
	}

	/** Runs PickContactActivity on the intent the dialer started, picks the contact named name, presses OK. */
	Intent pick(Intent request, String search, String name) {
		// Built from the dialer's own request, so the picker sees the type and extras the dialer
		// sent.
		PickContactActivity p = Robolectric.buildActivity(PickContactActivity.class, request).setup().get();
		((EditText) p.findViewById(R.id.EditText_Search)).setText(search);
		idle();
		// Clicks every item with that name. The next assertion, of exactly one selected row, fails
		// if the name occurs twice or not at all.
		for (int i = 0; i < grid(p).getCount(); i++)
			if (name.equals(((ContactItem) grid(p).getItemAtPosition(i)).GetName()))
				grid(p).performItemClick(null, i, 0);
		ListView selected = (ListView) p.findViewById(R.id.ListView);
		assertEquals(1, selected.getCount());
		assertEquals(name, ((TextView) selected.getAdapter().getView(0, null, selected).findViewById(R.id.TextView_Name)).getText().toString());
		p.findViewById(R.id.Button_Save).performClick();
		// Save has to finish the picker with RESULT_OK; the result intent goes back for
		// receiveResult.
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		return shadowOf(p).getResultIntent();
	}

	@Test
	public void photosLoadWhereTheResultsComeToRest() {
		// Makes P00..P47 with numbers 55100..55147, each with a photo, so the results for 5
		// outgrow the grid and must be scrolled.
		for (int i = 0; i < 48; i++)
			cm.InsertContactPhoto(app, contact(String.format("P%02d", i), "55" + (100 + i)), png());
		press("5");
		GridView results = grid(dial);
		until(() -> photosShown(results));
		drag(results, results.getHeight() - 10, -5000);
		until(() -> photosShown(results));
		// New results at the bottom start the list of cells to load afresh, so going back up
		// records the cells from the bottom up; those where the grid stops load all the same.
		press("5");
		drag(results, 10, 800);
		until(() -> photosShown(results));
		// After a scroll, a further digit shows contacts not yet loaded; they load without another scroll.
		press("13");
		assertEquals("P30,P31,P32,P33,P34,P35,P36,P37,P38,P39", names(dial));
		until(() -> photosShown(results));
	}

	@Test
	public void typingDigitsListsMatchingContactsHighlightedAndSorts() {
		press("2");
		assertEquals(3, grid(dial).getCount());
		// After 266, Carl drops out: "Car" is 227 and "Diaz" starts on 3.
		press("66");
		Spinner sort = (Spinner) dial.findViewById(R.id.Spinner_SortInSearch);
		// Spinner positions 1 and 2 give opposite orders for the same two results. Each choice is
		// also saved as the search sort method.
		sort.setSelection(1);
		idle();
		assertEquals("Anna Bell,Bob Stone", names(dial));
		assertEquals(1, AppConfig.GetSortMethodSearch(app));
		// The name matches: highlighted; the number shows only when the name has no match.
		assertEquals("[Ann]a Bell", shown(dial, 0, R.id.Slot_Name));
		// Anna matched by name, so her number line is hidden.
		assertNull(shown(dial, 0, R.id.Slot_SubName));
		assertEquals("Bob Stone", shown(dial, 1, R.id.Slot_Name));
		assertEquals("[266]0000", shown(dial, 1, R.id.Slot_SubName));
		sort.setSelection(2);
		idle();
		assertEquals("Bob Stone,Anna Bell", names(dial));
		assertEquals(2, AppConfig.GetSortMethodSearch(app));
		// Delete goes back a key; the search bar searches names as typed.
		int before = searches;
		dial.findViewById(R.id.Dialer_ImgBtn_Delete).performClick();
		until(() -> searches > before);
		// Delete removed only the last 6 of 266.
		assertEquals("26", ((TextView) dial.findViewById(R.id.Dialer_Btn_NumberSlot)).getText().toString());
		dial.findViewById(R.id.Dialer_ImgBtn_Search).performClick();
		EditText bar = (EditText) dial.findViewById(R.id.Dialer_SearchBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		int before2 = searches;
		bar.setText("diaz");
		until(() -> searches > before2);
		assertEquals("Carl Diaz", names(dial));
		assertEquals("Carl [Diaz]", shown(dial, 0, R.id.Slot_Name));
		// A search that ends after the text was cleared leaves the grid empty. Holding the main
		// queue makes its answer come after the clearing.
		synchronized (Looper.getMainLooper().getQueue()) {
			bar.setText("bob");
			bar.setText("");
		}
		// Waits a fixed second of wall time rather than for a count, because the expected outcome
		// is that the late answer changes nothing.
		long end = System.currentTimeMillis() + 1000;
		until(() -> System.currentTimeMillis() > end);
		assertEquals("", names(dial));
	}

	@Test
	public void callAndVoicemail() {
		dial.findViewById(R.id.Dialer_ImgBtn_Call).performClick();
		// An empty number shows the platform's empty-number message and starts no activity.
		assertEquals(dial.getString(android.R.string.emptyPhoneNumber), message());
		assertNull(started());
		press("5550");
		dial.findViewById(R.id.Dialer_ImgBtn_Call).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550"), call.getData());
		// '#' and a pause (long #) stay in the number.
		dial.findViewById(R.id.Dialer_ImgBtn_Delete).performLongClick();
		press("*21#");
		// A long # adds the ',' pause seen in the dialled number.
		dial.findViewById(R.id.Dialer_ImgBtn_Pound).performLongClick();
		press("5");
		dial.findViewById(R.id.Dialer_ImgBtn_Call).performClick();
		assertEquals("*21#,5", started().getData().getSchemeSpecificPart());
		// Long 1: voicemail, or a prompt to set it.
		dial.findViewById(R.id.Dialer_ImgBtn_N1).performLongClick();
		assertEquals(dial.getString(R.string.set_voice_mail), message());
		// Until the telephony manager has a voicemail number, a long 1 only prompts; once it has
		// one, it calls that number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setVoiceMailNumber("321");
		dial.findViewById(R.id.Dialer_ImgBtn_N1).performLongClick();
		assertEquals(Uri.parse("tel:321"), started().getData());
	}

	@Test
	public void speedDialIsAssignedThroughPickContactAndStored() {
		// Key 5 has no speed dial yet, so a long press opens a dialog and starts nothing.
		dial.findViewById(R.id.Dialer_ImgBtn_N5).performLongClick();
		assertNull(started());
		dialog(R.id.positiveButton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(dial).getNextStartedActivityForResult();
		assertEquals(18, request.requestCode);
		assertEquals(Phone.CONTENT_TYPE, request.intent.getType());
		Intent result = pick(request.intent, "stone", "Bob Stone");
		// Handing the picker's result back stores Bob's number and name under key 5.
		shadowOf(dial).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("2660000", AppConfig.GetSpeedDial(app, 5));
		assertEquals("Bob Stone", AppConfig.GetSpeedDialName(app, 5));
		// Once assigned, a long 5 dials straight away with no dialog.
		dial.findViewById(R.id.Dialer_ImgBtn_N5).performLongClick();
		assertEquals(Uri.parse("tel:2660000"), started().getData());
	}

	@Test
	public void eachOptionOfTheOptionsDialogEndsInItsResult() {
		press("4321");
		View options = dial.findViewById(R.id.Dialer_ImgBtn_Options);
		options.performClick();
		// Option indexes, as the assertions show: 2 calls, 3 opens SMS to the number, 4 puts it in
		// an SMS body, 5 copies it, 0 and 1 add it to a contact.
		pick(2);
		assertEquals(Uri.parse("tel:4321"), started().getData());
		options.performClick();
		pick(3);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:4321"), sms.getData());
		options.performClick();
		pick(4);
		assertEquals("4321<noname>", started().getStringExtra("sms_body"));
		options.performClick();
		pick(5);
		assertEquals("4321", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		// Add to an existing contact: picked in PickContactActivity, saved in the new-number dialog.
		options.performClick();
		pick(0);
		ShadowActivity.IntentForResult request = shadowOf(dial).getNextStartedActivityForResult();
		assertEquals(GCUtils.INTENT_PICK_CONTACT_INSERT_NUMBER, request.requestCode);
		assertEquals(RawContacts.CONTENT_TYPE, request.intent.getType());
		// An empty search lists every contact; the result data is Anna's raw contact URI.
		Intent result = pick(request.intent, "", "Anna Bell");
		assertEquals(ContentUris.withAppendedId(RawContacts.CONTENT_URI, anna), result.getData());
		shadowOf(dial).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("4321", ((EditText) dialog(R.id.EditText_Number)).getText().toString());
		dialog(R.id.positiveButton).performClick();
		PhoneInfo[] numbers = ContactManager.Manager().GetContactPhoneInfo(app, anna);
		// Anna already had 5550001, so the added number is the second entry.
		assertEquals(2, numbers.length);
		assertEquals("4321", numbers[1].Number);
		// Add to a new contact: the account choice, then the contacts tab's quick dialog (quick_new_contact).
		options.performClick();
		pick(1);
		// The second pick(0) chooses the first entry of the account choice.
		pick(0);
		((EditText) dialog(R.id.EditText_Name)).setText("Dora Lane");
		assertEquals("4321", ((EditText) dialog(R.id.EditText_Number)).getText().toString());
		dialog(R.id.positiveButton).performClick();
		long dora = ContactManager.Manager().FindContactIdByName(app, "Dora Lane");
		assertEquals("4321", ContactManager.Manager().GetContactPhoneInfo(app, dora)[0].Number);
	}

	@Test
	public void pickContactCancelsWithAnIntentSaysWhenNothingIsPickedAndSimTakesNoNumber() {
		ContentValues sim = new ContentValues();
		sim.put("tag", "Sim Sam");
		sim.put("number", "777");
		// A row inserted through the icc/adn provider, which the picker lists next to the three
		// contacts.
		app.getContentResolver().insert(Uri.parse("content://icc/adn"), sim);
		press("4321");
		View options = dial.findViewById(R.id.Dialer_ImgBtn_Options);
		options.performClick();
		pick(0);
		Intent request = shadowOf(dial).getNextStartedActivityForResult().intent;
		PickContactActivity p = Robolectric.buildActivity(PickContactActivity.class, request).setup().get();
		// Three contacts plus the SIM entry.
		assertEquals(4, grid(p).getCount());
		p.findViewById(R.id.Button_Cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		// Cancel still returns an intent, not null.
		assertNotNull(shadowOf(p).getResultIntent());
		p = Robolectric.buildActivity(PickContactActivity.class, request).setup().get();
		// Save with nothing picked also answers RESULT_CANCELED, and the dialer then says nothing
		// was selected.
		p.findViewById(R.id.Button_Save).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		shadowOf(dial).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(p).getResultIntent());
		assertEquals(app.getString(R.string.non_selected), message());
		// A SIM entry comes back as its own uri, and the dialer says it takes no more numbers.
		options.performClick();
		pick(0);
		request = shadowOf(dial).getNextStartedActivityForResult().intent;
		Intent result = pick(request, "sam", "Sim Sam");
		// The authority "icc" marks the pick as a SIM entry rather than a raw contact.
		assertEquals("icc", result.getData().getAuthority());
		shadowOf(dial).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(app.getString(R.string.cannot_add_sim_number), message());
	}
}
