package com.brivonia;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract.Groups;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	long AddGroup(Account a, String title)
	{
		ContentValues v = new ContentValues();
		v.put(Groups.TITLE, title);
		v.put(Groups.ACCOUNT_NAME, a.name);
		v.put(Groups.ACCOUNT_TYPE, a.type);
		v.put(Groups.GROUP_VISIBLE, 1);
		return android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Groups.CONTENT_URI, v));
	}

	ListView Open(android.app.Dialog d, int pos)
	{
		ListView l = (ListView)d.findViewById(android.R.id.list);
		l.performItemClick(null, pos, 0);
		return l;
	}

	@Test
	public void eachCheckboxChangesWhatAppConfigReads()
	{
		android.content.Context c = RuntimeEnvironment.getApplication();
		java.util.Map<String, java.util.function.Predicate<android.content.Context>> read = java.util.Map.ofEntries(
			java.util.Map.entry("if_show_nongroup", AppConfig::IfShowNonGroup),
			java.util.Map.entry("if_show_sim_contact", AppConfig::IfShowSIM),
			java.util.Map.entry("if_show_unpinned", AppConfig::IfShowUnpinned),
			java.util.Map.entry("if_show_group_only_index", AppConfig::IfShowGroupOnlyIndex),
			java.util.Map.entry("if_show_account_icon", AppConfig::GetIfShowAccountIcon),
			java.util.Map.entry("if_show_connected_times", AppConfig::IfShowConnectedTimes),
			java.util.Map.entry("if_times_by_calllog", AppConfig::IfDeterminTimesContactedByCalllog),
			java.util.Map.entry("if_show_group_only", AppConfig::IfShowGroupOnlyWhenDrag),
			java.util.Map.entry("if_vibrate_dial", AppConfig::GetIfVibrateWhenDial),
			java.util.Map.entry("if_show_anim", AppConfig::IfShowAnim),
			java.util.Map.entry("if_show_tips", AppConfig::IfShowTips));
		java.util.Map<String, Boolean> defaults = new java.util.HashMap<>();
		read.forEach((k, r) -> defaults.put(k, r.test(c)));
		MainTabActivity.Title = new TextView(c);
		GCPreferenceActivity_Sdk5 set = Robolectric.buildActivity(GCPreferenceActivity_Sdk5.class).setup().get();
		assertEquals("Settings", MainTabActivity.Title.getText().toString());
		ListView list = set.getListView();
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (int pos = 0; pos < list.getCount(); pos++)
		{
			if (!(list.getItemAtPosition(pos) instanceof CheckBoxPreference)) continue;
			CheckBoxPreference p = (CheckBoxPreference)list.getItemAtPosition(pos);
			String key = p.getKey();
			assertEquals(key, defaults.get(key), p.isChecked());
			list.performItemClick(null, pos, 0);
			assertEquals(key, !defaults.get(key), read.get(key).test(c));
			seen.add(key);
		}
		assertEquals(read.keySet(), seen);
	}

	@Test
	public void hidingAGroupOfAnAccount()
	{
		phone.PhoneProviders.install();
		android.content.Context c = RuntimeEnvironment.getApplication();
		Account ann = new Account("ann@example.org", "org.example.sync");
		Shadows.shadowOf(AccountManager.get(c)).addAccount(ann);
		Shadows.shadowOf(AccountManager.get(c)).addAccount(new Account("SIM", "com.android.contacts.sim"));
		AddGroup(ann, "Friends");
		long work = AddGroup(ann, "Work");
		MainTabActivity.Title = new TextView(c);
		GCPreferenceActivity_Sdk5 set = Robolectric.buildActivity(GCPreferenceActivity_Sdk5.class).setup().get();
		PreferenceScreen accounts = (PreferenceScreen)((PreferenceCategory)set.getPreferenceScreen().getPreference(0)).getPreference(4);
		assertEquals(1, accounts.getPreferenceCount());
		set.getListView().performItemClick(null, 5, 0);
		Open(accounts.getDialog(), 0);
		PreferenceScreen annScreen = (PreferenceScreen)accounts.getPreference(0);
		assertEquals("ann@example.org", annScreen.getTitle());
		CheckBoxPreference workCheck = (CheckBoxPreference)annScreen.getPreference(1);
		assertEquals("Work", workCheck.getTitle());
		assertTrue(workCheck.isChecked());
		Open(annScreen.getDialog(), 1);
		assertFalse(workCheck.isChecked());
		Cursor cur = c.getContentResolver().query(Groups.CONTENT_URI, new String[]{Groups.GROUP_VISIBLE}, Groups._ID + "=?", new String[]{String.valueOf(work)}, null);
		cur.moveToFirst();
		assertEquals(0, cur.getInt(0));
		cur.close();
		assertTrue(MainActivityUpdater.Updater().IsReloadAll());
	}
}
