package com.brivonia;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brivonia.provider.FBContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FBContactsProviderTest
{
	@Test
	public void insertedFriendIsQueriedBack()
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(FBContacts.Contacts.FACEBOOK_ID, 42L);
		values.put(FBContacts.Contacts.FACEBOOK_NAME, "Ann Lee");
		values.put(FBContacts.Contacts.FACEBOOK_OWNER_ID, 7L);
		Uri uri = resolver.insert(FBContacts.Contacts.CONTENT_URI, values);
		Cursor c = resolver.query(uri, null, null, null, null);
		c.moveToFirst();
		assertEquals("Ann Lee", c.getString(c.getColumnIndex(FBContacts.Contacts.FACEBOOK_NAME)));
	}
}
