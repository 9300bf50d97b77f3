/*
 * Shows the theme settings as eight fixed rows, one per THEME_ constant, and each row is built
 * from a layout picked by its position. Every row reads its current value from
 * AppConfig.Theme(mContext). The three seek bar rows also write the new value back to that theme
 * object while the bar moves, and update their label at once. Contact spacing and contacts per row
 * also call CalculateContactPhotoWidth.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.R;

public class ThemeSettingAdapter extends BaseAdapter
{
	/**
	 * Row positions run from 0 to 7 in this order, and getView's switch selects on them, so
	 * inserting a constant shifts every later row and getCount must change to match.
	 */
	public static final int THEME_BACKGROUND = 0;
	public static final int THEME_BACKGROUND_IN = THEME_BACKGROUND+1;
	public static final int THEME_CONTACT_TEXTCOLOR = THEME_BACKGROUND_IN+1;
	public static final int THEME_CONTACT_TEXTSIZE = THEME_CONTACT_TEXTCOLOR+1;
	public static final int THEME_CONTACT_TEXTMAXLINE = THEME_CONTACT_TEXTSIZE+1;

	public static final int THEME_CONTACT_SPACE = THEME_CONTACT_TEXTMAXLINE+1;
	public static final int THEME_GROUP_ROW_SPACE = THEME_CONTACT_SPACE+1;
	public static final int THEME_CONTACT_NUMBER = THEME_GROUP_ROW_SPACE+1;
	
	Context mContext;
	
	public ThemeSettingAdapter(Context c)
	{
		mContext = c;
	}
	
	@Override
	public int getCount() 
	{
		// Matches the eight THEME_ constants; a higher count would reach the default case and
		// return a null view.
		return 8;
	}

	@Override
	public Object getItem(int position) 
	{
		// The row's position, boxed as an Integer, is its only item data.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		switch (position) 
		{
		// This row and the next share the theme_drawable layout. This row leaves TextView_Function
		// as the layout sets it.
		case THEME_BACKGROUND:
		{
			view = View.inflate(mContext, R.layout.theme_drawable, null);
			ImageView imgV = (ImageView)view.findViewById(R.id.ImageView_Icon);
			imgV.setBackgroundDrawable(AppConfig.Theme(mContext).IndexBackground.GetDrawable(mContext));
			TextView textV = (TextView)view.findViewById(R.id.TextView_Desc);
			textV.setText(AppConfig.Theme(mContext).IndexBackground.GetTypeString(mContext));
		}
			break;
			
		case THEME_BACKGROUND_IN:
		{
			view = View.inflate(mContext, R.layout.theme_drawable, null);
			ImageView imgV = (ImageView)view.findViewById(R.id.ImageView_Icon);
			imgV.setBackgroundDrawable(AppConfig.Theme(mContext).InGroupBackground.GetDrawable(mContext));
			TextView textV = (TextView)view.findViewById(R.id.TextView_Desc);
			textV.setText(AppConfig.Theme(mContext).InGroupBackground.GetTypeString(mContext));
			textV = (TextView)view.findViewById(R.id.TextView_Function);
			textV.setText(R.string.theme_background_ingroup);
		}
			break;
			
		case THEME_CONTACT_TEXTCOLOR:
		{
			view = View.inflate(mContext, R.layout.theme_text_size, null);
			TextView textV = (TextView)view.findViewById(R.id.TextView_Desc);
			// Shows the colour as hex with no padding, so 0xFF000000 appears as "ff000000".
			textV.setText(Integer.toHexString(AppConfig.Theme(mContext).ContactTextColor));
			textV = (TextView)view.findViewById(R.id.TextView_Function);
			textV.setText(R.string.theme_contactview_textcolor);
			textV = (TextView)view.findViewById(R.id.TextView_Preview);
			textV.setTextColor(AppConfig.Theme(mContext).ContactTextColor);
		}
			break;
			
		// Unlike the colour and max lines rows, this one leaves TextView_Function as the
		// theme_text_size layout sets it.
		case THEME_CONTACT_TEXTSIZE:
		{
			view = View.inflate(mContext, R.layout.theme_text_size, null);
			TextView textV = (TextView)view.findViewById(R.id.TextView_Desc);
			textV.setText(String.valueOf(AppConfig.Theme(mContext).ContactTextSize));
			textV = (TextView)view.findViewById(R.id.TextView_Preview);
			textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppConfig.Theme(mContext).ContactTextSize);
		}
		break;
		
		case THEME_CONTACT_TEXTMAXLINE:
		{
			view = View.inflate(mContext, R.layout.theme_text_size, null);
			TextView textV = (TextView)view.findViewById(R.id.TextView_Desc);
			textV.setText(String.valueOf(AppConfig.Theme(mContext).ContactTextMaxlines));
			textV = (TextView)view.findViewById(R.id.TextView_Function);
			textV.setText(R.string.theme_contactview_maxlines);
			textV = (TextView)view.findViewById(R.id.TextView_Preview);
			textV.setMaxLines(AppConfig.Theme(mContext).ContactTextMaxlines);
		}
			break;
		// The first of three seek bar rows. The bar's progress is the stored ContactPhotoSpace,
		// and its maximum is AppConfig.CalculatePixel(20) cast down to an int.
		case THEME_CONTACT_SPACE:
		{
			view = View.inflate(mContext, R.layout.theme_seekbar, null);
			final TextView desc = (TextView)view.findViewById(R.id.TextView_Desc);
			desc.setText(String.valueOf(AppConfig.Theme(mContext).ContactPhotoSpace));
			SeekBar seek = (SeekBar)view.findViewById(R.id.SeekBar);
			seek.setMax((int) AppConfig.CalculatePixel(20));
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) 
				{
					// Changing the spacing changes the photo size, so the width is recomputed
					// straight away.
					AppConfig.Theme(mContext).ContactPhotoSpace = progress;
					AppConfig.Theme(mContext).CalculateContactPhotoWidth();
					desc.setText(String.valueOf(AppConfig.Theme(mContext).ContactPhotoSpace));
				}
			});
			// The listener is attached first, so if the stored value differs from the bar's
			// current progress, onProgressChanged runs and writes that same value back,
			// recomputing the photo width.
			seek.setProgress(AppConfig.Theme(mContext).ContactPhotoSpace);
			TextView function = (TextView)view.findViewById(R.id.TextView_Function);
			function.setText(R.string.theme_contact_space);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView_Icon);
			icon.setImageResource(R.drawable.contact_space);
		}
			break;
		// The maximum is AppConfig.CalculatePixel(60). Moving the bar only stores GroupRowSpace
		// and updates the label, with no width recalculation.
		case THEME_GROUP_ROW_SPACE:
		{
			view = View.inflate(mContext, R.layout.theme_seekbar, null);
			final TextView desc = (TextView)view.findViewById(R.id.TextView_Desc);
			desc.setText(String.valueOf(AppConfig.Theme(mContext).GroupRowSpace));
			
			final SeekBar seek = (SeekBar)view.findViewById(R.id.SeekBar);
			seek.setMax((int) AppConfig.CalculatePixel(60));
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) 
				{
					AppConfig.Theme(mContext).GroupRowSpace = progress;
					desc.setText(String.valueOf(AppConfig.Theme(mContext).GroupRowSpace));
				}
			});
			seek.setProgress(AppConfig.Theme(mContext).GroupRowSpace);
			TextView function = (TextView)view.findViewById(R.id.TextView_Function);
			function.setText(R.string.theme_group_row_space);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView_Icon);
			icon.setImageResource(R.drawable.group_row);
		}
			break;
		// The bar holds ContactNumber minus 3 over a range of 0 to 2. For example, a stored 4
		// shows progress 1, and dragging to 2 stores 5.
		case THEME_CONTACT_NUMBER:
		{
			view = View.inflate(mContext, R.layout.theme_seekbar, null);
			final TextView desc = (TextView)view.findViewById(R.id.TextView_Desc);
			desc.setText(String.valueOf(AppConfig.Theme(mContext).ContactNumber));
			SeekBar seek = (SeekBar)view.findViewById(R.id.SeekBar);
			seek.setMax(2);
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0) 
				{}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) 
				{}
				
				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) 
				{
					// seekbar range 0..2 maps to 3..5 contacts per row
					AppConfig.Theme(mContext).ContactNumber = progress + 3;
					AppConfig.Theme(mContext).CalculateContactPhotoWidth();
					desc.setText(String.valueOf(AppConfig.Theme(mContext).ContactNumber));
				}
			});
			// SeekBar clamps progress to 0..2, so a stored value outside 3..5 is shown clamped. If
			// the clamped progress differs from the bar's current one, the listener then stores
			// the value it maps to, e.g. 6 becomes 5.
			seek.setProgress(AppConfig.Theme(mContext).ContactNumber - 3);
			TextView function = (TextView)view.findViewById(R.id.TextView_Function);
			function.setText(R.string.theme_contact_number);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView_Icon);
			icon.setImageResource(R.drawable.contact_number);
		}
			break;
		// Never reached while getCount returns 8, and would return null.
		default:
			break;
		}
		
		return view;
	}

}
