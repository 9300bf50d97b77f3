/*
 * Checks the settings screen against what AppConfig reads and against what the contacts tab shows
 * once it is resumed. OpenSettings opens and loads the main tab, pauses it as a switch to the
 * settings tab would, and then opens the preference activity, which puts up the settings title.
 * BackToContacts resumes that same tab and waits for its reload, so a change made between the two
 * calls shows in the returned grid string.
 */
package com.brivonia;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract.Groups;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Job 16: the settings tab, what AppConfig reads from it, and the contacts tab after a change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ContactsTabCase
{
	/**
	 * Controller of the main tab, kept so that BackToContacts can resume the same activity.
	 */
	ActivityController<MainTabActivity> mTab;

	GCPreferenceActivity_Sdk5 OpenSettings()
	{
		mTab = Robolectric.buildActivity(MainTabActivity.class).setup();
		tab = mTab.get();
		ui = tab.mUI;
		until(() -> loaded());
		mTab.pause();
		GCPreferenceActivity_Sdk5 set = Robolectric.buildActivity(GCPreferenceActivity_Sdk5.class).setup().get();
		assertEquals(set.getString(R.string.setting), MainTabActivity.Title.getText().toString());
		return set;
	}

	/** Back on the contacts tab: what it shows after it has reloaded. */
	String BackToContacts()
	{
		mTab.resume();
		until(() -> loaded());
		return cells(globalGrid());
	}

	@Test
	public void eachCheckboxChangesWhatAppConfigReadsAndTheTabReloads()
	{
		// Every checkbox key paired with the AppConfig reader it should change.
		Map<String, Predicate<Context>> read = Map.ofEntries(
			Map.entry("if_show_nongroup", AppConfig::IfShowNonGroup),
			Map.entry("if_show_sim_contact", AppConfig::IfShowSIM),
			Map.entry("if_show_unpinned", AppConfig::IfShowUnpinned),
			Map.entry("if_show_group_only_index", AppConfig::IfShowGroupOnlyIndex),
			Map.entry("if_show_account_icon", AppConfig::GetIfShowAccountIcon),
			Map.entry("if_show_connected_times", AppConfig::IfShowConnectedTimes),
			Map.entry("if_times_by_calllog", AppConfig::IfDetermineTimesContactedByCallLog),
			Map.entry("if_show_group_only", AppConfig::IfShowGroupOnlyWhenDrag),
			Map.entry("if_vibrate_dial", AppConfig::GetIfVibrateWhenDial),
			Map.entry("if_show_anim", AppConfig::IfShowAnim),
			Map.entry("if_show_tips", AppConfig::IfShowTips));
		// Keys whose change asks the main tab to reload everything; the other keys must leave that
		// flag unset.
		List<String> reloading = List.of("if_show_unpinned", "if_show_group_only_index", "if_show_nongroup",
				"if_show_sim_contact", "if_times_by_calllog");
		Map<String, Boolean> defaults = new HashMap<>();
		// Readings taken before any settings screen opens, used to check that opening the screen
		// does not change them.
		read.forEach((k, r) -> defaults.put(k, r.test(app)));
		contact("Ann", "555-1", group("Family"));
		contact("Finn", "555-6");
		GCPreferenceActivity_Sdk5 set = OpenSettings();
		ListView list = set.getListView();
		Map<String, Integer> at = new HashMap<>();
		for (int pos = 0; pos < list.getCount(); pos++)
			if (list.getItemAtPosition(pos) instanceof CheckBoxPreference)
				at.put(((CheckBoxPreference)list.getItemAtPosition(pos)).getKey(), pos);
		// The screen has exactly these checkboxes, no more and no fewer.
		assertEquals(read.keySet(), at.keySet());
		for (String key : read.keySet())
		{
			boolean was = read.get(key).test(app);
			// What AppConfig reads before the screen stored its defaults (tips: off for the tab's tests).
			assertEquals(key, defaults.get(key), was);
			assertEquals(key, was, ((CheckBoxPreference)list.getItemAtPosition(at.get(key))).isChecked());
			// The updater is cleared so that the reload flag read below comes from this one click.
			MainActivityUpdater.Updater().Clear();
			list.performItemClick(null, at.get(key), 0);
			assertEquals(key, !was, read.get(key).test(app));
			assertEquals(key, reloading.contains(key), MainActivityUpdater.Updater().IsReloadAll());
			// A second click puts the setting back, so each key is tested from its starting value.
			list.performItemClick(null, at.get(key), 0);
		}
		assertTrue(BackToContacts().contains("Non-grouped"));
		mTab.pause();
		// The non-grouped setting is turned off while the tab is paused, and the resumed tab drops
		// that group.
		list.performItemClick(null, at.get("if_show_nongroup"), 0);
		assertEquals("Ann,Family(1)|New group,", BackToContacts());
	}

	/** Taps a row of the list a preference screen shows in its dialog. */
	void Tap(Dialog screen, int pos)
	{
		((ListView)screen.findViewById(android.R.id.list)).performItemClick(null, pos, 0);
	}

	@Test
	public void hidingAGroupOfAnAccountHidesItOnTheNextLoad()
	{
		AccountManager am = AccountManager.get(app);
		// One account of the SIM type and one Google account; only the Google account gets a
		// screen of groups.
		Shadows.shadowOf(am).addAccount(new Account("SIM", "com.android.contacts.sim"));
		Shadows.shadowOf(am).addAccount(new Account("ann@example.com", "com.google"));
		contact("Ann", "555-1", group("Family"));
		long work = group("Work");
		contact("Ben", "555-2", work);
		GCPreferenceActivity_Sdk5 set = OpenSettings();
		assertTrue(cells(globalGrid()).contains("Work"));
		PreferenceScreen accounts = (PreferenceScreen)((PreferenceCategory)set.getPreferenceScreen().getPreference(0)).getPreference(4);
		assertEquals(1, accounts.getPreferenceCount()); // none for the SIM's own account
		// Position 5 opens the accounts screen. The category row sits at 0 and its preferences at
		// 1 to 5, so preference index 4 shows at position 5.
		set.getListView().performItemClick(null, 5, 0);
		Tap(accounts.getDialog(), 0);
		PreferenceScreen ann = (PreferenceScreen)accounts.getPreference(0);
		assertEquals("ann@example.com", ann.getTitle());
		CheckBoxPreference workCheck = (CheckBoxPreference)ann.getPreference(1);
		assertEquals("Work", workCheck.getTitle());
		assertTrue(workCheck.isChecked());
		// Tapping the Work row unchecks it, which clears that group's visible flag in the groups
		// table, as checked below.
		Tap(ann.getDialog(), 1);
		assertFalse(workCheck.isChecked());
		Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, new String[]{Groups.GROUP_VISIBLE},
				Groups._ID + "=?", new String[]{String.valueOf(work)}, null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		assertFalse(BackToContacts().contains("Work"));
	}
}
