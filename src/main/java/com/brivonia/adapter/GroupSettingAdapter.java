/*
 * Backs a five-row list that edits one contact group's settings: its name, how many rows it
 * displays, its ringtone, its icon and its color. SetGroup must run before any row is built or
 * Save is called, because both read the group object. Edits from the rows and from the setters are
 * written straight into that object and into the held icon, and they reach storage only through
 * Save. The ringtone row owns a MediaPlayer, which Dispose stops and releases.
 */
package com.brivonia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivonia.GCUtils;
import com.brivonia.R;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GroupSettingAdapter extends BaseAdapter {

	CacheGroupInfo mGroup;
	Context mContext;
	/**
	 * Row positions used by getView's switch; getCount's fixed 5 covers exactly positions 0 to 4.
	 */
	public static final int DISPLAY_ROW = 1, RINGTONE = 2, PHOTO = 3, COLOR = 4, NAME = 0;
	/**
	 * Owned by the ringtone row. SetupRingtoneView releases the previous player before building a
	 * new one, and Dispose releases the current one.
	 */
	MediaPlayer mPlayer;
	/**
	 * Icon as currently edited; null means the group has no icon. Save compresses whatever is held
	 * here.
	 */
	Bitmap mIcon;
	CheckBox mPlayBtn;
	public GroupSettingAdapter(Context c)
	{
		super();
		mContext = c;
	}
	/**
	 * Needs the ringtone row to have been built first, since mPlayBtn is set only in
	 * SetupRingtoneView. When a ringtone is set, unchecking runs that row's listener, which stops
	 * playback if the player is playing.
	 */
	public void StopPlaying()
	{
		mPlayBtn.setChecked(false);
	}
	public void Dispose()
	{
		// Stops playback first if it is running, then frees the player's native resources.
		if(mPlayer != null)
		{
			if (mPlayer.isPlaying()) mPlayer.stop();
			mPlayer.release();
		}
	}
	public void SetGroupIcon(Bitmap img)
	{
		mIcon = img;
		notifyDataSetChanged();
	}
	public void SetColor(int color)
	{
		// Changes the in-memory group info only; the new color is written to storage by Save.
		mGroup.GCGroupInfo.Color = color;
		notifyDataSetChanged();
	}

	public void SetGroup(CacheGroupInfo group)
	{
		mPlayer = null;
		mGroup = group;
		// The icon is fetched only when the group info says the group has one.
		if(mGroup.GCGroupInfo.HasIcon)
		{
			mIcon = ContactManager.Manager().GetGroupIcon(mContext, mGroup.GroupId);
		}
	}
	public void SetName(String name)
	{
		mGroup.Name = name;
		this.notifyDataSetChanged();
	}
	/**
	 * Returns false, after showing an alert, when the name is null or empty. Otherwise a 0 from
	 * UpdateGroup stops the save before the group info is written, and the final result is
	 * UpdateGCGroupInfo's.
	 */
	public boolean Save()
	{
		boolean ok = false;
		if(mGroup.Name == null || mGroup.Name.equals(""))
		{
			// The handler is tied to the main looper so the alert is handled on the UI thread.
			GCUtils.ShowAlertDialog(mContext, new Handler(mContext.getMainLooper()), mContext.getString(R.string.plz_enter_group_name));
		}
		else
		{
			byte [] data = null;
			if(mIcon != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 100 into an in-memory buffer. When there is no icon, data stays
				// null and is still passed on to UpdateGCGroupInfo.
				mIcon.compress(Bitmap.CompressFormat.JPEG,100, baos);
				data =  baos.toByteArray();
			}
			// Group ids -2 and -3 are not renamed through UpdateGroup
			if(!(mGroup.GroupId == ContactManager.GROUPID_NON || mGroup.GroupId == ContactManager.GROUPID_SIM))
			{
				 if (ContactManager.Manager().UpdateGroup(mContext,mGroup.GroupId, mGroup.Name)==0) 
					 return false;
			}
			 ok = ContactManager.Manager().UpdateGCGroupInfo(mContext, mGroup.GCGroupInfo, data);
		}
		return ok;
	}
	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// convertView is not reused: each position has its own layout, so every call inflates a fresh
	// row.
	View v = null;
		switch(position)
		{
		case NAME:
			v = View.inflate(mContext, R.layout.set_text, null);
			((TextView)v.findViewById(R.id.TextView_Function)).setText(mGroup.Name);
			((TextView)v.findViewById(R.id.TextView_Desc)).setText(R.string.group_name);
			break;
		case DISPLAY_ROW:				
			v = View.inflate(mContext, R.layout.set_seekbar,null);

			final TextView desc = (TextView)v.findViewById(R.id.TextView_Desc);
			desc.setText(R.string.show_all);
			SeekBar seek = (SeekBar)v.findViewById(R.id.SeekBar);
			// A max of 4 gives positions 0 to 4, and each maps to a label below; 0 means show all.
			seek.setMax(4);
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {						
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
					// Stored right away on the group info; the value is persisted only on Save.
					mGroup.GCGroupInfo.NumDisplay = progress;
					switch(progress)
					{
					case 0:
						desc.setText(R.string.show_all);
						break;
					case 1:
						desc.setText(R.string.show_1);
						break;
					case 2:
						desc.setText(R.string.show_2);
						break;
					case 3:
						desc.setText(R.string.show_3);
						break;
					case 4:
						desc.setText(R.string.show_4);
						break;
					}
					
				}
			});
			// Set after the listener is attached so that the label matches the stored value. For
			// example, NumDisplay 3 moves the bar from 0 to 3, which fires onProgressChanged and
			// shows show_3. NumDisplay 0 is no change and fires nothing, so the show_all text set
			// above stays.
			seek.setProgress(mGroup.GCGroupInfo.NumDisplay);
		((TextView)v.findViewById(R.id.TextView_Function)).setText(R.string.max_row);
			break;
		case RINGTONE:
			v = View.inflate(mContext, R.layout.set_ringtone,null);
			SetupRingtoneView(v);
			break;
		case PHOTO:
			v = View.inflate(mContext, R.layout.set_group_photo, null);
			final ImageView icon = ((ImageView)v.findViewById(R.id.ImageView_Icon));
			if(mIcon!= null)
			{
				icon.setBackgroundDrawable(new BitmapDrawable(mIcon));
			}
			((TextView)v.findViewById(R.id.TextView_Desc)).setText(R.string.group_icon_desc);
			((TextView)v.findViewById(R.id.TextView_Function)).setText(R.string.group_icon);
			Button removeIcon = (Button)v.findViewById(R.id.Button_NoPhoto);
			removeIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Clearing mIcon makes a later Save send null icon data. Only this ImageView
					// is cleared; the list is not notified.
					mIcon = null;
					icon.setBackgroundDrawable(null);
				}
			});
			break;
		case COLOR:
			v = View.inflate(mContext, R.layout.theme_drawable, null);
			((ImageView)v.findViewById(R.id.ImageView_Icon)).setBackgroundColor(mGroup.GCGroupInfo.Color);
			((TextView)v.findViewById(R.id.TextView_Desc)).setText("#" + Integer.toHexString(mGroup.GCGroupInfo.Color));
			((TextView)v.findViewById(R.id.TextView_Function)).setText(R.string.group_color);
			break;
		}
		return v;
	}
	/**
	 * Builds a new MediaPlayer each time the row is built, after releasing the previous one. If
	 * setDataSource fails, the error is shown but mPlayer stays non-null and the play box is still
	 * enabled.
	 */
	void SetupRingtoneView(View view)
	{
		// Each rebuild of this row creates a new player, so the previous one is freed here first.
		if(mPlayer != null) mPlayer.release();
		mPlayer = null;
		mPlayBtn = (CheckBox)view.findViewById(R.id.CheckBox);

		// A null or empty ringtone URI leaves no player and disables the play box.
		if(mGroup.GCGroupInfo.Ringtone == null || mGroup.GCGroupInfo.Ringtone.equals(""))
		{
			((TextView)view.findViewById(R.id.TextView_Desc)).setText(R.string.no_specified_ringtone);
			mPlayBtn.setEnabled(false);
		}
		else
		{
			((TextView)view.findViewById(R.id.TextView_Desc)).setText(mGroup.GCGroupInfo.RingtoneDisplayName);
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(mContext, Uri.parse(mGroup.GCGroupInfo.Ringtone));
			} catch (IllegalArgumentException e) {
				// The cast assumes the adapter was built with an Activity as its context.
				GCUtils.ShowErrorMsg((Activity)mContext, e.toString());
				e.printStackTrace();
			} catch (SecurityException e) {
				GCUtils.ShowErrorMsg((Activity)mContext, e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				GCUtils.ShowErrorMsg((Activity)mContext, e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				GCUtils.ShowErrorMsg((Activity)mContext, e.toString());
				e.printStackTrace();
			}
			mPlayBtn.setEnabled(true);
			mPlayBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Guards the case where no player exists for this row.
					if(mPlayer != null)
						if(isChecked)
						{
							try {

								// prepare runs on every check. This works because the completion
								// handler stops the player, and a stopped player can be prepared
								// again.
								mPlayer.prepare();
								mPlayer.seekTo(0);
								mPlayer.start();
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// The completed player is stopped so that the next check can
										// prepare it again. Unchecking resets the button, and the
										// listener then finds the player not playing.
										mp.stop();
										mPlayBtn.setChecked(false);
									}
								});
							} catch (IllegalStateException e) {
								GCUtils.ShowErrorMsg((Activity)mContext, e.toString());
								e.printStackTrace();
							} catch (IOException e) {
								GCUtils.ShowErrorMsg((Activity)mContext, e.toString());
								e.printStackTrace();
							}
						}
						else
						{
							// Unchecking stops the player only while it is playing, so this path
							// stays quiet when the completion handler has already stopped it.
							if(mPlayer.isPlaying())
								mPlayer.stop();
						}
					
				}
			});
		}
		((TextView)view.findViewById(R.id.TextView_Function)).setText(R.string.group_ringtone);
	}

}
