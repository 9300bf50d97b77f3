/*
 * Robolectric tests drive the contacts tab through its real views to create contacts and groups,
 * select several contacts, and drag and drop them. The helpers click buttons in the current
 * dialog, find grid cells by name or id within a group, long-press them, and feed touch events to
 * the tab's root, where the drag layer sees them. Each test builds contacts and groups through the
 * base case, calls launch(), acts through the UI, and checks the result twice: on screen as the
 * grid's cells string, and in the contact manager cm. Nearly every action ends with idle(), so
 * work posted to the main looper has run before the next step. Reloads that finish later are
 * awaited with until().
 */
package com.brivonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.adapter.ContactItem;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.CacheRawContactInfo_Sdk5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import view.GroupView;
import view.RotateFrameLayout;

/** Jobs 6, 7 and 8 of the contacts tab: new contact or group, multi-select, drag and drop. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabEditTest extends ContactsTabCase {

	/**
	 * Clicks the view with this id under v, then drains the main looper so whatever the click
	 * posted has run before the caller asserts.
	 */
	void click(View v, int id) {
		v.findViewById(id).performClick();
		idle();
	}

	void press(int button) {
		// Looks the button up from the dialog window's decor view, so a button anywhere in the
		// window is found, not only one in its content.
		click(dialog().getWindow().getDecorView(), button);
	}

	/**
	 * An empty name or number is typed as given; the tests rely on this to reach the dialog's
	 * refusal messages.
	 */
	void fill(String name, String number) {
		((EditText) dialog().findViewById(R.id.EditText_Name)).setText(name);
		((EditText) dialog().findViewById(R.id.EditText_Number)).setText(number);
		press(R.id.positiveButton);
	}

	/** The name dialog of a new group: its body is a bare EditText. */
	void name(String group) {
		((EditText) ((ViewGroup) dialog().findViewById(R.id.content)).getChildAt(0)).setText(group);
		press(R.id.positiveButton);
	}

	/** The cell whose name (or id) is what, in the group named so (any group if null). */
	int at(GridView grid, String what, String group) {
		// Walks every adapter position, not just the visible children, so a cell that is scrolled
		// off screen is still found; the first match wins.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ContactItem c = (ContactItem) grid.getAdapter().getItem(i);
			// Matching on the id as a string lets tests pass "-1" with a group name to reach that
			// group's empty slot cell.
			if ((what.equals(c.GetName()) || what.equals(String.valueOf(c.GetId())))
					&& (group == null || group.equals(c.GetGroupInfo().Name)))
				return i;
		}
		// The failure lists every cell of the grid, so a missing name shows what was there
		// instead.
		throw new AssertionError(what + " not in " + cells(grid));
	}

	View cell(GridView grid, int i) {
		// setSelection scrolls position i into view, and idle() lets the layout happen before the
		// child is read.
		grid.setSelection(i);
		idle();
		// A grid holds child views only for what is shown, so the child index is i minus the first
		// visible position: with first visible 6, position 9 is child 3.
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	void tapAt(GridView grid, int i) {
		// Goes through performItemClick with the real cell view and adapter id, so the grid's own
		// item-click listener runs just as it does for a tap.
		grid.performItemClick(cell(grid, i), i, grid.getAdapter().getItemId(i));
		idle();
	}

	void pressLong(GridView grid, int i) {
		// Calls the long-click listener directly with the cell view, instead of holding a
		// simulated touch down long enough.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, i), i, grid.getAdapter().getItemId(i));
		idle();
	}

	/** Long-presses a cell of the group grid, waits out its zoom, and drops it on what in group. */
	void drag(String name, String from, String what, String group) {
		// The default drag ends with an ordinary release.
		drag(name, from, what, group, MotionEvent.ACTION_UP);
	}

	/** The same drag, ended by last: an up, or a cancel where a parent takes the gesture. */
	void drag(String name, String from, String what, String group, int last) {
		GridView grid = globalGrid();
		pressLong(grid, at(grid, name, from));
		// One second of looper time lets the long-press zoom finish; only after that is
		// DragDropManager.IsDrag expected to be set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(DragDropManager.IsDrag);
		Rect r = new Rect();
		// The drop point comes from the global visible rect of the target cell's Slot_Image, so it
		// lands on the image whatever the cell's padding.
		cell(grid, at(grid, what, group)).findViewById(R.id.Slot_Image).getGlobalVisibleRect(r);
		// The drag layer reports the finger 50 px lower, where the dragged photo shows.
		for (int action : new int[] {MotionEvent.ACTION_MOVE, last})
			finger(action, r.centerX(), r.centerY() - 50);
	}

	/** The finger on the tab, whose root hands it to the drag layer while a drag runs. */
	void finger(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Sending the event to FrameLayout_Root rather than to a cell lets the root decide where
		// it goes, as it does for a real finger while a drag runs; down time and event time are
		// both now, with no meta state.
		tab.findViewById(R.id.FrameLayout_Root).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	void button(int id) {
		tab.findViewById(id).performClick();
		idle();
	}

	void menu(String name, int button) {
		// Tapping the contact opens its popup, ui.mPopupWindow, and the button is looked up in
		// that popup's content.
		tap(globalGrid(), name);
		click(ui.mPopupWindow.getContentView(), button);
	}

	void tool(int button) {
		button(R.id.ImageButton_Extras);
		// Robolectric's latest popup window is the one ImageButton_Extras has just opened, so the
		// button is clicked in the extras popup.
		click(shadowOf(app).getLatestPopupWindow().getContentView(), button);
	}

	String members(long group) {
		StringBuilder s = new StringBuilder();
		// Each display name is followed by a comma, so an empty group gives "" and one member
		// gives "Ann,"; tests compare the whole string, so the order GetGroupMembers returns
		// matters.
		for (CacheContactInfo c : cm.GetGroupMembers(app, group))
			s.append(c.DisplayName).append(',');
		return s.toString();
	}

	String groups() {
		StringBuilder s = new StringBuilder();
		// Same comma format as members(), over every group LoadGroupsInfo returns for the tab.
		for (CacheGroupInfo g : cm.LoadGroupsInfo(tab))
			s.append(g.Name).append(',');
		return s.toString();
	}

	void account() {
		// Gives the account pickers a Google account to choose; the tests later check it as the
		// account name of new contacts and groups.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
	}

	Intent started() {
		// Pops the next started intent, so each call uses up one launch.
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void newContactFromAnEmptySlotJoinsTheGroup() {
		long family = group("Family");
		contact("Ann", "555-1", family);
		launch();
		// The "-1" cell of Family is the group's empty slot; tapping it offers to create a contact
		// that joins Family.
		tapAt(globalGrid(), at(globalGrid(), "-1", "Family"));
		assertEquals("Create a contact for Family?", message());
		press(R.id.positiveButton);
		fill("Dora", "555-4");
		// The grid reloads later, so the test waits until Dora shows after Ann and the count reads
		// two.
		until(() -> cells(globalGrid()).startsWith("Ann,Dora,Family(2)|"));
		assertEquals("Ann,Dora,", members(family));
	}

	@Test
	public void newContactNeedsNameAndNumberAndGoesWhereTheGroupSays() {
		// Showing the SIM group and adding an account lets one test cover all three places a new
		// contact can go.
		AppConfig.SetShowSIMGroup(app, true);
		account();
		long family = group("Family");
		contact("Ann", "555-1", family);
		launch();
		open("Family", 1);
		// Button_NewContact of the open group: the quick dialog refuses an empty name.
		button(R.id.Button_NewContact);
		press(R.id.positiveButton);
		// An empty name with a number is refused with nn_cannot_empty, and Family keeps only Ann.
		fill("", "555-5");
		assertEquals(app.getString(R.string.nn_cannot_empty), message());
		assertEquals("Ann,", members(family));
		button(R.id.Button_NewContact);
		press(R.id.positiveButton);
		fill("Eve", "555-5");
		until(() -> groupGrid().getAdapter().getCount() == 2);
		assertEquals("Ann,Eve,", members(family));
		button(R.id.Button_Close);

		// The SIM group's slot: the SIM dialog writes a SIM entry.
		tapAt(globalGrid(), at(globalGrid(), "-1", "SIM card"));
		press(R.id.positiveButton);
		fill("Gil", "555-7");
		// The SIM list is read straight after fill(), without until(), so the SIM entry already
		// exists once the dialog's work has idled.
		CacheContactInfo[] sim = cm.GetSIMMembers(app);
		assertEquals(1, sim.length);
		assertEquals("Gil", sim[0].DisplayName);
		assertEquals("555-7", sim[0].GetNumber(app));

		// The non-grouped slot: an account first, then the quick dialog; no group.
		tapAt(globalGrid(), at(globalGrid(), "-1", "Non-grouped"));
		press(R.id.positiveButton);
		// Non-grouped asks for an account before the quick dialog; row 1 is the account added
		// above.
		pick(1);
		fill("Finn", "555-6");
		CacheContactInfo[] none = cm.GetNonGroupMembers(app);
		assertEquals(1, none.length);
		assertEquals("Finn", none[0].DisplayName);
		// The cast exposes AccountName, showing that the raw contact was created under the chosen
		// account.
		assertEquals("ann@example.com", ((CacheRawContactInfo_Sdk5) cm.GetContactInfo(app, none[0].Id)).AccountName);
		until(() -> cells(globalGrid()).contains("Finn,Non-grouped(1)|Gil,SIM card(1)|"));
	}

	@Test
	public void newGroupTakesAnAccountAndANameThenOpensGroupEdit() {
		account();
		launch();
		tap(globalGrid(), "New group");
		pick(1);
		// An empty group name is refused, and groups() still lists only the SIM card group, so
		// nothing was created.
		name("");
		assertEquals(app.getString(R.string.plz_enter_group_name), message());
		assertEquals("SIM card,", groups());
		tap(globalGrid(), "New group");
		pick(1);
		name("Trip");
		// A valid name creates the group at once and starts GroupEditActivity for result, with
		// ACTION_EDIT and the new group's id as group_id.
		Intent edit = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(GroupEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		long trip = edit.getLongExtra("group_id", -1);
		assertEquals("Trip", cm.GetGroupInfo(app, trip).Name);
		assertEquals("ann@example.com", cm.GetGroupInfo(app, trip).GetAccountName());
		// Answering RESULT_OK with the group id reloads the grid, where Trip shows with zero
		// members between Non-grouped and New group.
		shadowOf(tab).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("group_id", trip));
		until(() -> cells(globalGrid()).equals("Non-grouped(0)|Trip(0)|New group,"));
		// Left with Cancel, the new group still shows once the tab is back.
		tap(globalGrid(), "New group");
		pick(1);
		name("Quiz");
		shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Cancel itself triggers no reload here; pausing and resuming the activity brings the tab
		// back, and after that Quiz must be among the cells.
		controller.pause().resume();
		until(() -> cells(globalGrid()).contains("Quiz(0)|"));
	}

	@Test
	public void deleteButtonEmptiesOrDeletesAGroup() {
		long family = group("Family"), work = group("Work");
		contact("Ann", "555-1", family);
		contact("Ben", "555-2", family, work);
		launch();
		open("Family", 2);
		button(R.id.Button_Delete);
		// Row 0 empties the group: Ann, who was only in Family, falls to Non-grouped, Ben stays in
		// Work, and Family stays with zero members.
		pick(0);
		press(R.id.positiveButton);
		until(() -> cells(globalGrid()).startsWith("Family(0)|Ann,Non-grouped(1)|Ben,Work(1)|"));
		assertEquals("", members(family));

		button(R.id.Button_Close);
		open("Work", 1);
		button(R.id.Button_Delete);
		// Row 1 deletes the group itself after a confirmation naming it; Ben, now in no group,
		// joins Ann under Non-grouped, and Work is gone from groups().
		pick(1);
		assertEquals("Delete the group Work?", message());
		press(R.id.positiveButton);
		until(() -> cells(globalGrid()).equals("Family(0)|Ann,Ben,Non-grouped(2)|New group,"));
		assertEquals("Family,SIM card,", groups());

		// Emptying the non-grouped list deletes its contacts.
		open("Non-grouped", 2);
		button(R.id.Button_Delete);
		// Non-grouped offers no choice of row: Delete goes straight to the confirmation and
		// removes the contacts themselves.
		press(R.id.positiveButton);
		until(() -> cm.GetNonGroupMembers(app).length == 0);
	}

	@Test
	public void simEntryIsEditedInPlaceAndTakesNoPinOrNumber() {
		AppConfig.SetShowSIMGroup(app, true);
		cm.CreateNewContactInSIM(app, "Gil", new String[] {"555-7"});
		launch();
		// Edit on a SIM entry opens the quick dialog filled with the current name, not the system
		// editor.
		menu("Gil", R.id.Edit_Button);
		assertEquals("Gil", ((EditText) dialog().findViewById(R.id.EditText_Name)).getText().toString());
		fill("Gil Lee", "555-8");
		CacheContactInfo[] sim = cm.GetSIMMembers(app);
		// Still exactly one SIM entry after the edit, so the entry was rewritten in place rather
		// than added again.
		assertEquals(1, sim.length);
		assertEquals("Gil Lee", sim[0].DisplayName);
		assertEquals("555-8", sim[0].GetNumber(app));

		until(() -> cells(globalGrid()).contains("Gil Lee,SIM card(1)|"));
		menu("Gil Lee", R.id.Pin_Button);
		press(R.id.positiveButton);
		assertEquals(app.getString(R.string.cannot_pin_sim), message());
		// Nothing was pinned under -3 after the refused pin.
		assertEquals(0, cm.GetPinnedContactIds(app, -3).size());

		// A result for request code 10 carrying a SIM entry URI is refused with
		// cannot_add_sim_number.
		tab.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://icc/adn/1")));
		idle();
		assertEquals(app.getString(R.string.cannot_add_sim_number), message());
	}

	@Test
	public void multiSelectDeletesTheSelectedContacts() {
		long family = group("Family");
		long ann = contact("Ann", "555-1", family);
		contact("Ben", "555-2", family);
		contact("Cara", "555-3", family);
		launch();
		// Multi_Button in Ann's menu turns multi-select on with Ann already chosen; the next tap
		// adds Ben.
		menu("Ann", R.id.Multi_Button);
		tap(globalGrid(), "Ben");
		tool(R.id.Button_Delete);
		pick(1);
		// Row 1 of the delete choice, once confirmed, deletes the contacts outright, so Ann's
		// contact info becomes null and only Cara is left in Family.
		press(R.id.positiveButton);
		until(() -> cells(globalGrid()).startsWith("Cara,Family(1)|"));
		assertEquals("Cara,", members(family));
		assertEquals(null, cm.GetContactInfo(app, ann));
		// Multi-select mode has ended once the delete is done.
		assertTrue(!MainActivityUI.IsMultiSelectMode);
	}

	@Test
	public void aSelectedGroupGoesToMoreOrAnSmsAndASelectionLeavesItsGroup() {
		long family = group("Family"), work = group("Work");
		long ann = contact("Ann", "555-1", family);
		long ben = contact("Ben", "555-2", family, work);
		launch();
		GridView grid = globalGrid();
		// Long-pressing a group cell and picking row 2 selects all of its members, here Ann and
		// Ben.
		pressLong(grid, at(grid, "Family", null));
		pick(2);
		until(() -> ui.mSelectedContacts.size() == 2);
		tool(R.id.Button_More);
		Intent more = started();
		assertEquals(ContactMoreActivity.ACTION_MULTIPLE, more.getAction());
		// More starts ContactMoreActivity with ACTION_MULTIPLE and the selected ids in the order
		// Ann, Ben.
		assertArrayEquals(new long[] {ann, ben}, more.getLongArrayExtra("ids"));

		// SMS to all: only the contacts left checked get it.
		pressLong(grid, at(grid, "Family", null));
		pick(2);
		until(() -> ui.mSelectedContacts.size() == 2);
		tool(R.id.Button_SMS);
		// Row 0 is unchecked in the SMS list, which leaves only Ben checked.
		pick(0);
		press(R.id.positiveButton);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The sms URI lists each number followed by a semicolon, here only Ben's.
		assertEquals("sms:555-2;", sms.getDataString());

		// Ben selected in Work leaves Work only.
		tapAt(grid, at(grid, "Ben", "Work"));
		// Ben's cell in Work opens his menu, so the selection he joins belongs to Work.
		click(ui.mPopupWindow.getContentView(), R.id.Multi_Button);
		tool(R.id.Button_Delete);
		pick(0);
		press(R.id.positiveButton);
		// Row 0 removes the selection from the group it was picked in, so Ben leaves Work but both
		// stay in Family.
		until(() -> members(work).isEmpty());
		assertEquals("Ann,Ben,", members(family));
	}

	@Test
	public void dragCopiesAContactIntoAGroup() {
		long family = group("Family"), work = group("Work");
		contact("Ann", "555-1", family);
		contact("Ben", "555-2", work);
		launch();
		// The group is null because the name Work alone identifies its group cell.
		drag("Ann", "Family", "Work", null);
		assertEquals("Copy the contact into Work", ((TextView) ((ListView) dialog().findViewById(R.id.items))
				.getChildAt(0).findViewById(R.id.TextView_Desc)).getText().toString());
		// Row 0 copies, so Ann ends up in both Work and Family.
		pick(0);
		until(() -> cells(globalGrid()).contains("Ann,Ben,Work(2)|"));
		assertEquals("Ann,Ben,", members(work));
		assertEquals("Ann,", members(family));

		// A cancelled drag ends as a release does.
		drag("Ben", "Work", "Family", null, MotionEvent.ACTION_CANCEL);
		assertFalse(DragDropManager.IsDrag);
		assertFalse(ui.mDragDropManager.GetDragWindow().isShowing());
		assertEquals("Copy the contact into Family", ((TextView) ((ListView) dialog().findViewById(R.id.items))
				.getChildAt(0).findViewById(R.id.TextView_Desc)).getText().toString());
		// Dismissing this dialog lets the test below check that no new dialog opens.
		dialog().dismiss();
		// A drag let go where it started drops nowhere, not on the last drag's target.
		pressLong(globalGrid(), at(globalGrid(), "Ben", "Work"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog last = dialog();
		// Released at (0, 0) with no move since the long press: dialog() is still the old dialog,
		// and Work's members are unchanged.
		finger(MotionEvent.ACTION_UP, 0, 0);
		assertEquals(last, dialog());
		assertEquals("Ann,Ben,", members(work));
	}

	@Test
	public void aGroupDragShowsItsPhotoAndEndsOnRelease() {
		long family = group("Family");
		contact("Ann", "555-1", family);
		launch();
		DragDropManager drag = ui.mDragDropManager;
		// The group drag is started directly on the manager with the Family item and null as
		// second argument.
		drag.StartDragGroup((ContactItem) globalGrid().getAdapter().getItem(at(globalGrid(), "Family", null)), null);
		idle();
		assertTrue(drag.GetDragWindow().isShowing());
		// While dragging, the grid lists just the groups.
		assertTrue(cells(globalGrid()).startsWith("Family(1)|"));
		// Down, move and up at one point end the drag and hide its window.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			finger(action, 100, 100);
		assertFalse(DragDropManager.IsDrag);
		assertFalse(drag.GetDragWindow().isShowing());
	}

	@Test
	public void aDragHeldAtTheLowerEdgeKeepsScrolling() {
		// Turning off group-only display puts members in the grid, and twelve groups of one make
		// it tall enough to scroll.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AppConfig.FIELD_IF_SHOW_GROUP_ONLY, false).commit();
		for (int i = 0; i < 12; i++)
			contact("C" + i, "555-" + i, group("G" + i));
		launch();
		GridView grid = globalGrid();
		pressLong(grid, at(grid, "C0", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Rect r = new Rect();
		grid.getGlobalVisibleRect(r);
		String at = null;
		for (int i = 0; i < 2; i++) {
			// The finger stays 90 px above the grid's bottom, inside the lower edge zone that
			// scrolls during a drag.
			finger(MotionEvent.ACTION_MOVE, r.centerX(), r.bottom - 90);
			// Records first visible position and top of the first child, then lets 200 ms pass for
			// the scroll to run.
			at = grid.getFirstVisiblePosition() + ":" + grid.getChildAt(0).getTop();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		String now = grid.getFirstVisiblePosition() + ":" + grid.getChildAt(0).getTop();
		finger(MotionEvent.ACTION_UP, r.centerX(), r.bottom - 90);
		// The state after the last 200 ms must differ from the one recorded after the second move,
		// so scrolling goes on while the finger is still; the message shows both.
		assertFalse(at + " still", at.equals(now));
	}

	@Test
	public void anEmptyGridAtItsEdgesAndARotatedLayoutPressedOnNoChild() {
		launch();
		GroupView empty = new GroupView(tab);
		// The grid gets an adapter with no items, so its edge zones can be tested with nothing to
		// scroll to.
		empty.setAdapter(new ArrayAdapter<String>(tab, 0));
		((ViewGroup) tab.findViewById(R.id.FrameLayout_Root)).addView(empty);
		idle();
		Rect r = new Rect();
		empty.getGlobalVisibleRect(r);
		// Either edge zone of an empty grid: nothing to scroll, no item under the point.
		assertEquals(-1, empty.DetectItem(r.centerX(), r.top + 10));
		assertEquals(-1, empty.DetectItem(r.centerX(), r.bottom - 10));

		// A press that no child takes is the layout's own; its release turns the rotation back on.
		FrameLayout parent = new FrameLayout(tab);
		RotateFrameLayout rotated = new RotateFrameLayout(tab);
		// A RotateFrameLayout turned 180 degrees with no children, laid out at 100 by 100 and
		// drawn once.
		rotated.SetDegree(180);
		parent.addView(rotated, 100, 100);
		parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 100, 100);
		rotated.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// No child takes the down, so the layout itself handles it and dispatch returns true.
		assertTrue(parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		parent.dispatchTouchEvent(press);
		// After the release, a new down at x 10 reaches the layout turned: 100 minus 10 gives 90,
		// the mirror point inside the 100 px width.
		assertEquals(90, press.getX(), 0.5);
	}

	@Test
	public void dragMovesButNeverDoublesNorFillsTheNonGroupedList() {
		long family = group("Family"), work = group("Work");
		long ann = contact("Ann", "555-1", family);
		long ben = contact("Ben", "555-2", family, work);
		long finn = contact("Finn", "555-6");
		launch();
		drag("Ann", "Family", "Work", null);
		// Row 1 moves: Ann leaves Family and joins Work.
		pick(1);
		until(() -> cells(globalGrid()).startsWith("Ben,Family(1)|"));
		assertEquals("Ann,Ben,", members(work));

		drag("Ben", "Family", "Work", null);
		// Ben is already in Work, so the copy adds nothing, and he keeps exactly two memberships.
		pick(0);
		assertEquals(2, cm.GetAllMemberShips(app, ben).size());
		drag("Ann", "Work", "Work", null);
		// Dropping Ann on the group she is already in is refused with a message.
		assertEquals("The contact is already in group", message());
		drag("Ann", "Work", "Non-grouped", null);
		assertEquals(app.getString(R.string.cannot_nongroup), message());
		// Dropping onto Non-grouped is refused with cannot_nongroup, and Ann's memberships are
		// still only Work.
		assertEquals("[" + work + "]", cm.GetAllMemberShips(app, ann).toString());

		// From the non-grouped list: added, then pinned with the icon picked.
		drag("Finn", "Non-grouped", "Family", null);
		// Two confirmations, then row 1 as the pin icon: Finn joins Family pinned, shown as
		// "Finn*", with image 1.
		press(R.id.positiveButton);
		press(R.id.positiveButton);
		pick(1);
		until(() -> cells(globalGrid()).startsWith("Finn*,Ben,Family(2)|Non-grouped(0)|"));
		assertEquals(1, cm.GetPinnedImage(app, family, finn));
	}

	@Test
	public void dragPinsOnAnEmptySlotAndCopiesASimEntryButNeverPinsIt() {
		AppConfig.SetShowSIMGroup(app, true);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AppConfig.FIELD_IF_SHOW_GROUP_ONLY, false).commit();
		long family = group("Family"), work = group("Work");
		contact("Ann", "555-1", family);
		long cara = contact("Cara", "555-3", work);
		cm.CreateNewContactInSIM(app, "Gil", new String[] {"555-7"});
		launch();
		// While dragging, unpinned members give way to empty slots.
		drag("Cara", "Work", "-1", "Family");
		press(R.id.positiveButton);
		// Confirmed, then row 2 pins Cara in Family with image 2; she also stays in Work, so the
		// drop copied her.
		pick(2);
		until(() -> cells(globalGrid()).startsWith("Cara*,Ann,Family(2)|"));
		assertEquals(2, cm.GetPinnedImage(app, family, cara));
		assertEquals("Cara,", members(work));

		drag("Gil", "SIM card", "-1", "SIM card");
		press(R.id.positiveButton);
		// Dropping the SIM entry on its own group's empty slot is refused with cannot_pin_sim.
		assertEquals(app.getString(R.string.cannot_pin_sim), message());
		assertEquals(0, cm.GetPinnedContactIds(app, -3).size());

		drag("Gil", "SIM card", "Work", null);
		press(R.id.positiveButton);
		// Dropped on Work, Gil joins Work, and the SIM list still holds just one entry.
		until(() -> members(work).equals("Cara,Gil,"));
		assertEquals(1, cm.GetSIMMembers(app).length);
	}

	@Test
	public void dropOnNewGroupMovesIntoItAndASelectionIsMovedOnce() {
		long family = group("Family"), work = group("Work");
		contact("Ann", "555-1", family);
		contact("Ben", "555-2", family);
		contact("Cara", "555-3", work);
		long finn = contact("Finn", "555-6");
		launch();
		// Ann and Finn (in no group) moved into a new group: Ann leaves Family, Finn is kept.
		menu("Ann", R.id.Multi_Button);
		tap(globalGrid(), "Finn");
		drag("Finn", "Non-grouped", "New group", null);
		// Row 1, then row 0, then a name move the selection into a newly made group called Trip.
		pick(1);
		pick(0);
		name("Trip");
		// The group editor starts only after the move, so the test waits for the activity before
		// reading its intent.
		until(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent edit = shadowOf(tab).getNextStartedActivityForResult().intent;
		long trip = edit.getLongExtra("group_id", -1);
		assertEquals("Ann,Finn,", members(trip));
		assertEquals("Ben,", members(family));
		// Ann has left Family, and Finn, who was in no group, is now in Trip only.
		assertEquals("[" + trip + "]", cm.GetAllMemberShips(app, finn).toString());
		shadowOf(tab).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("group_id", trip));
		until(() -> cells(globalGrid()).startsWith("Ben,Family(1)|"));

		// Ben and Cara selected, dragged onto Family and moved: Ben is there already and stays once.
		menu("Ben", R.id.Multi_Button);
		tap(globalGrid(), "Cara");
		// Ben and Cara are moved onto Family. Ben, already a member, appears there once, and Work
		// ends up empty.
		drag("Cara", "Work", "Family", null);
		pick(1);
		press(R.id.positiveButton);
		until(() -> cells(globalGrid()).startsWith("Ben,Cara,Family(2)|"));
		assertEquals("", members(work));
		assertEquals("Ben,Cara,", members(family));
	}
}
