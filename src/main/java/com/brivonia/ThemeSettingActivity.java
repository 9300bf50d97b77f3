/*
 * Shows a theme settings screen whose list rows open dialogs that edit the fields of the Theme
 * returned by AppConfig.Theme: two background choices, contact text colour, text size and maximum
 * lines. Background choices come from a grid of DrawableBack entries, and the grid's last cell
 * adds a new entry: a picked colour, or an image cropped by an external picker into a file on
 * external storage. The adapter waiting for a picked image is kept in mBackgroundAdapter between
 * StartPickImageIntent and onActivityResult. Save persists the theme through AppConfig.SaveTheme,
 * and both Save and Back ask MainActivityUpdater to redraw the background and to reload everything
 * if ContactNumber changed.
 */
package com.brivonia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.brivonia.adapter.DrawableBackgroundAdapter;
import com.brivonia.adapter.ThemeSettingAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Each edit is written straight into the Theme object and the open list row is refreshed by hand,
 * so the screen shows the new value before anything is saved.
 */
public class ThemeSettingActivity extends AdActivity {

	/**
	 * Set only while an image pick is pending, and cleared once its result has been added, so a
	 * second result cannot add to the same adapter.
	 */
	DrawableBackgroundAdapter mBackgroundAdapter;
	/**
	 * Taken once in onCreate and not reset by the Default button, so Save and Back compare against
	 * the value the screen opened with.
	 */
	int mOriginalContactNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        TAG = "ThemeSettingActivity";
        
