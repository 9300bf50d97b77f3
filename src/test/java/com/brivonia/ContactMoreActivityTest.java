/*
 * Checks ContactMoreActivity, opened for one contact with ACTION_SINGLE and a long "id" extra, or
 * for several with ACTION_MULTIPLE and a long[] "ids" extra. Contacts are raw rows written
 * straight to the provider, and numbers reads them back. Each helper that clicks or taps then runs
 * the main looper, so dialogs and started activities exist before the test looks. press reads the
 * latest dialog's message and can click one of its buttons; next and clip return the intent
 * started and the clipboard text. Plug-in files are written under a gc_plugin folder on external
 * storage, which setUp marks as mounted.
 */
package com.brivonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivonia.contact.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import phone.PhoneProviders;

/** ContactMoreActivity (job 12): its CApps, number spinner and plug-ins, on contacts the test makes. */
@RunWith(RobolectricTestRunner.class)
public class ContactMoreActivityTest {
	Context app;

	@Before
	public void setUp() {
		PhoneProviders.install();
		ContactManager.Manager().Dispose();
		app = org.robolectric.RuntimeEnvironment.getApplication();
		// Plug-ins are read from external storage; the last test switches it to removed to see the
		// missing-card alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The first number is stored as primary and the rest are not: ("Ann", "111", "222") gives
	 * "111* 222". With no numbers, only the name row is written.
	 */
	long contact(String name, String... numbers) {
		ContentValues v = new ContentValues();
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, v));
		data(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name, false);
		for (int i = 0; i < numbers.length; i++)
			data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, numbers[i], i == 0);
		return id;
	}

	/**
	 * Phone.TYPE and IS_PRIMARY are written on every row, the name row included.
	 */
	void data(long id, String mime, String key, String value, boolean primary) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, mime);
		v.put(key, value);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		v.put(Data.IS_PRIMARY, primary ? 1 : 0);
		app.getContentResolver().insert(Data.CONTENT_URI, v);
	}

	/** The contact's numbers as stored, the primary one marked with "*". */
	String numbers(long id) {
		// Sorted by number, so two numbers always come out in ascending order, e.g. "111 222*".
		Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] { Phone.NUMBER, Phone.IS_PRIMARY },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(id), Phone.CONTENT_ITEM_TYPE }, Phone.NUMBER);
		String s = "";
		while (c.moveToNext())
			s += c.getString(0) + (c.getInt(1) > 0 ? "* " : " ");
		c.close();
		return s.trim();
	}

	/**
	 * A Long becomes a long extra and a long[] an array extra; null adds no extra at all, as in
	 * the bad-start cases. The looper is idled after setup so work posted during creation is done.
	 */
	static ContactMoreActivity open(String action, String key, Object ids) {
		Intent i = new Intent(action).setClassName("com.brivonia", ContactMoreActivity.class.getName());
		if (ids instanceof Long)
			i.putExtra(key, (Long) ids);
		else if (ids != null)
			i.putExtra(key, (long[]) ids);
		ContactMoreActivity a = Robolectric.buildActivity(ContactMoreActivity.class, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void tap(AdapterView<?> g, int pos) {
		// The cell view comes fresh from the adapter rather than from the laid-out children, so
		// positions off screen can be tapped too.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, 0);
		idle();
	}

	/** Presses a button of the latest dialog and returns that dialog's message. */
	static String press(int button) {
		// Button 0 only reads the message, for alerts that need no press. The message is null when
		// the dialog has no message view.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView m = (TextView) d.findViewById(R.id.message);
		String msg = m == null ? null : m.getText().toString();
		if (button != 0)
			d.findViewById(button).performClick();
		idle();
		return msg;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	String clip() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	static File plugin(String file, String header, boolean multiple) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "gc_plugin");
		dir.mkdirs();
		File f = new File(dir, file);
		// Every file has the same layout, written with writeUTF: header, package, class, title,
		// description, then a boolean for multiple contacts. The tests vary only the header, the
		// file name and that flag.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.writeUTF(header);
		out.writeUTF("com.example.hello");
		out.writeUTF("com.example.hello.Main");
		out.writeUTF(file + " title");
		out.writeUTF("Says hello");
		out.writeBoolean(multiple);
		out.close();
		return f;
	}

	@Test
	public void singleContactCommonCApps() {
		long ann = contact("Ann", "111", "222");
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_SINGLE, "id", ann);
		assertEquals("Ann", ((TextView) a.findViewById(R.id.TextView_Name)).getText().toString());
		GridView g = (GridView) a.findViewById(R.id.GridView);
		// Six common CApps for one contact, tapped below by position 0 to 5.
		assertEquals(6, g.getCount());

		// Choosing 222 in the number spinner makes it the number every CApp uses.
		Spinner s = (Spinner) a.findViewById(R.id.Spinner_Numbers);
		assertEquals(0, s.getSelectedItemPosition());
		// Position 1 is 222; position 0 was the primary 111.
		s.setSelection(1);
		idle();
		tap(g, 0);
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:222", call.getDataString());
		tap(g, 1);
		assertEquals("smsto:222", next(a).getDataString());
		tap(g, 2);
		assertEquals("222<Ann>;", next(a).getStringExtra("sms_body"));
		// Send info: both lines at first; unticking the name leaves the number.
		tap(g, 3);
		// Unticking item 0 of the info dialog drops the name line, leaving only the number line.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items), 0);
		press(R.id.positiveButton);
		assertEquals("222\n", next(a).getStringExtra("sms_body"));
		tap(g, 4);
		// Copying the number shows an alert with no press needed and puts "222<Ann>;" on the
		// clipboard.
		assertEquals(a.getString(R.string.number_copied), press(0));
		assertEquals("222<Ann>;", clip());
		tap(g, 5);
		press(R.id.positiveButton);
		assertEquals("222\n<Ann> \n", clip());

		// Back reports RESULT_OK.
		click(a, R.id.Button_Back);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void multipleContactsCommonCAppsAndNarrowing() {
		long ann = contact("Ann", "111"), bob = contact("Bob", "333");
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_MULTIPLE, "ids", new long[] { ann, bob });
		TextView name = (TextView) a.findViewById(R.id.TextView_Name);
		assertEquals("2 contacts selected", name.getText().toString());
		GridView g = (GridView) a.findViewById(R.id.GridView_Multi);
		// Five CApps for several contacts; position 2 is not exercised here.
		assertEquals(5, g.getCount());
		tap(g, 0);
		Intent sms = next(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:111;333;", sms.getDataString());
		tap(g, 1);
		assertEquals("111<Ann>;333<Bob>;", next(a).getStringExtra("sms_body"));
		tap(g, 3);
		press(0);
		assertEquals("111<Ann>;333<Bob>;", clip());

		// The contacts dialog narrows the set to the ticked ones; none ticked is refused.
		click(a, R.id.Button_ViewContacts);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
		assertEquals(2, list.getCount());
		// Unticking Ann leaves only Bob, so the label reads 1 and SMS goes to 333 alone.
		tap(list, 0);
		press(R.id.positiveButton);
		assertEquals("1 contacts selected", name.getText().toString());
		tap(g, 0);
		assertEquals("sms:333;", next(a).getDataString());
		click(a, R.id.Button_ViewContacts);
		// Unticking Bob as well would leave none: an alert refuses it and the set stays at one
		// contact.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items), 1);
		press(R.id.positiveButton);
		assertEquals(a.getString(R.string.non_selected), press(0));
		assertEquals("1 contacts selected", name.getText().toString());
	}

	@Test
	public void numberSpinnerSetsPrimaryDeletesAndAdds() {
		long ann = contact("Ann", "111", "222");
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_SINGLE, "id", ann);
		Spinner s = (Spinner) a.findViewById(R.id.Spinner_Numbers);
		// Two numbers plus the last row, which adds a number.
		assertEquals(3, s.getCount());

		// Set primary on 222, after its confirmation.
		s.getAdapter().getDropDownView(1, null, s).findViewById(R.id.ImageView_SetPrimary).performClick();
		idle();
		press(R.id.positiveButton);
		assertEquals("111 222*", numbers(ann));

		// Delete 111, after its confirmation; the spinner follows.
		s.getAdapter().getDropDownView(0, null, s).findViewById(R.id.ImageView_Del).performClick();
		idle();
		press(R.id.negativeButton);
		assertEquals("111 222*", numbers(ann));
		s.getAdapter().getDropDownView(0, null, s).findViewById(R.id.ImageView_Del).performClick();
		idle();
		press(R.id.positiveButton);
		assertEquals("222*", numbers(ann));
		// One number left plus the add row.
		assertEquals(2, s.getAdapter().getCount());

		// The last row adds a number: cancel steps off it, an empty number is refused.
		s.setSelection(s.getCount() - 1);
		idle();
		// Cancelling the add dialog moves the selection back to position 0.
		press(R.id.negativeButton);
		assertEquals(0, s.getSelectedItemPosition());
		s.setSelection(s.getCount() - 1);
		idle();
		press(R.id.positiveButton);
		assertEquals(a.getString(R.string.no_number), press(0));
		assertEquals("222*", numbers(ann));
		// A Spinner reports only changes of selection, so it steps to 0 first to make choosing the
		// last row open the add dialog again.
		s.setSelection(0);
		idle();
		s.setSelection(s.getCount() - 1);
		idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText_Number)).setText("444");
		press(R.id.positiveButton);
		// The added 444 is not primary; 222 keeps its mark.
		assertEquals("222* 444", numbers(ann));
		assertEquals(3, s.getAdapter().getCount());
	}

	@Test
	public void pluginsListedRunAndDeleted() throws IOException {
		long ann = contact("Ann", "111");
		File hello = plugin("hello.gcp", "GroupContactPlugin", false);
		// A multiple-contact plug-in, which the single-contact grid does not list.
		plugin("group.gcp", "GroupContactPlugin", true);
		File bad = plugin("bad.gcp", "NotAPlugin", false);
		File other = plugin("notes.txt", "GroupContactPlugin", false);
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_SINGLE, "id", ann);
		click(a, R.id.Button_Plugin);

		// The file with a wrong header is reported and removed; only .gcp files count, and the
		// multiple-contact plug-in is not listed for one contact.
		String report = press(R.id.positiveButton);
		assertTrue(report, report.startsWith(a.getString(R.string.incorrect_format)) && report.contains("bad.gcp"));
		assertFalse(report.contains("notes"));
		assertFalse(bad.exists());
		assertTrue(other.exists());
		GridView g = (GridView) a.findViewById(R.id.GridView);
		// Two rows: hello.gcp at position 0, and a row at position 1 that answers with the
		// plugin_support message.
		assertEquals(2, g.getCount());
		assertEquals("hello.gcp title", g.getAdapter().getItem(0));

		tap(g, 0);
		press(R.id.positiveButton);
		Intent run = next(a);
		assertEquals("com.example.hello.Main", run.getComponent().getClassName());
		// The plug-in gets a count and one Bundle per contact, keyed "contact:0", "contact:1" and
		// so on, each with name, number and id.
		assertEquals(1, run.getIntExtra("count", 0));
		assertEquals("Ann", run.getBundleExtra("contact:0").getString("name"));
		assertEquals("111", run.getBundleExtra("contact:0").getString("number"));
		assertEquals(ann, run.getBundleExtra("contact:0").getLong("id"));

		tap(g, 1);
		assertEquals(a.getString(R.string.plugin_support), press(R.id.positiveButton));

		// Deleting asks first: cancel keeps the file.
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		idle();
		press(R.id.negativeButton);
		assertTrue(hello.exists());
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		idle();
		press(R.id.positiveButton);
		assertFalse(hello.exists());
		assertEquals(1, g.getCount());
	}

	@Test
	public void multiplePluginGetsEveryContactAndIsDeleted() throws IOException {
		long ann = contact("Ann", "111"), bob = contact("Bob", "333");
		plugin("group.gcp", "GroupContactPlugin", true);
		plugin("hello.gcp", "GroupContactPlugin", false);
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_MULTIPLE, "ids", new long[] { ann, bob });
		click(a, R.id.Button_Plugin);
		GridView g = (GridView) a.findViewById(R.id.GridView_Multi);
		// Three rows for two contacts; deleting row 0 leaves two.
		assertEquals(3, g.getCount());
		tap(g, 0);
		press(R.id.positiveButton);
		Intent run = next(a);
		assertEquals(2, run.getIntExtra("count", 0));
		assertEquals("Bob", run.getBundleExtra("contact:1").getString("name"));
		assertEquals("333", run.getBundleExtra("contact:1").getString("number"));

		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		idle();
		press(R.id.positiveButton);
		assertEquals(2, g.getCount());
	}

	@Test
	public void advancedStaysBehindProNotice() {
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_SINGLE, "id", contact("Ann", "111"));
		click(a, R.id.Button_Advance);
		// The lite-version notice appears first, yet declining it still shows the four advanced
		// items.
		assertEquals(a.getString(R.string.alert_msg_lite_version), press(R.id.negativeButton));
		GridView g = (GridView) a.findViewById(R.id.GridView);
		assertEquals(4, g.getCount());
		for (int i = 0; i < 4; i++) {
			tap(g, i);
			// Each advanced item shows the lite notice, then a coming-soon alert, and starts no
			// activity.
			assertEquals(a.getString(R.string.alert_msg_lite_version), press(R.id.positiveButton));
			assertEquals(a.getString(R.string.coming_soon), press(R.id.positiveButton));
			assertNull(next(a));
		}
		// The common tab brings the common CApps back.
		click(a, R.id.Button_Common);
		assertEquals(6, g.getCount());
	}

	@Test
	public void badStartsAndMissingNumberOrCard() {
		// An unknown action, and each known action without its expected extra; every case finishes
		// with RESULT_CANCELED.
		for (Object[] bad : new Object[][] { { "other", "id", 1L }, { ContactMoreActivity.ACTION_SINGLE, "x", null },
				{ ContactMoreActivity.ACTION_MULTIPLE, "x", null } }) {
			ContactMoreActivity a = open((String) bad[0], (String) bad[1], bad[2]);
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		}

		// No number: call and SMS only alert; the spinner offers the empty row and "new number".
		ContactMoreActivity a = open(ContactMoreActivity.ACTION_SINGLE, "id", contact("Eve"));
		// Eve has no number, so the spinner holds an empty row and the add row.
		assertEquals(2, ((Spinner) a.findViewById(R.id.Spinner_Numbers)).getCount());
		GridView g = (GridView) a.findViewById(R.id.GridView);
		tap(g, 0);
		assertEquals(a.getString(R.string.no_number), press(0));
		tap(g, 1);
		assertEquals(a.getString(R.string.no_number), press(0));
		assertNull(next(a));

		// No card: plug-ins report it and list only the info row.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, R.id.Button_Plugin);
		assertEquals(a.getString(R.string.insert_sdcard), press(0));
		// With no card, only one row is listed after the alert.
		assertEquals(1, g.getCount());

		// The back key leaves with no result, unlike the Back button.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
