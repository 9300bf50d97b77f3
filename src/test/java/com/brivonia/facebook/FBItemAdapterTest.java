/*
 * Checks FBItemAdapter against rows put into the app's FBContacts provider through the activity's
 * ContentResolver. For owner 7 it must list that owner's friend lists by name with their member
 * counts, then the owner's friends in no list by name. In a scrolled grid, every cell left on
 * screen must end up showing the loader's photo for its own friend.
 */
package com.brivonia.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.ContactsTabCase;
import com.brivonia.R;
import com.brivonia.adapter.AsyncPhotoLoader;
import com.brivonia.provider.FBContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FBItemAdapterTest
{
	/**
	 * Set by each test before list or friend is called, since both write through it.
	 */
	ContentResolver cr;

	void list(String name, long listId, long ownerId, int members)
	{
		ContentValues v = new ContentValues();
		v.put(FBContacts.FriendList.FACEBOOK_NAME, name);
		v.put(FBContacts.FriendList.FACEBOOK_LIST_ID, listId);
		v.put(FBContacts.FriendList.FACEBOOK_OWNER_ID, ownerId);
		v.put(FBContacts.FriendList.FACEBOOK_MEMBER_COUNT, members);
		cr.insert(FBContacts.FriendList.CONTENT_URI, v);
	}

	/**
	 * inList is boxed so a row can hold NULL; the first test expects both 0 and NULL to mean the
	 * friend is in no list.
	 */
	void friend(String name, long id, long ownerId, Integer inList)
	{
		ContentValues v = new ContentValues();
		v.put(FBContacts.Contacts.FACEBOOK_NAME, name);
		v.put(FBContacts.Contacts.FACEBOOK_ID, id);
		v.put(FBContacts.Contacts.FACEBOOK_OWNER_ID, ownerId);
		v.put(FBContacts.Contacts.FACEBOOK_IN_LIST, inList);
		cr.insert(FBContacts.Contacts.CONTENT_URI, v);
	}

	@Test
	public void listsOwnersFriendListsThenFriendsInNoList()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		cr = activity.getContentResolver();
		// Owner 8's rows must be left out of owner 7's adapter, and so must Bea Lo, whose in-list
		// value is 1.
		list("Work", 10, 7, 3);
		list("Family", 11, 7, 2);
		list("Club", 12, 8, 5);
		friend("Zoe Ray", 1, 7, 0);
		friend("Amy Fox", 2, 7, null);
		friend("Bea Lo", 3, 7, 1);
		friend("Cal Ng", 4, 8, 0);
		GridView grid = new GridView(activity);

		FBItemAdapter adapter = new FBItemAdapter(activity, 7, new AsyncPhotoLoader()
		{
			public Drawable loadPhoto(long id)
			{
				return null;
			}
		}, grid);

		// Lists come first, sorted by name, then friends, sorted by name.
		String[] names = {"Family", "Work", "Amy Fox", "Zoe Ray"};
		assertEquals(names.length, adapter.getCount());
		for (int pos = 0; pos < names.length; pos++)
		{
			View item = adapter.getView(pos, null, grid);
			assertEquals(names[pos], ((TextView) item.findViewById(R.id.Slot_Name)).getText().toString());
			TextView count = (TextView) item.findViewById(R.id.Number);
			// Only list cells show a member count; friend cells hide it with GONE.
			assertEquals(pos < 2 ? View.VISIBLE : View.GONE, count.getVisibility());
			if (pos < 2)
				assertEquals(pos == 0 ? "2" : "3", count.getText().toString());
		}
		assertEquals(2L, ((FBContact) adapter.getItem(2)).Id);
	}

	@Test
	public void photosLoadWhereTheGridComesToRest()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		cr = activity.getContentResolver();
		// Names sort as text, so Friend 10 comes before Friend 2. That is why shown looks up each
		// cell's contact by position rather than assuming its id.
		for (int i = 1; i <= 48; i++)
			friend("Friend " + i, i, 7, null);
		// Photo sizes follow the screen width, as MainTabActivity sets them at start.
		AppConfig.Theme(activity).SetScreenWidth(activity.getResources().getDisplayMetrics().widthPixels);
		AppConfig.Theme(activity).CalculateContactPhotoWidth();
		GridView grid = new GridView(activity);
		grid.setNumColumns(4);
		activity.setContentView(grid);
		AsyncPhotoLoader photos = new AsyncPhotoLoader()
		{
			public Drawable loadPhoto(long id)
			{
				// The colour carries the id in its low bits: id 5 gives 0xFF000005, so a cell
				// showing another friend's photo fails shown.
				return new ColorDrawable(0xFF000000 | (int) id);
			}
		};
		FBItemAdapter adapter = new FBItemAdapter(activity, 7, photos, grid);
		grid.setAdapter(adapter);
		// The grid comes back scrolled to its end, as after a turn of the phone, and then goes
		// up past a screen: the cells where it stops were recorded after those it passed.
		grid.setSelection(47);
		until(() -> shown(grid));
		ContactsTabCase.drag(grid, 10, grid.getHeight() * 3 / 2);
		// Positions 40 to 47, the last two rows of four columns, must now be off screen, so the
		// cells checked next differ from those checked before the drag.
		assertTrue(grid.getLastVisiblePosition() < 40);
		until(() -> shown(grid));
	}

	/** Each cell on screen shows its friend's photo. */
	static boolean shown(GridView grid)
	{
		for (int i = 0; i < grid.getChildCount(); i++)
		{
			FBContact c = (FBContact) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
			Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.Slot_Image)).getDrawable();
			if (!(d instanceof ColorDrawable) || ((ColorDrawable) d).getColor() != (0xFF000000 | (int) c.Id))
				return false;
		}
		// An empty grid has not laid out yet, so it must not pass with no cells checked.
		return grid.getChildCount() > 0;
	}

	/**
	 * Polls for up to 10 seconds. Each round runs the tasks queued on Robolectric's main looper,
	 * tests the condition, then sleeps 10 ms so other threads can post their work; on timeout it
	 * fails with AssertionError.
	 */
	static void until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
