/*
 * Base class for tests that drive MainTabActivity's contact and group grids. Before each test it
 * resets the shared state: the ContactManager, the MainActivityUpdater, the static multi-select
 * flag and the tips setting. Subclasses then build groups and contacts through ContactManager,
 * call launch, and work the screen with tap, open, drag and swipe. until runs main-looper work in
 * rounds until a condition holds, waiting on loads the app finishes on its own threads. cells
 * renders a grid as text, for assertions and for the message when until times out.
 */
package com.brivonia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupMenuAdapter;
import com.brivonia.contact.ContactManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import phone.PhoneProviders;
import start.StartApp;

/** Data made through the phone stand-in, then MainTabActivity as the program starts it. */
public abstract class ContactsTabCase {
	protected Application app;
	protected ContactManager cm;
	protected MainTabActivity tab;
	protected MainActivityUI ui;
	protected ActivityController<MainTabActivity> controller;

	@Before
	public void phone() {
		PhoneProviders.install();
		ContactManager.Manager().Dispose();
		MainActivityUpdater.Updater().Clear();
		// A static field, so its value would otherwise carry over from an earlier test in the same
		// JVM.
		MainActivityUI.IsMultiSelectMode = false;
		app = RuntimeEnvironment.getApplication();
		cm = ContactManager.Manager();
		AppConfig.SetShowTips(app, false);
	}

	/**
	 * Returns the new group's id, parsed from the Uri CreateNewGroup returns.
	 */
	protected long group(String title) {
		return ContentUris.parseId(cm.CreateNewGroup(app, title, 0, null, "com.google", "ann@example.com"));
	}

	/**
	 * Adds the new contact to each group given; with none, it belongs to no group.
	 */
	protected long contact(String name, String number, long... groups) {
		long id = ContentUris.parseId(cm.CreateNewContact(app, name, number, Phone.TYPE_MOBILE, "com.google", "ann@example.com"));
		for (long g : groups)
			cm.AddContactToGroup(app, id, g);
		return id;
	}

	/** A small picture, as a contact photo or group icon. */
	protected static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	protected void launch() {
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		tab = controller.get();
		ui = tab.mUI;
		// Returns only once the global grid has its groups and no cell is still loading.
		until(() -> loaded());
	}

	/** The grid has its groups and no cell is still loading. */
	protected boolean loaded() {
		return StartApp.Loaded(ui.GetGroupViewAdapter());
	}

	/** Runs what is posted to the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the app's threads post until the condition holds. */
	protected void until(BooleanSupplier condition) {
		// Polls every 10 ms and fails after 10 seconds, with the global grid's cells in the
		// message once a tab exists. The final idle runs anything posted as the condition became
		// true.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				break;
			assertTrue("timed out on " + (tab == null ? "" : cells(globalGrid())), System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}

	/** What a grid's adapter shows, "Name" a cell, groups as "Name(count):" and pinned members with a "*". */
	protected static String cells(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ContactItem c = (ContactItem) grid.getAdapter().getItem(i);
			// Type 0 is a group, written "Name(count)|". Other items appear only when their id is
			// positive or -2, written "Name," with "*" when pinned, e.g. "Friends(2)|Ann*,Bob,".
			if (c.GetType() == 0)
				s.append(c.GetName()).append('(').append(c.GetGroupInfo().MemberCount).append(")|");
			else if (c.GetId() > 0 || c.GetId() == -2)
				s.append(c.GetName()).append(c.GetContactInfo().IsPinned ? "*" : "").append(',');
		}
		return s.toString();
	}

	/** Taps the cell of a grid whose item is named so, as a user would. */
	protected View tap(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((ContactItem) grid.getAdapter().getItem(i)).GetName())) {
				// Selecting first scrolls the cell into view; its child index is its position
				// minus the first visible position.
				grid.setSelection(i);
				idle();
				View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
				grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
				idle();
				return cell;
			}
		// Fails listing the grid's cells when no item has that name.
		throw new AssertionError(name + " not in " + cells(grid));
	}

	protected GridView globalGrid() {
		return (GridView) tab.findViewById(R.id.GroupViewContainer);
	}

	protected GridView groupGrid() {
		return (GridView) tab.findViewById(R.id.Group_PopUp);
	}

	/** Opens a group by tapping it and waits for its members. */
	protected void open(String group, int members) {
		tap(globalGrid(), group);
		// The group grid counts as open once its adapter is a GroupMenuAdapter holding the
		// expected number of members.
		until(() -> groupGrid().getAdapter() instanceof GroupMenuAdapter && groupGrid().getAdapter().getCount() == members);
	}

	protected String title() {
		return MainTabActivity.Title.getText().toString();
	}

	protected int page() {
		return ((ViewFlipper) tab.findViewById(R.id.ViewFlipper_GridViews)).getDisplayedChild();
	}

	/** The contact menu now open. */
	protected View menu() {
		return ui.mPopupWindow.getContentView();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected String message() {
		return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
	}

	protected void ok() {
		dialog().findViewById(R.id.positiveButton).performClick();
		idle();
	}

	protected void pick(int item) {
		ListView items = (ListView) dialog().findViewById(R.id.items);
		items.performItemClick(items.getChildAt(item), item, item);
		idle();
	}

	/** A slow finger up or down a grid, from y to y, lifted without a fling, so the grid comes to rest. */
	public static void drag(AbsListView grid, float fromY, float toY) {
		// Ten moves 100 ms apart, then the lift at 2000 ms at the final y: a second after the last
		// move and with no further motion, so no fling starts.
		long t = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}

	/** Each cell on screen that has a photo or group icon shows it, as loaded for it. */
	protected static boolean photosShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			ContactItem c = (ContactItem) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
			boolean group = c.GetType() == 0;
			// Skips groups without an icon, and contacts with a negative id or no photo. Any other
			// cell fails the check if the loader has no drawable for its id or the slot's
			// background bitmap differs from it.
			if (group ? !c.GetGroupInfo().GCGroupInfo.HasIcon : c.GetId() < 0 || !c.GetContactInfo().HasPhoto)
				continue;
			Drawable loaded = PhotoPool.Pool().GetLoader(group ? "group" : "contact").getDrawable(c.GetId());
			Drawable shown = grid.getChildAt(i).findViewById(R.id.Slot_Image).getBackground();
			if (loaded == null || !(shown instanceof BitmapDrawable)
					|| !((BitmapDrawable) shown).getBitmap().sameAs(((BitmapDrawable) loaded).getBitmap()))
				return false;
		}
		return true;
	}

	/** A finger across the open group's grid, from x to x. */
	protected void swipe(float fromX, float toX) {
		// A quick horizontal stroke at y = 100: two moves within 40 ms and the lift at 50 ms.
		long t = SystemClock.uptimeMillis();
		groupGrid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i < 3; i++)
			groupGrid().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 2, 100, 0));
		groupGrid().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}
}
