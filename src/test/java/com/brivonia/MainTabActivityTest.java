package com.brivonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/** Jobs 1 and 2: the launch, and browsing the group grid. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends ContactsTabCase {

	@Test
	public void launchShowsTheTitleTheTabsAndTheGroupGrid() {
		contact("Ann", "555-1", group("Family"));
		launch();
		assertEquals("Group Contact", MainTabActivity.Title.getText().toString());
		assertEquals("Ann,Family(1)|Non-grouped(0)|New group,", cells(globalGrid()));
		String[][] tabs = {{"contacts", "Contacts", null}, {"dialer", "Dialer", "DialActivity"},
				{"calllog", "Call log", "CallLogActivity"}, {"facebook", "Facebook", "FacebookContactsActivity"},
				{"setting", "Settings", "GCPreferenceActivity_Sdk5"}, {"about", "About", "AboutGroupContact"}};
		int[] icons = {R.drawable.menu_contacts, R.drawable.menu_dial, R.drawable.menu_history, R.drawable.menu_fb,
				R.drawable.menu_set, R.drawable.menu_help};
		TabHost host = tab.getTabHost();
		for (int i = 0; i < tabs.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getSpecByTag(tabs[i][0]));
			assertEquals(tabs[i][1], spec.getIndicatorLabel());
			assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
			if (tabs[i][2] == null)
				assertNull(spec.getContentAsIntent());
			else
				assertEquals("com.brivonia." + tabs[i][2], spec.getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(R.id.FrameLayout_Root, shadowOf(shadowOf(host).getSpecByTag("contacts")).getContentViewId());
		// Four photos a row across the display, one pixel apart.
		int width = tab.getResources().getDisplayMetrics().widthPixels;
		assertEquals((width - 5) / 4, globalGrid().getChildAt(0).findViewById(R.id.Slot_Image).getLayoutParams().width);
	}

	@Test
	public void browseShowsVisibleGroupsWithTheirMembersPinnedFirstInTheSortAndWithTheGroupsTheSettingsGive() {
		long family = group("Family"), work = group("Work"), hidden = group("Hidden");
		contact("Ann", "555-1", family);
		contact("Ben", "555-2", family, work);
		long cara = contact("Cara", "555-3", work);
		contact("Dan", "555-4", hidden);
		contact("Finn", "555-6");
		ContentValues sim = new ContentValues();
		sim.put("tag", "Gil");
		sim.put("number", "555-7");
		app.getContentResolver().insert(Uri.parse("content://icc/adn"), sim);
		cm.PinContacts(app, cara, work, 1);
		((com.brivonia.contact.ContactManagerSdk5) cm).SetGroupVisible(app, hidden, false);
		AppConfig.SetShowSIMGroup(app, true);
		launch();
		assertEquals("Ann,Ben,Family(2)|Finn,Non-grouped(1)|Gil,SIM card(1)|Cara*,Ben,Work(2)|New group,", cells(globalGrid()));

		AppConfig.SetShowNonGroup(app, false);
		AppConfig.SetShowSIMGroup(app, false);
		AppConfig.SetSortMethodGroup(app, AppConfig.SORT_BY_NAME_ZA);
		controller.pause().resume();
		until(() -> loaded());
		assertEquals("Cara*,Ben,Work(2)|Ann,Ben,Family(2)|New group,", cells(globalGrid()));
	}
}