        // The custom title feature has to be requested before setContentView, and its layout set
        // with setFeatureInt after it.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.theme);
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        LinearLayout title = (LinearLayout)this.findViewById(R.id.Title_Root);
        Bitmap bBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.title_bar);
        BitmapDrawable dBitmap = new BitmapDrawable(bBitmap);
        dBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        // The title's parent is emptied and the title added back so the tiled bitmap becomes the
        // background of the whole title area; REPEAT spreads it across the width while CLAMP
        // stretches its edge rows down the height.
        ViewGroup g = (ViewGroup) title.getParent();
        g.removeAllViews();
        g.setBackgroundDrawable(dBitmap);
        g.addView(title);

        InitializeAd();
        // Read before Initialize, because Initialize can be called again after the theme is reset
        // to defaults.
        mOriginalContactNumber = AppConfig.Theme(ThemeSettingActivity.this).ContactNumber;
        Initialize();
	}

	/**
	 * Builds the settings list and the two buttons; it is run again by the Default button so the
	 * list adapter is rebuilt from the reset theme.
	 */
	void Initialize()
	{
    	final Theme theme = AppConfig.Theme(ThemeSettingActivity.this);
		ThemeSettingAdapter themeAdapter = new ThemeSettingAdapter(ThemeSettingActivity.this);
		final ListView settings = (ListView) findViewById(R.id.ListView_Settings);
        settings.setAdapter(themeAdapter);
        // The clicked row view v is passed to the text dialogs so they can update its preview and
        // description in place.
        settings.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v,
					int pos, long arg3) {
				switch(pos)
				{
				case ThemeSettingAdapter.THEME_BACKGROUND:
					ShowSelectDrawableBackDialog(settings, theme, 0);
					break;
				case ThemeSettingAdapter.THEME_BACKGROUND_IN:
					ShowSelectDrawableBackDialog(settings, theme, 1);
					break;
				case ThemeSettingAdapter.THEME_CONTACT_TEXTCOLOR:
					ShowSelectTextColorDialog(v, theme);
					break;
				case ThemeSettingAdapter.THEME_CONTACT_TEXTSIZE:
					ShowThemeTextSizeDialog(v, theme);
					break;
				case ThemeSettingAdapter.THEME_CONTACT_TEXTMAXLINE:
					ShowThemeTextMaxlinesDialog(v, theme);
					break;
				}
			}
        });		

    	Button save = (Button)findViewById(R.id.Button_Save);
    	save.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
			
				// Saving comes first so the reload and background change below read the stored
				// theme.
				AppConfig.SaveTheme(ThemeSettingActivity.this);
				// A full reload is only requested when ContactNumber differs from the value at
				// start; the background is redrawn either way.
				if(mOriginalContactNumber != AppConfig.Theme(ThemeSettingActivity.this).ContactNumber)
				{
					MainActivityUpdater.Updater().ReloadAll();
				}
				SetBackground();
				finish();
			} 		
    	});
    	
    	Button setDefault = (Button)findViewById(R.id.Button_Default);
    	setDefault.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
			
				// Resets the stored theme, then Initialize rebuilds the list and re-registers both
				// button listeners.
				AppConfig.DefaultTheme(ThemeSettingActivity.this);
				Initialize();
			} 		
    	});
	}
	
	/**
	 * Back finishes the screen without AppConfig.SaveTheme, while still reloading on a
	 * ContactNumber change and redrawing the background.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				if(mOriginalContactNumber != AppConfig.Theme(ThemeSettingActivity.this).ContactNumber)
				{
					MainActivityUpdater.Updater().ReloadAll();
				}
				SetBackground();
				finish();
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The picker opens at the current colour; each chosen colour is stored at once and shown on
	 * the row as preview colour and hex text.
	 */
	void ShowSelectTextColorDialog(final View v, final Theme theme)
	{
		GCUtils.ShowCustomColorDialog(this, theme.ContactTextColor, new ColorPickerDialog.OnColorChangedListener() {
			
			public void colorChanged(int color) {
				
				theme.ContactTextColor = color;
				((TextView)v.findViewById(R.id.TextView_Preview)).setTextColor(color);
				((TextView)v.findViewById(R.id.TextView_Desc)).setText(Integer.toHexString(color));
			}
		});
	}
	
	/**
	 * where is not used for the colour choice; it is passed on only to the image picks so the
	 * cropped file goes to the index or in-group background file.
	 */
	void ShowCustomBackDialog(final DrawableBackgroundAdapter adapter, final int where)
	{
		GCUtils.GetOptionDialog(this).setTitle(R.string.options)
    		.setMessage(R.string.select_back_type)
    		.setItems(new String[]{ getString(R.string.back_color), getString(R.string.back_tile), getString(R.string.back_fit)},
    				new String[]{ getString(R.string.back_color_desc), getString(R.string.back_tile_desc), getString(R.string.back_fit_desc)},
    				new Drawable[]{ getResources().getDrawable(R.drawable.single_color), getResources().getDrawable(R.drawable.tile), getResources().getDrawable(R.drawable.fit) },
    				new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				
					switch(which)
					{
					// A colour back starts the picker at dark grey and is added to the adapter as
					// soon as a colour is chosen.
					case 0:
						GCUtils.ShowCustomColorDialog(ThemeSettingActivity.this, Color.DKGRAY, new ColorPickerDialog.OnColorChangedListener() {
							
							public void colorChanged(int color) {
								
								DrawableBack add = new DrawableBack(DrawableBack.COLOR);
								add.Color = color;
								adapter.AddBack(add);
							}
						});
						break;
					case 1:
						StartPickImageIntent(adapter, DrawableBack.IMAGE_TILE, where);
						break;
					case 2:
						StartPickImageIntent(adapter, DrawableBack.IMAGE_FIT, where);
					}
				} 		
    		}).setNegativeButton(android.R.string.cancel, null).show();
	}
	
	/**
	 * where selects the background being edited: 0 writes IndexBackground and 1 writes
	 * InGroupBackground, and it also picks the dialog message.
	 */
	void ShowSelectDrawableBackDialog(final ListView list, final Theme theme, final int where)
	{
		View layout = View.inflate(this, R.layout.drawable_back_selection, null);
		final GridView grid = (GridView)layout.findViewById(R.id.GridView_Backs);
		final DrawableBackgroundAdapter adapter = new DrawableBackgroundAdapter(this, where);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> ad, View arg1,
					int pos, long arg3) {
			
				// Every cell before the last is a selectable back whose drawable is previewed as
				// the grid's background; the last cell opens the dialog that adds a custom back.
				if(pos < ad.getCount()-1)
				{
					DrawableBack back = (DrawableBack)ad.getItemAtPosition(pos);
					grid.setBackgroundDrawable(back.GetDrawable(ThemeSettingActivity.this));
					adapter.SetSelection(pos);
				}
				else
				{
					ShowCustomBackDialog(adapter, where);
				}
			} 	
		});
		
		// A where other than 0 or 1 leaves titleRes at 0.
		int titleRes = 0;
		switch(where)
		{
		case 0:
			titleRes = R.string.theme_background;
			break;
		case 1:
			titleRes = R.string.theme_background_ingroup;
			break;
		}
		
		GCUtils.GetOptionDialog(this).setTitle(R.string.options).setMessage(titleRes).setContentView(layout)
		.setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				// The adapter's current selection is stored only on Apply; Cancel leaves the theme
				// untouched even after previewing other backs.
				switch(where)
				{
				case 0:
					theme.IndexBackground = adapter.GetSelection();
					SetBackground();
					break;
				case 1:
					theme.InGroupBackground = adapter.GetSelection();
					SetBackground();
					break;
				}
				
				// where is used as the list position of the row to refresh, offset by the first
				// visible position; getChildAt returns null when that row is off screen, which
				// skips the icon update.
				View v = list.getChildAt(where - list.getFirstVisiblePosition());
				if(v != null)
				{
					switch(where)
					{
					case 0:
						((ImageView)v.findViewById(R.id.ImageView_Icon)).setBackgroundDrawable(theme.IndexBackground.GetDrawable(ThemeSettingActivity.this));
						break;
					case 1:
						((ImageView)v.findViewById(R.id.ImageView_Icon)).setBackgroundDrawable(theme.InGroupBackground.GetDrawable(ThemeSettingActivity.this));
						break;
					}
				}
			}      			
		}).show();
	}
	
	/**
	 * Returns a File named file inside a groupcontact folder on external storage, creating the
	 * folder and an empty file if missing; an existing file is kept as it is.
	 */
	private File GetBackFile(String file)
	{
		String path = Environment.getExternalStorageDirectory().getPath();
		path += "/groupcontact";
		File dir = new File(path);
		dir.mkdirs();
		File backFile = new File(dir, file);
		try {
			// An IOException here is ignored and the File object is still returned.
			backFile.createNewFile();
		} catch (IOException e) {
			
		}
		
		return backFile;
	}
	
	 private Uri GetTempUri(String file) {
		
		    return Uri.fromFile(GetBackFile(file));
	}
	
	/**
	 * Shows an alert and returns false unless external storage state is exactly MEDIA_MOUNTED.
	 */
	boolean CheckSDCard()
	{
		String state = Environment.getExternalStorageState();
		if(!state.equals(Environment.MEDIA_MOUNTED))
		{
			GCUtils.GetAlertDialog(this).setTitle(R.string.sdcard_not_ready).setMessage(R.string.sdcard_not_ready_msg)
			.setPositiveButton(R.string.confirm, null).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts a crop-capable image pick whose JPEG result is written to the background file chosen
	 * by where; tiles use request code 8 and fitted images 9, which onActivityResult uses to pick
	 * the back type.
	 */
	void StartPickImageIntent(final DrawableBackgroundAdapter adapter, final int method, final int where)
	{	    
		if(!CheckSDCard())
		{
			return;
		}
		
		View root = this.findViewById(R.id.LinearLayout_ThemeRoot);
		int baseWidth = 240;
		int width = baseWidth;
		// The fit crop keeps the screen's aspect at a width of 240: a root measured at 480 by 800
		// gives a ratio of about 1.667 and a height of 400.
		float ratio = ((float)root.getMeasuredHeight())/root.getMeasuredWidth();
		int height = (int)(baseWidth*ratio);
		String file = null;
		switch(where)
		{
		case 0:
			file = AppConfig.THEME_BACKGROUND_INDEX_FILE;
			break;
		case 1:
			file = AppConfig.THEME_BACKGROUND_INGROUP_FILE;
			break;
		}
		
		// Kept so onActivityResult knows which adapter receives the new back.
		mBackgroundAdapter = adapter;
		
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	    intent.setType("image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);

	    // Tiles are cropped square at 200 by 200 pixels.
	    if(method == DrawableBack.IMAGE_TILE)
	    {
		    intent.putExtra("outputX", 200);
		    intent.putExtra("outputY", 200);
		    intent.putExtra("scale", true);
		    intent.putExtra("return-data", false);
		    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, GetTempUri(file));
		    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		    intent.putExtra("noFaceDetection", true); // no face detection
		    startActivityForResult(intent, 8);
	    }
	    else
	    {
		    intent.putExtra("outputX", width);
		    intent.putExtra("outputY", height);
		    // These replace the 1 by 1 aspect set above, so the crop box matches the 240 by height
		    // output.
		    intent.putExtra("aspectX", width);
		    intent.putExtra("aspectY", height);
		    intent.putExtra("scale", true);
		    intent.putExtra("return-data", false);
		    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, GetTempUri(file));
		    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		    intent.putExtra("noFaceDetection", true); // no face detection
		    startActivityForResult(intent, 9);
	    }
	}
	
	/**
	 * The seek bar runs from 0 and is shifted by the minimum, so with a minimum of 2 a progress of
	 * 3 shows and stores 5.
	 */
	void ShowThemeTextMaxlinesDialog(final View v, final Theme theme)
	{
		View layout = View.inflate(this, R.layout.seekbar_size, null);
		final SeekBar size = (SeekBar)layout.findViewById(R.id.SeekBar);
		size.setMax(AppConfig.CONTACT_TEXTVIEW_MAX_MAXLINES - AppConfig.CONTACT_TEXTVIEW_MIN_MAXLINES);
		
		final TextView text = (TextView)layout.findViewById(R.id.TextView_Size);
		
		size.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
			
				text.setText(String.valueOf(AppConfig.CONTACT_TEXTVIEW_MIN_MAXLINES + progress));
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			
				
			}

			public void onStopTrackingTouch(SeekBar arg0) {
			
				
			}

		});
		
		// The current value is converted back to progress by subtracting the minimum, and the
		// label is set directly in case the progress did not change.
		size.setProgress(theme.ContactTextMaxlines - AppConfig.CONTACT_TEXTVIEW_MIN_MAXLINES);
		text.setText(String.valueOf(theme.ContactTextMaxlines));
		
		GCUtils.GetConfirmDialog(this).setTitle(R.string.setting).setMessage(R.string.theme_contactview_maxlines).setContentView(layout).setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			
				// Stored only on Done; moving the bar changes just the label in the dialog.
				theme.ContactTextMaxlines = size.getProgress() + AppConfig.CONTACT_TEXTVIEW_MIN_MAXLINES;
				((TextView)v.findViewById(R.id.TextView_Desc)).setText(String.valueOf(theme.ContactTextMaxlines));
				((TextView)v.findViewById(R.id.TextView_Preview)).setMaxLines(theme.ContactTextMaxlines);
			} 		
		}).setNegativeButton(android.R.string.cancel, null).show();
	}
	
	/**
	 * Works like the max-lines dialog but over the text size range, and applies the size to the
	 * preview in dip units.
	 */
	void ShowThemeTextSizeDialog(final View v, final Theme theme)
	{
		View layout = View.inflate(this, R.layout.seekbar_size, null);
		final SeekBar size = (SeekBar)layout.findViewById(R.id.SeekBar);
		size.setMax(AppConfig.CONTACT_TEXTVIEW_MAXSIZE - AppConfig.CONTACT_TEXTVIEW_MINSIZE);
		
		final TextView text = (TextView)layout.findViewById(R.id.TextView_Size);
		
		size.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
			
				text.setText(String.valueOf(AppConfig.CONTACT_TEXTVIEW_MINSIZE + progress));
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			
				
			}

			public void onStopTrackingTouch(SeekBar arg0) {
			
				
			}

		});
		
		// Progress is the theme's size minus the minimum; a theme size of 14 with a minimum of 10
		// puts the bar at 4.
		size.setProgress(theme.ContactTextSize - AppConfig.CONTACT_TEXTVIEW_MINSIZE);
		text.setText(String.valueOf(theme.ContactTextSize));
		
		GCUtils.GetConfirmDialog(this).setTitle(R.string.setting).setMessage(R.string.theme_contactview_textsize).setContentView(layout).setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			
				theme.ContactTextSize = size.getProgress() + AppConfig.CONTACT_TEXTVIEW_MINSIZE;
				((TextView)v.findViewById(R.id.TextView_Desc)).setText(String.valueOf(theme.ContactTextSize));
				((TextView)v.findViewById(R.id.TextView_Preview)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.ContactTextSize);
			} 		
		}).setNegativeButton(android.R.string.cancel, null).show();
	}
	
	/**
	 * Both backgrounds are applied by asking MainActivityUpdater to change the main screen's
	 * background, not by drawing anything here.
	 */
	void SetBackground()
	{
		MainActivityUpdater.Updater().ChangeBackground();
	}

	/**
	 * Only the crop requests 8 and 9 are handled; other request codes and cancelled picks change
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		switch(requestCode)
		{
		case 8:
		    // A picker that does not crop answers without the file's uri as its action, and a
		    // recreated screen no longer has the adapter that asked; both leave the backs as they are.
		    if (resultCode == Activity.RESULT_OK && data != null && data.getAction() != null && mBackgroundAdapter != null) {
				// Request code 8 comes from the tile branch of StartPickImageIntent, so the new
				// back is type 1, matching the tile entry of ShowCustomBackDialog. Only the last
				// path segment (the file name) is kept as Path.
				DrawableBack back = new DrawableBack(DrawableBack.IMAGE_TILE);
				back.Path = Uri.parse(data.getAction()).getLastPathSegment();
				mBackgroundAdapter.AddBack(back);
				mBackgroundAdapter = null;
		    }
			break;
		// Same handling as the tile case, but the result is added as a fitted image back.
		case 9:
		    if (resultCode == Activity.RESULT_OK && data != null && data.getAction() != null && mBackgroundAdapter != null) {
		    	
				DrawableBack back = new DrawableBack(DrawableBack.IMAGE_FIT);
				back.Path = Uri.parse(data.getAction()).getLastPathSegment();
				mBackgroundAdapter.AddBack(back);
				mBackgroundAdapter = null;
		    }
			break;
		}
	}
}
