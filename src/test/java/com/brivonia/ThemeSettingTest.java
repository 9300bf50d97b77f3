/*
 * Opens the theme screen from the contacts tab's theme button, changes its rows, and checks both
 * what AppConfig loads back and what the tab shows after returning. OpenTheme catches the intent
 * the tab started, stops the tab and builds the theme activity from that intent. SaveAndReturn
 * saves, hands the tab a result and restarts it. Row maps a list position to its child view, and
 * the small helpers tap rows, press dialog buttons and move sliders. The last test drives the
 * colour picker dialog on its own.
 */
package com.brivonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Job 15: the theme screen, opened from the contacts tab, and what the tab shows on return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ThemeSettingTest extends ContactsTabCase
{
	/**
	 * The tab's controller, kept so the tab can be paused, stopped and restarted around the theme
	 * screen.
	 */
	ActivityController<MainTabActivity> mTab;
	/**
	 * The request the tab started; its intent opens the theme screen and later carries the result
	 * back.
	 */
	IntentForResult mOpened;
	ThemeSettingActivity mTheme;
	ListView mRows;

	@After
	public void forgetTheme()
	{
		// The theme is held in a static field, so it is dropped after each test to keep it from
		// reaching the next one.
		AppConfig.mTheme = null;
	}

	/** The contacts tab, then its theme button, as the user goes there. */
	void OpenTheme()
	{
		AppConfig.mTheme = null;
		long family = group("Family");
		for (String name : new String[]{"Ann", "Ben", "Cara", "Dan", "Eve"})
			contact(name, "555", family);
		mTab = Robolectric.buildActivity(MainTabActivity.class).setup();
		tab = mTab.get();
		ui = tab.mUI;
		until(() -> loaded());
		tab.findViewById(R.id.ImageButton_Theme).performClick();
		mOpened = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(GCUtils.INTENT_THEME_SETTING, mOpened.requestCode);
		// The tab is paused and stopped as the theme screen covers it, so the restart and resume
		// in SaveAndReturn run its return path.
		mTab.pause().stop();
		mTheme = Robolectric.buildActivity(ThemeSettingActivity.class, mOpened.intent).setup().get();
		mRows = (ListView)mTheme.findViewById(R.id.ListView_Settings);
	}

	/** Saves, and the contacts tab comes back with the theme's result. */
	void SaveAndReturn()
	{
		mTheme.findViewById(R.id.Button_Save).performClick();
		assertTrue(mTheme.isFinishing());
		// The tab gets a cancelled result, so what it shows after the restart has to come from the
		// theme the screen stored.
		shadowOf(tab).receiveResult(mOpened.intent, Activity.RESULT_CANCELED, null);
		mTab.restart().resume();
		until(() -> loaded());
	}

	View Row(int pos)
	{
		// A ListView holds children only for the rows on screen, so the adapter position is offset
		// by the first visible one.
		return mRows.getChildAt(pos - mRows.getFirstVisiblePosition());
	}

	String Desc(int pos)
	{
		return ((TextView)Row(pos).findViewById(R.id.TextView_Desc)).getText().toString();
	}

	Dialog Tap(int pos)
	{
		// Each row opens a dialog on click, and the latest dialog shown is the one returned.
		mRows.performItemClick(Row(pos), pos, 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens a background row and taps a cell of its grid. */
	void PickBack(int row, int cell)
	{
		((GridView)Tap(row).findViewById(R.id.GridView_Backs)).performItemClick(null, cell, 0);
	}

	void Press(Dialog d, int button)
	{
		d.findViewById(button).performClick();
	}

	void Slide(int pos, int progress)
	{
		((SeekBar)Row(pos).findViewById(R.id.SeekBar)).setProgress(progress);
	}

	@Test
	public void eachRowChangesItsValueAndSaveShowsOnTheContactsTab()
	{
		OpenTheme();
		Bitmap wall = BitmapFactory.decodeResource(mTheme.getResources(), R.drawable.wall1);
		// Cell 4 of the index background grid is the tiled wall1 image, as the saved theme
		// confirms below.
		PickBack(0, 4);
		Press(ShadowDialog.getLatestDialog(), R.id.positiveButton);
		assertTrue(wall.sameAs(((BitmapDrawable)Row(0).findViewById(R.id.ImageView_Icon).getBackground()).getBitmap()));
		// Cell 1 of the in-group background grid is the dark gray colour.
		PickBack(1, 1);
		Press(ShadowDialog.getLatestDialog(), R.id.positiveButton);
		Dialog colour = Tap(2);
		((SeekBar)colour.findViewById(R.id.SeekBar_Red)).setProgress(0);
		// With red set to 0 the saved text colour is 0xff00ffff, so alpha, green and blue keep
		// their full values.
		Press(colour, R.id.positiveButton);
		Dialog size = Tap(3);
		((SeekBar)size.findViewById(R.id.SeekBar)).setProgress(8);
		// Size progress 8 reads as 20, both in the dialog and on the row.
		assertEquals("20", ((TextView)size.findViewById(R.id.TextView_Size)).getText().toString());
		Press(size, R.id.positiveButton);
		assertEquals("20", Desc(3));
		Dialog lines = Tap(4);
		((SeekBar)lines.findViewById(R.id.SeekBar)).setProgress(2);
		Press(lines, R.id.positiveButton);
		assertEquals("3", Desc(4));
		Slide(5, 6);
		Slide(6, 12);
		Slide(7, 2);
		// The slider rows show their values at once: photo space 6, row space 12 and contact
		// number 5, the last from progress 2.
		assertEquals("6 12 5", Desc(5) + " " + Desc(6) + " " + Desc(7));
		SaveAndReturn();

		Theme saved = AppConfig.LoadTheme(mTheme);
		assertEquals(R.drawable.wall1, saved.IndexBackground.ResourceId);
		assertEquals(DrawableBack.IMAGE_TILE, saved.IndexBackground.Type);
		assertEquals(R.color.dark_gray, saved.InGroupBackground.ResourceId);
		assertEquals(0xff00ffff, saved.ContactTextColor);
		assertEquals("20 3 6 12 5", saved.ContactTextSize + " " + saved.ContactTextMaxlines + " "
				+ saved.ContactPhotoSpace + " " + saved.GroupRowSpace + " " + saved.ContactNumber);
		// A contact number of 5 gives the grid five columns.
		assertEquals(5, globalGrid().getNumColumns());
		assertTrue(wall.sameAs(((BitmapDrawable)globalGrid().getBackground()).getBitmap()));
		assertEquals(mTheme.getResources().getColor(R.color.dark_gray),
				((ColorDrawable)tab.findViewById(R.id.LinearLayout_Root).getBackground()).getColor());
	}

	/** The background dialog of a row, and the options dialog of its last (custom) cell. */
	Dialog[] Custom(int row)
	{
		Dialog backs = Tap(row);
		GridView grid = (GridView)backs.findViewById(R.id.GridView_Backs);
		// The last cell of the grid is the custom one, which opens an options dialog.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		return new Dialog[]{backs, ShadowDialog.getLatestDialog()};
	}

	@Test
	public void customBackgroundFromAPickedImageIsSavedAndShown() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OpenTheme();
		Dialog[] d = Custom(0);
		((ListView)d[1].findViewById(R.id.items)).performItemClick(null, 1, 0);
		IntentForResult pick = shadowOf(mTheme).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The pick asks for its output in groupcontact/indexback.jpg under external storage, which
		// is why the card has to be mounted.
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(Environment.getExternalStorageDirectory(), "groupcontact/indexback.jpg");
		assertEquals(file.getPath(), out.getPath());
		// The picker crops the image into the file it was given and answers with that file's uri.
		Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// A solid green 30 by 20 picture, so the stored back can be compared pixel for pixel.
		image.eraseColor(Color.GREEN);
		try (FileOutputStream f = new FileOutputStream(file))
		{
			image.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// A picker that cannot crop answers with the image's uri alone; that adds no back.
		shadowOf(mTheme).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(out));
		// This answer carries the file's uri as the intent action, and it is the answer that adds
		// the picked back.
		shadowOf(mTheme).receiveResult(pick.intent, Activity.RESULT_OK, new Intent(out.toString()));
		GridView grid = (GridView)d[0].findViewById(R.id.GridView_Backs);
		// The added back sits just before the custom cell, at count minus 2.
		grid.performItemClick(null, grid.getCount() - 2, 0);
		Press(d[0], R.id.positiveButton);
		SaveAndReturn();

		DrawableBack saved = AppConfig.LoadTheme(mTheme).IndexBackground;
		assertEquals("indexback.jpg", saved.Path);
		assertTrue(image.sameAs(((BitmapDrawable)saved.GetDrawable(mTheme)).getBitmap()));
		assertTrue(image.sameAs(((BitmapDrawable)globalGrid().getBackground()).getBitmap()));
	}

	@Test
	public void noCardCancelDefaultAndBack()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		OpenTheme();
		Dialog[] d = Custom(0);
		((ListView)d[1].findViewById(R.id.items)).performItemClick(null, 2, 0);
		// With no card, option 2 shows a dialog titled sdcard_not_ready instead of starting a
		// pick.
		assertEquals(mTheme.getString(R.string.sdcard_not_ready),
				((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		assertNull(shadowOf(mTheme).getNextStartedActivityForResult());
		// Cancel keeps the background the theme had.
		((GridView)d[0].findViewById(R.id.GridView_Backs)).performItemClick(null, 4, 0);
		Press(d[0], R.id.negativeButton);
		assertEquals(DrawableBack.COLOR, AppConfig.Theme(mTheme).IndexBackground.Type);
		// Default puts the rows back to the default theme.
		Slide(7, 0);
		mTheme.findViewById(R.id.Button_Default).performClick();
		// The row is read only after the main looper is idled, once the queued updates from
		// Default have run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("4", Desc(7));
		// Back leaves without storing.
		Slide(7, 2);
		mTheme.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(mTheme.isFinishing());
		// The stored contact number stays 4, not the 2 set on the slider.
		assertEquals(4, AppConfig.LoadTheme(mTheme).ContactNumber);
	}

	@Test
	public void colourPickerSwatchesBlendEachChannel()
	{
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda store the picked colour, since a lambda can only
		// capture effectively final locals.
		int[] picked = new int[1];
		ColorPickerDialog d = new ColorPickerDialog(a, c -> picked[0] = c, Color.BLACK);
		d.show();
		GridView swatches = (GridView)((android.view.ViewGroup)d.findViewById(android.R.id.content)).getChildAt(0);
		// Half-way from magenta to blue, and from blue to cyan.
		swatches.performItemClick(null, 15, 0);
		assertEquals(Color.argb(0xBB, 0x7F, 0x00, 0xFF), picked[0]);
		swatches.performItemClick(null, 25, 0);
		assertEquals(Color.argb(0xBB, 0x00, 0x7F, 0xFF), picked[0]);
	}
}
