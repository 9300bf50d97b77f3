/*
 * Drives the group order screen through Robolectric against three coloured groups. It checks what
 * the screen's list shows and what the contact manager hands back after a save. setUp stores the
 * groups and opens the screen, and shown reads the laid-out rows. click taps a row button and
 * waits out its animation, and saveAndLoad presses save, waits for the progress dialog to close
 * and reads the visible groups. Both readers also check that every real group keeps the colour it
 * was stored with.
 */
package com.brivonia;

import static com.brivonia.GroupEditTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.GCGroupInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Tall enough to show every row.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class GroupOrderTest extends ContactsTabCase
{
	/**
	 * Colour each real group was stored with, keyed by group id; the non-grouped and SIM card rows
	 * have negative ids and no entry here.
	 */
	HashMap<Long, Integer> colours = new HashMap<Long, Integer>();
	GroupOrderActivity order;
	ListView list;

	@Before
	public void setUp()
	{
		int k = 1;
		for (String name : new String[] {"Alpha", "Bravo", "Charlie"})
		{
			GCGroupInfo info = new GCGroupInfo(group(name));
			// k runs from 1 to 3, so the colours are 0xff202020, 0xff404040 and 0xff606060, each
			// opaque and different from the others.
			info.Color = 0xff000000 | (0x202020 * k++);
			cm.UpdateGCGroupInfo(app, info, null);
			colours.put(info.GetId(), info.Color);
		}
		order = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		list = (ListView) order.findViewById(R.id.ListView_Groups);
		// The list and the sort spinner both get their adapters after setup returns, so the tests
		// wait for both before touching any row.
		until(() -> list.getAdapter() != null && ((Spinner) order.findViewById(R.id.Spinner_GroupOrderMethod)).getAdapter() != null);
	}

	List<String> shown()
	{
		idle();
		ArrayList<String> names = new ArrayList<String>();
		// Only laid-out children are read, which is why the screen is made tall enough for every
		// row.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			names.add(((TextView) row.findViewById(R.id.TextView_GroupName)).getText().toString());
			// Each group shows its own colour, before and after a save.
			long id = list.getItemIdAtPosition(i);
			// A negative id marks the non-grouped or SIM card row, which is skipped because it has
			// no stored colour.
			if (id >= 0)
				assertEquals(colours.get(id).intValue(), ((ColorDrawable) row.findViewById(R.id.ImageView_Group).getBackground()).getColor());
		}
		return names;
	}

	@Test
	public void saveBeforeTheGroupsLoadSavesNothing()
	{
		// Only create runs, so the groups have not loaded yet; pressing save this early must not
		// stop the later load from setting the adapter.
		GroupOrderActivity early = Robolectric.buildActivity(GroupOrderActivity.class).create().get();
		assertNull(((ListView) early.findViewById(R.id.ListView_Groups)).getAdapter());
		early.findViewById(R.id.Button_Save).performClick();
		until(() -> ((ListView) early.findViewById(R.id.ListView_Groups)).getAdapter() != null);
	}

	void click(int row, int id)
	{
		list.getChildAt(row).findViewById(id).performClick();
		// The row animations run before the move is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	List<String> saveAndLoad()
	{
		order.findViewById(R.id.Button_Save).performClick();
		// Save shows a progress dialog, and the visible groups are read only once it has closed.
		until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		ArrayList<String> names = new ArrayList<String>();
		for (CacheGroupInfo g : cm.GetVisibleGroups(order))
		{
			names.add(g.Name);
			if (g.GroupId >= 0)
				assertEquals(colours.get(g.GroupId).intValue(), g.GCGroupInfo.Color);
		}
		return names;
	}

	@Test
	public void movedAndHiddenGroupsLoadInTheSavedOrder()
	{
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Non-grouped", "SIM card"), shown());
		// Alpha goes down one place and then the fourth row, Non-grouped, goes up one. This turns
		// Alpha, Bravo, Charlie, Non-grouped, SIM card into Bravo, Alpha, Non-grouped, Charlie,
		// SIM card.
		click(0, R.id.ImageButton_Down);
		click(3, R.id.ImageButton_Up);
		assertEquals(Arrays.asList("Bravo", "Alpha", "Non-grouped", "Charlie", "SIM card"), shown());
		// The first row moved and shows its changed marker, while the SIM card row never moved.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.TextView_Changed).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.TextView_Changed).getVisibility());
		// Neither end moves further.
		click(0, R.id.ImageButton_Up);
		click(4, R.id.ImageButton_Down);
		assertEquals(Arrays.asList("Bravo", "Alpha", "Non-grouped", "Charlie", "SIM card"), shown());
		// Hide Alpha and the non-grouped one, show the SIM card.
		((CheckBox) list.getChildAt(1).findViewById(R.id.CheckBox_Visible)).performClick();
		((CheckBox) list.getChildAt(2).findViewById(R.id.CheckBox_Visible)).performClick();
		((CheckBox) list.getChildAt(4).findViewById(R.id.CheckBox_Visible)).performClick();
		// Alpha and Non-grouped are now hidden and the SIM card is shown, so those three load back
		// and the non-grouped setting reads off.
		assertEquals(Arrays.asList("Bravo", "Charlie", "SIM card"), saveAndLoad());
		assertFalse(AppConfig.IfShowNonGroup(app));
	}

	@Test
	public void sortSpinnerSortsAndIsSaved()
	{
		Spinner sort = (Spinner) order.findViewById(R.id.Spinner_GroupOrderMethod);
		sort.setSelection(2);
		// Selection 2 lists the names in reverse order, SIM card first; the saved load leaves out
		// the SIM card but keeps that order.
		assertEquals(Arrays.asList("SIM card", "Non-grouped", "Charlie", "Bravo", "Alpha"), shown());
		assertEquals(Arrays.asList("Non-grouped", "Charlie", "Bravo", "Alpha"), saveAndLoad());
		assertEquals(2, AppConfig.GetSortMethodGroup(app));
		// Selection 1 turns the list back to A to Z order.
		sort.setSelection(1);
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Non-grouped", "SIM card"), shown());
	}
}
