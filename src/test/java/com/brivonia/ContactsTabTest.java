/*
 * Robolectric tests of the contacts tab as launched from MainTabActivity. They cover opening,
 * flinging between, switching and closing groups, search and sort within a group, and loading
 * photos where the grids stop. They also cover the contact menu's call, SMS, edit, more, pin,
 * number and remove actions. Each test seeds contacts and groups through the base case, launches,
 * and checks page, title, cells, started intents and stored data.
 */
package com.brivonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Spinner;

import com.brivonia.contact.GCGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 5 of the contacts tab, from MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest extends ContactsTabCase {

	@Test
	public void openFlingSwitchAndCloseAGroup() {
		long family = group("Family"), work = group("Work");
		contact("Ann", "1", family);
		contact("Ben", "2", family);
		contact("Dan", "4", work);
		contact("Finn", "6");
		launch();
		// Opening Family shows page 1, with a title of name and member count.
		open("Family", 2);
		assertEquals(1, page());
		assertEquals("Family (2)", title());
		assertEquals("Ann,Ben,", cells(groupGrid()));

		// A swipe of 50 px does not change group; one of 280 px moves on to Non-grouped.
		swipe(300, 250);
		assertEquals("a short swipe stays", "Family (2)", title());
		swipe(300, 20);
		until(() -> cells(groupGrid()).equals("Finn,"));
		assertEquals("Non-grouped (1)", title());

		tab.findViewById(R.id.ImageView_GroupIcon).performClick();
		Gallery switcher = (Gallery) ui.mPopupGroupSwitcher.getContentView().findViewById(R.id.Gallery_GroupSwitcher);
		idle();
		// The switcher is a Gallery, so position 2 (Work) is clicked through the child at 2 minus
		// the first visible position; state then reads 2.
		switcher.performItemClick(switcher.getChildAt(2 - switcher.getFirstVisiblePosition()), 2, 0);
		until(() -> cells(groupGrid()).equals("Dan,"));
		assertEquals("Work (1)", title());
		assertEquals(2, ui.mState.GetState());

		tab.findViewById(R.id.Button_Close).performClick();
		assertEquals(0, page());
		assertEquals("Group Contact", title());

		open("Family", 2);
		// Back with a group open returns to page 0 without finishing; a second back finishes the
		// activity.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, page());
		assertTrue(!tab.isFinishing());
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void searchAndSortWithinAGroup() {
		long family = group("Family");
		contact("Ann Lee", "1", family);
		contact("Cara Moss", "3", family);
		contact("Ben Lee", "2", family);
		launch();
		open("Family", 3);
		EditText search = (EditText) tab.findViewById(R.id.EditText_SearchContactInGroup);
		tab.findViewById(R.id.Button_Search).performClick();
		assertEquals(View.VISIBLE, search.getVisibility());
		// The filter ignores case: "lee" matches "Ann Lee" and "Ben Lee"; clearing it brings back
		// all three.
		search.setText("lee");
		assertEquals("Ann Lee,Ben Lee,", cells(groupGrid()));
		search.setText("");
		assertEquals(3, groupGrid().getAdapter().getCount());

		((Spinner) tab.findViewById(R.id.Spinner_SortInGroup)).setSelection(AppConfig.SORT_BY_NAME_ZA);
		until(() -> cells(groupGrid()).equals("Cara Moss,Ben Lee,Ann Lee,"));
		assertEquals(AppConfig.SORT_BY_NAME_ZA, AppConfig.GetSortMethod(app));
	}

	@Test
	public void photosAndIconsLoadWhereTheGridsComeToRest() {
		// Sixteen groups with an icon and three members with a photo each; "All" has all 48.
		long all = group("All");
		for (int g = 0; g < 16; g++) {
			long id = group(String.format("G%02d", g));
			cm.UpdateGCGroupInfo(app, new GCGroupInfo(id), png());
			for (int m = 0; m < 3; m++)
				cm.InsertContactPhoto(app, contact(String.format("M%02d%d", g, m), "5", id, all), png());
		}
		launch();
		GridView grid = globalGrid();
		until(() -> photosShown(grid));
		// A fast upward drag from near the bottom flings the grid, and the photos must show where
		// it stops.
		drag(grid, grid.getHeight() - 10, -5000);
		until(() -> photosShown(grid));
		// A reload at the bottom starts the lists of cells to load afresh, so going back up records
		// the cells from the bottom up; those where the grid stops load all the same.
		ui.GetGroupViewAdapter().AddGroupToReload(all);
		ui.mContactHandler.ReloadGroups(false);
		until(() -> loaded());
		drag(grid, 10, 1000);
		until(() -> photosShown(grid));

		// The same in the open group, whose members reload at the bottom.
		open("All", 48);
		GridView members = groupGrid();
		until(() -> photosShown(members));
		drag(members, members.getHeight() - 10, -5000);
		until(() -> photosShown(members));
		ui.mContactHandler.ReloadGroups(false);
		idle();
		// The open group is reloaded at the bottom, then dragged back up; the cells where it stops
		// must still get their photos.
		drag(members, 10, 600);
		until(() -> photosShown(members));
		// After a scroll, a search shows members not yet loaded; they load without another scroll.
		tab.findViewById(R.id.Button_Search).performClick();
		((EditText) tab.findViewById(R.id.EditText_SearchContactInGroup)).setText("M04");
		until(() -> photosShown(members));
	}

	@Test
	public void contactMenuCallsTextsEditsAndOpensMore() {
		long family = group("Family");
		long ann = contact("Ann Lee", "555-1", family);
		launch();
		tap(globalGrid(), "Ann Lee");
		menu().findViewById(R.id.Call_Button).performClick();
		Intent call = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-1", call.getDataString());
		menu().findViewById(R.id.SMS_Button).performClick();
		Intent sms = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The contact menu's SMS uses smsto: with the number, where a multi-select text uses sms:.
		assertEquals("smsto:555-1", sms.getDataString());
		menu().findViewById(R.id.More_Button).performClick();
		Intent more = shadowOf(tab).getNextStartedActivity();
		assertEquals(ContactMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(ContactMoreActivity.ACTION_SINGLE, more.getAction());
		assertEquals(ann, more.getLongExtra("id", 0));

		tap(globalGrid(), "Ann Lee");
		menu().findViewById(R.id.Edit_Button).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(GCUtils.INTENT_EDIT_CONTACT, edit.requestCode);
		assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
		// Edit hands the raw contact URI to the system editor under INTENT_EDIT_CONTACT.
		assertEquals(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ann), edit.intent.getData());
		// The system editor renames her, and the tab shows it when the editor returns.
		ContentValues name = new ContentValues();
		name.put(StructuredName.DISPLAY_NAME, "Ann Moss");
		// The update stands in for the system editor's rename, made before the result comes back.
		app.getContentResolver().update(Data.CONTENT_URI, name, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] {String.valueOf(ann), StructuredName.CONTENT_ITEM_TYPE});
		shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_OK, null);
		until(() -> cells(globalGrid()).startsWith("Ann Moss,Family(1)|"));
	}

	@Test
	public void contactMenuPinsUnpinsAddsANumberAndRemovesFromTheGroup() {
		long family = group("Family");
		long ann = contact("Ann Lee", "555-1", family);
		long ben = contact("Ben Lee", "555-2", family);
		launch();
		tap(globalGrid(), "Ben Lee");
		menu().findViewById(R.id.Pin_Button).performClick();
		ok();
		// Confirmed, then row 2 pins Ben with image 2, and the cells mark him "Ben Lee*" ahead of
		// Ann.
		pick(2);
		until(() -> cells(globalGrid()).startsWith("Ben Lee*,Ann Lee,Family(2)|"));
		assertEquals(2, cm.GetPinnedImage(app, family, ben));
		tap(globalGrid(), "Ben Lee");
		// A pinned contact's menu labels the pin button unpin; using it clears the group's pinned
		// list.
		assertEquals(app.getString(R.string.unpin), ((TextView) menu().findViewById(R.id.Text_Pin)).getText().toString());
		menu().findViewById(R.id.Pin_Button).performClick();
		ok();
		until(() -> cells(globalGrid()).startsWith("Ann Lee,Ben Lee,Family(2)|"));
		assertTrue(cm.GetPinnedContactIds(app, family).isEmpty());

		tap(globalGrid(), "Ann Lee");
		((Spinner) menu().findViewById(R.id.Spinner_Numbers)).setSelection(1);
		until(() -> dialog() != null && dialog().findViewById(R.id.EditText_Number) != null);
		((EditText) dialog().findViewById(R.id.EditText_Number)).setText("555-9");
		ok();
		assertEquals(2, cm.GetContactPhoneInfo(app, ann).length);
		assertEquals("555-9", cm.GetContactPhoneInfo(app, ann)[1].Number);
		// The buttons dial the spinner's row, the new number too; the "new number" row has none.
		Spinner numbers = (Spinner) menu().findViewById(R.id.Spinner_Numbers);
		// After the add, row 1 holds 555-9 and Call dials it; row 2 is now the new-number row, and
		// confirming it leaves SMS with no number.
		numbers.setSelection(1);
		menu().findViewById(R.id.Call_Button).performClick();
		assertEquals("tel:555-9", shadowOf(tab).getNextStartedActivity().getDataString());
		numbers.setSelection(2);
		until(() -> dialog().isShowing() && dialog().findViewById(R.id.EditText_Number) != null);
		ok();
		menu().findViewById(R.id.SMS_Button).performClick();
		assertEquals(app.getString(R.string.no_number), message());

		menu().findViewById(R.id.Delete_Button).performClick();
		// Row 0 removes Ann from Family only, so she shows under Non-grouped with no memberships.
		pick(0);
		ok();
		until(() -> cells(globalGrid()).startsWith("Ben Lee,Family(1)|Ann Lee,Non-grouped(1)|"));
		assertTrue(cm.GetAllMemberShips(app, ann).isEmpty());
		// The manager tells of a failure through the tab's handler.
		cm.UnpinContact(tab, ann, family);
		// The toast comes through the tab's handler, so it appears only after idle() runs the
		// posted message.
		idle();
		assertEquals("Unpinned failed", ShadowToast.getTextOfLatestToast());
	}
}
