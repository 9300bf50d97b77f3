/*
 * Queries FBContactsProvider for the friend lists and unlisted friends of one owner, and copies a
 * friend's Graph picture onto matching phone contacts through ContactManager. The manager is one
 * lazily made instance; the cursors it returns are left for the caller to close.
 */
package com.brivonia.facebook;

import android.content.Context;
import android.database.Cursor;

import com.brivonia.contact.ContactManager;
import com.brivonia.provider.FBContacts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the owner's friends and friend lists from FBContactsProvider, and puts friends' pictures
 * on the phone's contacts.
 */
public class FBContactManager
{
	private static FBContactManager mManager = null;

	public static FBContactManager Manager()
	{
		if (mManager == null)
			mManager = new FBContactManager();
		return mManager;
	}

	public Cursor GetFriendListCursor(Context context, long ownerId)
	{
		// The owner id goes in as a selection argument, in its decimal form.
		return context.getContentResolver().query(FBContacts.FriendList.CONTENT_URI, null,
				FBContacts.FriendList.FACEBOOK_OWNER_ID + "=?",
				new String[]{String.valueOf(ownerId)}, null);
	}

	/**
	 * Friends whose facebook_in_list is 0 or not set.
	 */
	public Cursor GetUnListedContactCursor(Context context, long ownerId)
	{
		return context.getContentResolver().query(FBContacts.Contacts.CONTENT_URI, null,
				FBContacts.Contacts.FACEBOOK_OWNER_ID + "=? AND (" + FBContacts.Contacts.FACEBOOK_IN_LIST + " IS NULL OR "
						+ FBContacts.Contacts.FACEBOOK_IN_LIST + "=0)",
				new String[]{String.valueOf(ownerId)}, null);
	}

	/**
	 * Sets the friend's Graph picture as the photo of every phone contact with the friend's name.
	 * The picture is fetched only when a name matches. True when a photo was set. The system
	 * property "facebook.graph.url" replaces Graph's address.
	 */
	public boolean UpdatePhotoDirectly(Context context, FBContact contact) throws IOException
	{
		// Names are matched by ContactManager; an empty result returns false before any network
		// use.
		ArrayList<Long> rawContactIds = ContactManager.Manager().FindContactIdsByName(context, contact.Name);
		if (rawContactIds.size() == 0)
			return false;

		// Graph's address is followed by the friend id and "/picture"; an IOException from opening
		// or reading the stream reaches the caller.
		InputStream in = new URL(System.getProperty("facebook.graph.url", "https://graph.facebook.com/") + contact.Id + "/picture").openStream();
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[4096];
			// Copies the whole answer into memory, 4096 bytes per read, until read reports -1; the
			// finally closes the stream even when a read fails.
			for (int n; (n = in.read(buffer)) != -1;)
				photo.write(buffer, 0, n);
		}
		finally
		{
			in.close();
		}

		boolean updated = false;
		for (long rawContactId : rawContactIds)
		{
			// The same bytes go to each raw contact, and one successful insert is enough for true:
			// two matches with one failed insert still give true.
			if (ContactManager.Manager().InsertContactPhoto(context, rawContactId, photo.toByteArray()))
				updated = true;
		}
		return updated;
	}
}
