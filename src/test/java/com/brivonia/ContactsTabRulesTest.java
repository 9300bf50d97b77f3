/*
 * Robolectric tests of the refusals and error paths of the contacts tab. They cover contacts with
 * no number, SIM and non-grouped contacts, the group editor's result, and the back key. Each test
 * seeds the provider or cm, launches the tab, and checks messages, grid cells and stored data.
 */
package com.brivonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rules and error paths that jobs 3 to 5 rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabRulesTest extends ContactsTabCase {
	/**
	 * The SIM provider URI, used to insert and count SIM entries directly through the content
	 * resolver.
	 */
	static final Uri SIM = Uri.parse("content://icc/adn");

	@Test
	public void aContactWithoutANumberIsNeitherCalledNorGivenAnEmptyNumber() {
		long family = group("Family");
		long nell = contact("Nell", "555-5", family);
		// Nell's only number is removed before launch, so her menu has nothing to dial.
		cm.DeletePhone(app, nell, "555-5");
		launch();
		tap(globalGrid(), "Nell");
		menu().findViewById(R.id.Call_Button).performClick();
		assertEquals(app.getString(R.string.no_number), message());
		// SMS with no number starts no activity at all.
		menu().findViewById(R.id.SMS_Button).performClick();
		assertNull(shadowOf(tab).getNextStartedActivity());
		((Spinner) menu().findViewById(R.id.Spinner_Numbers)).setSelection(1);
		until(() -> dialog().findViewById(R.id.EditText_Number) != null);
		// Confirming the new-number dialog with the field left empty gives no_number, and no phone
		// row is stored.
		ok();
		assertEquals(app.getString(R.string.no_number), message());
		assertEquals(0, cm.GetContactPhoneInfo(app, nell).length);
	}

	@Test
	public void simAndNonGroupedContactsAreOnlyDeletedAndSimOnesNotPinned() {
		ContentValues gil = new ContentValues();
		gil.put("tag", "Gil");
		gil.put("number", "555-7");
		// Inserts the SIM entry with tag and number columns, bypassing cm.
		app.getContentResolver().insert(SIM, gil);
		long finn = contact("Finn", "555-6");
		AppConfig.SetShowSIMGroup(app, true);
		launch();
		tap(globalGrid(), "Gil");
		menu().findViewById(R.id.Pin_Button).performClick();
		ok();
		// Pinning a SIM entry is refused with cannot_pin_sim.
		until(() -> message().equals(app.getString(R.string.cannot_pin_sim)));
		menu().findViewById(R.id.Delete_Button).performClick();
		ok();
		until(() -> cells(globalGrid()).startsWith("Finn,Non-grouped(1)|SIM card(0)|"));
		// After Delete, the SIM provider query returns no rows.
		try (Cursor c = app.getContentResolver().query(SIM, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}

		tap(globalGrid(), "Finn");
		menu().findViewById(R.id.Edit_Button).performClick();
		// Edit on a non-grouped contact uses request code INTENT_EDIT_CONTACT_NONGROUP.
		assertEquals(GCUtils.INTENT_EDIT_CONTACT_NONGROUP, shadowOf(tab).getNextStartedActivityForResult().requestCode);
		tap(globalGrid(), "Finn");
		menu().findViewById(R.id.Delete_Button).performClick();
		ok();
		until(() -> cells(globalGrid()).startsWith("Non-grouped(0)|"));
		// Deleting a non-grouped contact removes the contact itself.
		assertNull(cm.GetContactInfo(app, finn));
	}

	@Test
	public void theGroupEditorsAnswerRenamesTheGroupAndAMissingIdIsReported() {
		long family = group("Family");
		contact("Ann", "555-1", family);
		launch();
		open("Family", 1);
		tab.findViewById(R.id.Button_Setting).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(GCUtils.INTENT_EDIT_GROUP, edit.requestCode);
		assertEquals(GroupEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(family, edit.intent.getLongExtra("group_id", 0));
		// The rename is made in cm before answering, standing for the editor's change; the reply
		// with the id reloads the grid to show Kin.
		cm.UpdateGroup(app, family, "Kin");
		shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("group_id", family));
		until(() -> cells(globalGrid()).startsWith("Ann,Kin(1)|"));
		// A reply without group_id is reported as an error naming -1.
		shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		until(() -> message().equals("Error: return groupId is -1"));
	}

	@Test
	public void backClosesWhatIsOpenBeforeTheTabAndFlingsWrapAround() {
		long family = group("Family"), work = group("Work");
		contact("Ann", "555-1", family);
		contact("Dan", "555-4", work);
		launch();
		tap(globalGrid(), "Ann");
		// Back first closes the open popup and returns the state to 0, without leaving the tab.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ui.mPopupWindow.isShowing());
		assertEquals(0, ui.mState.GetState());

		open("Family", 1);
		swipe(20, 300);
		until(() -> cells(groupGrid()).equals("Dan,"));
		assertEquals("Work (1)", title());
		tab.findViewById(R.id.ImageView_GroupIcon).performClick();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back closes the group switcher but stays on page 1; only the next back returns to page
		// 0, and the tab does not finish.
		assertFalse(ui.mPopupGroupSwitcher.isShowing());
		assertEquals(1, page());
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, page());
		assertFalse(tab.isFinishing());
	}
}
