/*
 * Runs the photo update of FacebookContactsActivity against a temporary folder whose files answer
 * its requests by path: token, profile, friends list and pictures. put writes those answers, and
 * updatePhotos launches the tab, opens the activity, taps the update button and waits for the
 * closing GCDialog. The tests then check the message text, Photo rows in the contacts Data table,
 * and the session values saved in AppConfig.
 */
package com.brivonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import view.GCDialog;

/** Job 18: the Facebook photo update, after MainTabActivity as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookContactsActivityTest extends ContactsTabCase
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File graph;

	@Before
	public void setUp() throws Exception
	{
		// The Facebook stand-in's service: a folder of this run.
		graph = tmp.newFolder("graph");
		// Set before any activity is built, so requests go to the folder through its file: URI.
		System.setProperty("facebook.graph.url", graph.toURI().toString());
		// A form-encoded token answer; the first test expects this token saved, and the id from
		// me.json stored as the long 700.
		put("oauth/access_token", "access_token=T0K3N&expires_in=3600".getBytes());
		put("me.json", "{\"id\":\"700\",\"name\":\"Owen Park\"}".getBytes());
	}

	void put(String path, byte[] content) throws Exception
	{
		File file = new File(graph, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	byte[] photoOf(long rawContactId)
	{
		// Photos are Data rows with the Photo mimetype, selected by raw contact id; a contact with
		// no such row gives null.
		Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[]{Photo.PHOTO},
				Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?",
				new String[]{Photo.CONTENT_ITEM_TYPE, String.valueOf(rawContactId)}, null);
		byte[] photo = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		return photo;
	}

	/** Taps "update photos" and waits for the dialog that ends the update. */
	String updatePhotos() throws Exception
	{
		launch();
		FacebookContactsActivity activity = Robolectric.buildActivity(FacebookContactsActivity.class).setup().get();
		assertEquals(app.getString(R.string.facebook_friends), MainTabActivity.Title.getText().toString());
		// Recording the dialog before the tap makes the wait ignore a GCDialog already on screen;
		// only a newer one ends it.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.LinearLayout_Btn_UpdatePhoto).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof GCDialog);
		return message();
	}

	@Test
	public void signInAndUpdateSetsPhotosOfSameNamedContacts() throws Exception
	{
		long ann = contact("Ann Lee", "555-1");
		long bob = contact("Bob Roe", "555-2");
		byte[] picture = "picture of Ann".getBytes(StandardCharsets.UTF_8);
		// Ann Lee matches a contact by name, Cy Doe has none, and Bob Roe is not a friend, so only
		// Ann gets a photo.
		put("me/friends.json", "{\"data\":[{\"name\":\"Ann Lee\",\"id\":\"1001\"},{\"name\":\"Cy Doe\",\"id\":\"1002\"}]}".getBytes());
		put("1001/picture", picture);

		String message = updatePhotos();

		// The updated names fill the format, each followed by a space, hence "Ann Lee ".
		assertEquals(String.format(app.getString(R.string.n_contact_updated), "Ann Lee "), message);
		assertArrayEquals(picture, photoOf(ann));
		assertEquals(null, photoOf(bob));
		// The session and the owner are kept for the next start.
		assertEquals("T0K3N", AppConfig.GetFBAccessToken(app));
		assertEquals(700L, (long) AppConfig.GetFBCurrentUserId(app));
	}

	@Test
	public void savedSessionWithNoMatchSaysSo() throws Exception
	{
		AppConfig.SetFBAccessToken(app, "SAVED");
		contact("Bob Roe", "555-2");
		put("me/friends.json", "{\"data\":[{\"name\":\"Cy Doe\",\"id\":\"1002\"}]}".getBytes());
		// A saved session needs no sign-in: the service would refuse it and no dialog would come.
		put("oauth/access_token", "error=server_error".getBytes());

		String message = updatePhotos();

		// With no matching name, the no_match_name string fills the same format.
		assertEquals(String.format(app.getString(R.string.n_contact_updated), app.getString(R.string.no_match_name)), message);
	}

	@Test
	public void anErrorAnswerEndsTheLoadingAndSaysSo() throws Exception
	{
		AppConfig.SetFBAccessToken(app, "SAVED");
		put("me/friends.json", "{\"error\":{\"message\":\"Session expired\"}}".getBytes());

		String message = updatePhotos();

		// An error object in place of a data list ends in a message naming JSONException. No
		// progress dialog may still be showing afterwards.
		assertTrue(message, message.contains("JSONException"));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}
}
