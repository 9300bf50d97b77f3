package com.brivonia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.GridView;

import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupMenuAdapter;
import com.brivonia.adapter.GroupViewAdapter_Version2;
import com.brivonia.contact.ContactManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import phone.PhoneProviders;

/** Data made through the phone stand-in, then MainTabActivity as the program starts it. */
public abstract class ContactsTabCase {
	protected Application app;
	protected ContactManager cm;
	protected MainTabActivity tab;
	protected MainActivityUI ui;

	@Before
	public void phone() {
		PhoneProviders.install();
		ContactManager.Manager().Dispose();
		MainActivityUpdater.Updater().Clear();
		MainActivityUI.IsMultiSelectMode = false;
		app = RuntimeEnvironment.getApplication();
		cm = ContactManager.Manager();
		AppConfig.SetShowTips(app, false);
	}

	protected long group(String title) {
		return ContentUris.parseId(cm.CreateNewGroup(app, title, 0, null, "com.google", "ann@example.com"));
	}

	protected long contact(String name, String number, long... groups) {
		long id = ContentUris.parseId(cm.CreateNewContact(app, name, number, Phone.TYPE_MOBILE, "com.google", "ann@example.com"));
		for (long g : groups)
			cm.AddContactToGroup(app, id, g);
		return id;
	}

	protected void launch() {
		tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ui = tab.mUI;
		until(() -> ui.GetGroupViewAdapter() != null && ui.GetGroupViewAdapter().GetGroups() != null && !loading());
	}

	boolean loading() {
		GroupViewAdapter_Version2 a = ui.GetGroupViewAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((ContactItem) a.getItem(i)).GetId() == -3)
				return true;
		return false;
	}

	/** Runs what the app's threads post until the condition holds. */
	protected void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				break;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a grid's adapter shows, "Name" a cell, groups as "Name(count):" and pinned members with a "*". */
	protected static String cells(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ContactItem c = (ContactItem) grid.getAdapter().getItem(i);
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
				grid.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
				grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return cell;
			}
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
		until(() -> groupGrid().getAdapter() instanceof GroupMenuAdapter && groupGrid().getAdapter().getCount() == members);
	}
}
