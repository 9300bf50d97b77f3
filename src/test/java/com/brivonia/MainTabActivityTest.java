package com.brivonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the launch, and browsing the group grid. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends ContactsTabCase {

	@Test
	public void browseShowsVisibleGroupsWithTheirMembersPinnedFirst() {
		long family = group("Family"), work = group("Work");
		contact("Ann", "555-1", family);
		contact("Ben", "555-2", family, work);
		long cara = contact("Cara", "555-3", work);
		contact("Finn", "555-6");
		cm.PinContacts(app, cara, work, 1);
		launch();
		assertEquals("Ann,Ben,Family(2)|Finn,Non-grouped(1)|Cara*,Ben,Work(2)|New group,", cells(globalGrid()));
		assertEquals("Group Contact", MainTabActivity.Title.getText().toString());
	}
}
