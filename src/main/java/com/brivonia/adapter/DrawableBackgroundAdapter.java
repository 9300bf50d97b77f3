/*
 * Builds the list of background choices that a picker widget shows, each as a preview image with a
 * type label. The constructor fills eleven fixed color and tiled-image entries, then may append
 * the theme's current background for the requested setting, and finishes with a CUSTOM entry.
 * AddBack adds later entries ahead of that final one. The chosen position is only stored here, and
 * GetSelection returns the entry at it.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.DrawableBack;
import com.brivonia.R;

import java.util.ArrayList;

public class DrawableBackgroundAdapter extends BaseAdapter {

	ArrayList<DrawableBack> mBacks;
	/**
	 * Cached size of mBacks, set by the constructor and AddBack. getCount returns this value, so
	 * any other change to mBacks must refresh it too.
	 */
	int mCount;
	Context mContext;
	/**
	 * Not range-checked when set: the caller must keep it within 0..count-1, because GetSelection
	 * passes it straight to ArrayList.get.
	 */
	int mSelectedPos;
	
	public void SetSelection(int pos)
	{
		mSelectedPos = pos;
	}
	
	public DrawableBack GetSelection()
	{
		return mBacks.get(mSelectedPos);
	}
	
	public void AddBack(DrawableBack add)
	{
		// Inserts just before the last entry, so the CUSTOM entry added last by the constructor
		// stays at the end. The constructor always adds at least that entry, so size() - 1 is
		// never negative.
		mBacks.add(mBacks.size() - 1, add);
		mCount = mBacks.size();
		this.notifyDataSetChanged();
	}
	
	public DrawableBackgroundAdapter(Context c, int where)
	{
		super();
		mContext = c;
		mBacks = GetDefaultBackground();
		// For any other where value no theme entry is added, so the list ends up with the eleven
		// defaults plus CUSTOM, twelve entries; either theme case gives thirteen.
		switch(where)
		{
		case ThemeSettingAdapter.THEME_BACKGROUND:
			mBacks.add(AppConfig.Theme(mContext).IndexBackground);
			break;
		case ThemeSettingAdapter.THEME_BACKGROUND_IN:
			mBacks.add(AppConfig.Theme(mContext).InGroupBackground);
			break;
		}
		mBacks.add(new DrawableBack(DrawableBack.CUSTOM));
		mCount = mBacks.size();
	}
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return mBacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView is reused without inflating again; both child views are looked up
		// and overwritten for the new position.
		if(view == null)
		{
			view = View.inflate(mContext, R.layout.drawable_back_item, null);
		}
		ImageView img = (ImageView) view.findViewById(R.id.ImageView_Preview);
		img.setImageDrawable(mBacks.get(position).GetDrawable(mContext));
		
		TextView type = (TextView) view.findViewById(R.id.TextView_Type);
		type.setText(mBacks.get(position).GetTypeString(mContext));
		
		return view;
	}


	/**
	 * Returns a new list on each call, so later AddBack calls never change these defaults; the
	 * order here is the order shown.
	 */
	ArrayList<DrawableBack> GetDefaultBackground()
	{
		ArrayList<DrawableBack> defaults = new ArrayList<DrawableBack>();
		
		DrawableBack b0 = new DrawableBack(DrawableBack.COLOR);
		b0.ResourceId = R.color.gray;
		defaults.add(b0);
		
		DrawableBack b = new DrawableBack(DrawableBack.COLOR);
		b.ResourceId = R.color.dark_gray;
		defaults.add(b);
		
		
		b = new DrawableBack(DrawableBack.COLOR);
		b.ResourceId = R.color.black;
		defaults.add(b);


		b = new DrawableBack(DrawableBack.COLOR);
		b.Color = AppConfig.VALUE_DEFAULT__GROUP_COLOR_3;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall1;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall2;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall3;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall4;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall5;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall7;
		defaults.add(b);
		
		b = new DrawableBack(DrawableBack.IMAGE_TILE);
		b.ResourceId = R.drawable.wall8;
		defaults.add(b);
		

		return defaults;
	}
}
