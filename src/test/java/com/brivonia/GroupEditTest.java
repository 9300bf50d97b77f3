/*
 * Drives GroupEditActivity and AudioPickerActivity under Robolectric. row scrolls a ListView until
 * the row at a position is attached, and clickRow and clickDialog click it or a button of the
 * newest dialog, idling after each. The edit screen's rows, as used here, are 0 name, 1 rows
 * shown, 2 ringtone, 3 icon and 4 colour. Saved values are read back through cm.GetGroupInfo.
 * ShadowMediaPlayer must be given media info for every ringtone URI a player will load, and in one
 * test it is made to throw on calls the player's state does not allow.
 */
package com.brivonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivonia.contact.CacheGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GroupEditTest extends ContactsTabCase
{
	static View row(ListView list, int pos)
	{
		// setSelection scrolls so the row is attached. getChildAt counts from the first visible
		// row, so pos 4 with first visible 2 is child 2.
		list.setSelection(pos);
		idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, int pos)
	{
		// The row view goes in as the clicked view, and pos as both position and id.
		list.performItemClick(row(list, pos), pos, pos);
		idle();
	}

	static void clickDialog(int button)
	{
		// Always the newest dialog, so call it right after the action that opened the intended
		// one.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	GroupEditActivity edit(long groupId)
	{
		// The screen reads "group_id"; with none it answers "groupId is -1", as
		// simGroupAndBadRequests shows.
		Intent i = new Intent(Intent.ACTION_EDIT).putExtra("group_id", groupId);
		return Robolectric.buildActivity(GroupEditActivity.class, i).setup().get();
	}

	@Test
	public void editedGroupIsSavedAndLoadsBack()
	{
		long id = group("Friends");
		long raw = contact("Ann", "555-1", id);
		ContentValues audio = new ContentValues();
		// Two external audio rows whose titles drop the extension, e.g. "Morning".
		for (String name : new String[] {"Bells.ogg", "Morning.mp3"})
		{
			audio.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
			audio.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.indexOf('.')));
			app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);
		}
		// From the contacts tab: open the group, then its settings button.
		launch();
		open("Friends", 1);
		tab.findViewById(R.id.Button_Setting).performClick();
		// The settings button starts the edit screen for a result; its intent is kept to hand the
		// result back to the tab.
		ShadowActivity.IntentForResult start = shadowOf(tab).getNextStartedActivityForResult();
		GroupEditActivity edit = Robolectric.buildActivity(GroupEditActivity.class, start.intent).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.ListView_Group);

		// Rename through the name dialog.
		clickRow(list, 0);
		LinearLayout content = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		((EditText) content.getChildAt(0)).setText("Best friends");
		clickDialog(R.id.positiveButton);

		// Rows shown: 3.
		((SeekBar) row(list, 1).findViewById(R.id.SeekBar)).setProgress(3);

		// Ringtone: the implicit picker intent reaches AudioPickerActivity; search, pick, confirm.
		clickRow(list, 2);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// Resolving the implicit intent shows the app's AudioPickerActivity answers it.
		assertEquals(AudioPickerActivity.class.getName(),
				app.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);
		AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, new Intent(pick.intent)).setup().get();
		ListView audioList = picker.getListView();
		assertEquals(2, audioList.getAdapter().getCount());
		((EditText) picker.findViewById(R.id.EditText_Search)).setText("morn");
		// "morn" leaves only Morning.mp3.
		assertEquals(1, audioList.getAdapter().getCount());
		clickRow(audioList, 0);
		clickDialog(R.id.positiveButton);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		Uri ringtone = picked.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		// Registers a 1000 ms clip for the picked URI, so the edit screen's player can load it
		// when the result arrives.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(edit, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, picked);

		// Icon: the cropped bitmap comes back in "data".
		clickRow(list, 3);
		Intent image = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, image.getAction());
		shadowOf(edit).receiveResult(image, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));

		// Colour from the custom colour dialog.
		clickRow(list, 4);
		Dialog colour = ShadowDialog.getLatestDialog();
		((SeekBar) colour.findViewById(R.id.SeekBar_Alpha)).setProgress(255);
		((SeekBar) colour.findViewById(R.id.SeekBar_Red)).setProgress(0x12);
		((SeekBar) colour.findViewById(R.id.SeekBar_Green)).setProgress(0x34);
		((SeekBar) colour.findViewById(R.id.SeekBar_Blue)).setProgress(0x56);
		clickDialog(R.id.positiveButton);

		edit.findViewById(R.id.Button_Save).performClick();
		until(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(id, shadowOf(edit).getResultIntent().getLongExtra("group_id", -1));
		// The contacts tab reloads the group.
		shadowOf(tab).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		until(() -> cells(globalGrid()).contains("Best friends(1)"));

		CacheGroupInfo g = cm.GetGroupInfo(app, id);
		assertEquals("Best friends", g.Name);
		assertEquals(3, g.GCGroupInfo.NumDisplay);
		assertEquals(ringtone.toString(), g.GCGroupInfo.Ringtone);
		assertEquals("Morning.mp3", g.GCGroupInfo.RingtoneDisplayName);
		assertTrue(g.GCGroupInfo.HasIcon);
		assertEquals(0xff123456, g.GCGroupInfo.Color);
		// The ringtone is also written to the member's Data.CUSTOM_RINGTONE.
		Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.CUSTOM_RINGTONE},
				Data.RAW_CONTACT_ID + "=?", new String[] {"" + raw}, null);
		assertTrue(c.moveToFirst());
		assertEquals(ringtone.toString(), c.getString(0));
		c.close();
	}

	/** Group "Work" with a ringtone the media player stand-in can play, and the icon given. */
	long ringtoneGroup(String name, byte[] icon)
	{
		long id = group("Work");
		com.brivonia.contact.GCGroupInfo info = new com.brivonia.contact.GCGroupInfo(id);
		// A media URI registered with the player below, so the ringtone row can play it.
		info.Ringtone = "content://media/external/audio/media/9";
		info.RingtoneDisplayName = name;
		cm.UpdateGCGroupInfo(app, info, icon);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(info.Ringtone)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return id;
	}

	@Test
	public void saveRulesAndErrorPaths()
	{
		// A group with an icon and a ringtone of its own.
		long id = ringtoneGroup("Old.mp3", new byte[] {1, 2, 3});
		GroupEditActivity edit = edit(id);
		ListView list = (ListView) edit.findViewById(R.id.ListView_Group);

		// An empty name is refused with an alert; nothing is written and the screen stays.
		clickRow(list, 0);
		EditText name = (EditText) ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0);
		name.setText("");
		// The name dialog accepts the empty name; it is refused only at save.
		clickDialog(R.id.positiveButton);
		Dialog named = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.Button_Save).performClick();
		// Kept so the wait below can check that this saving dialog closed.
		Dialog saving = ShadowDialog.getLatestDialog();
		// Waits for a GCDialog other than the name dialog, which is the refusal alert.
		until(() -> ShadowDialog.getLatestDialog() instanceof view.GCDialog && ShadowDialog.getLatestDialog() != named);
		assertEquals(edit.getString(R.string.plz_enter_group_name),
				message());
		until(() -> !saving.isShowing());
		assertFalse(edit.isFinishing());
		assertEquals("Work", cm.GetGroupInfo(app, id).Name);

		// The default ringtone is kept as "", and a removed icon is saved as none.
		clickRow(list, 0);
		((EditText) ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0)).setText("Office");
		clickDialog(R.id.positiveButton);
		clickRow(list, 2);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(
				RingtoneManager.EXTRA_RINGTONE_PICKED_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)));
		assertEquals(edit.getString(R.string.no_specified_ringtone),
				((TextView) row(list, 2).findViewById(R.id.TextView_Desc)).getText().toString());
		// Button_NoPhoto drops the icon set in ringtoneGroup.
		row(list, 3).findViewById(R.id.Button_NoPhoto).performClick();
		edit.findViewById(R.id.Button_Save).performClick();
		until(edit::isFinishing);
		CacheGroupInfo g = cm.GetGroupInfo(app, id);
		assertEquals("Office", g.Name);
		assertEquals("", g.GCGroupInfo.Ringtone);
		assertFalse(g.GCGroupInfo.HasIcon);
	}

	@Test
	public void ringtonePlaysAgainAfterItsEndAndRebuiltRowsReleaseTheirPlayer()
	{
		long id = ringtoneGroup("Bells.ogg", null);
		// As on a phone, a call the player's state does not allow throws.
		ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// ASSERT makes a call in the wrong player state throw, so a player not reset after
			// completion fails the test.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(player);
		});
		GroupEditActivity edit = edit(id);
		ListView list = (ListView) edit.findViewById(R.id.ListView_Group);
		CheckBox play = (CheckBox) row(list, 2).findViewById(R.id.CheckBox);
		// The newest player so far belongs to the ringtone row just bound.
		MediaPlayer player = players.get(players.size() - 1);
		play.setChecked(true);
		// Two seconds passes the 1000 ms clip, so completion unchecks the box.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(play.isChecked());
		// Playing again must work on the same player after completion.
		play.setChecked(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// A new name rebuilds the rows; only the newest player is kept.
		clickRow(list, 0);
		((EditText) ((LinearLayout) dialog().findViewById(R.id.content)).getChildAt(0)).setText("Office");
		clickDialog(R.id.positiveButton);
		// A rebuild makes new players, and every player except the last must have reached END,
		// that is, been released.
		assertTrue(players.size() > 1);
		for (MediaPlayer old : players.subList(0, players.size() - 1))
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
	}

	@Test
	public void simGroupAndBadRequests()
	{
		// The SIM group takes no ringtone and keeps its name, but its colour is saved.
		GroupEditActivity sim = edit(-3L);
		ListView list = (ListView) sim.findViewById(R.id.ListView_Group);
		// The ringtone row shows sim_no_ringtone and starts no picker.
		clickRow(list, 2);
		assertNull(shadowOf(sim).getNextStartedActivity());
		assertEquals(sim.getString(R.string.sim_no_ringtone),
				message());
		String shown = ((TextView) row(list, 4).findViewById(R.id.TextView_Desc)).getText().toString();
		clickRow(list, 4);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.SeekBar_Green)).setProgress(0);
		// Cancel discards the green change, so the colour row keeps its text.
		clickDialog(R.id.negativeButton);
		assertEquals(shown, ((TextView) row(list, 4).findViewById(R.id.TextView_Desc)).getText().toString());
		sim.findViewById(R.id.Button_Save).performClick();
		until(sim::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sim).getResultCode());
		// The row text is "#" plus the stored colour in hex, e.g. 0xff123456 shows as "#ff123456".
		assertEquals(shown, "#" + Integer.toHexString(cm.GetGroupInfo(app, -3L).GCGroupInfo.Color));

		// A group that is not there, or another action, is answered with RESULT_CANCELED and why.
		GroupEditActivity missing = edit(999L);
		// An unknown group finishes the screen during setup, with RESULT_CANCELED and a message
		// extra.
		assertTrue(missing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
		assertEquals("Load group info failed", shadowOf(missing).getResultIntent().getStringExtra("Message"));
		GroupEditActivity noId = Robolectric.buildActivity(GroupEditActivity.class, new Intent(Intent.ACTION_EDIT)).setup().get();
		assertEquals("Cannot edit group, groupId is -1", shadowOf(noId).getResultIntent().getStringExtra("Message"));
		GroupEditActivity view = Robolectric.buildActivity(GroupEditActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
		assertEquals("Action <android.intent.action.VIEW> is not supported", shadowOf(view).getResultIntent().getStringExtra("Message"));
	}

	@Test
	public void audioPickerSearchesBothVolumesAndAnswersPick()
	{
		// One internal and one external row. The search also looks at artists: "ann" finds
		// Morning.mp3 through "Ann Lee".
		String[][] rows = {{"internal", "Bells.ogg", "Phone Sounds"}, {"external", "Morning.mp3", "Ann Lee"}};
		for (String[] r : rows)
		{
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DISPLAY_NAME, r[1]);
			v.put(MediaStore.Audio.Media.TITLE, r[1]);
			v.put(MediaStore.Audio.Media.ARTIST, r[2]);
			app.getContentResolver().insert(MediaStore.Audio.Media.getContentUri(r[0]), v);
		}
		ActivityController<AudioPickerActivity> shown = Robolectric.buildActivity(AudioPickerActivity.class, new Intent(Intent.ACTION_PICK)).setup();
		AudioPickerActivity picker = shown.get();
		ListView list = picker.getListView();
		EditText search = (EditText) picker.findViewById(R.id.EditText_Search);
		search.setText("ann");
		assertEquals(1, list.getAdapter().getCount());
		picker.findViewById(R.id.ImageButton_CacnelSearch).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// A preview lets go of the one before; after the screen stops, rows bind and play again.
		for (String volume : new String[] {"internal", "external"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picker, ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), 1)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		((CheckBox) row(list, 0).findViewById(R.id.CheckBox)).setChecked(true);
		MediaPlayer first = picker.mPlayer;
		((CheckBox) row(list, 1).findViewById(R.id.CheckBox)).setChecked(true);
		// Checking the second row releases the first player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// After a full stop and restart, typing and then clearing a search rebinds the rows, and
		// they must still play.
		shown.pause().stop().restart().start().resume();
		search.setText("bells");
		search.setText("");
		((CheckBox) row(list, 0).findViewById(R.id.CheckBox)).setChecked(true);
		assertTrue(picker.mPlayer.isPlaying());
		// Internal rows come first, and each pick names its own volume.
		clickRow(list, 0);
		clickDialog(R.id.positiveButton);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The internal row lists first, and its pick answers with an INTERNAL_CONTENT_URI.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 1), shadowOf(picker).getResultIntent().getData());

		// Opened with ACTION_VIEW, the picker answers RESULT_CANCELED even after a confirmed pick.
		AudioPickerActivity other = Robolectric.buildActivity(AudioPickerActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		clickRow(other.getListView(), 1);
		clickDialog(R.id.positiveButton);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}
}
