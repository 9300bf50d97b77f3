package com.brivonia.facebook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivonia.R;
import com.brivonia.adapter.AsyncPhotoLoader;
import com.brivonia.provider.FBContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBItemAdapterTest
{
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

		String[] names = {"Family", "Work", "Amy Fox", "Zoe Ray"};
		assertEquals(names.length, adapter.getCount());
		for (int pos = 0; pos < names.length; pos++)
		{
			View item = adapter.getView(pos, null, grid);
			assertEquals(names[pos], ((TextView) item.findViewById(R.id.Slot_Name)).getText().toString());
			TextView count = (TextView) item.findViewById(R.id.Number);
			assertEquals(pos < 2 ? View.VISIBLE : View.GONE, count.getVisibility());
			if (pos < 2)
				assertEquals(pos == 0 ? "2" : "3", count.getText().toString());
		}
		assertEquals(2L, ((FBContact) adapter.getItem(2)).Id);
	}
}
