/*
 * Fills a list with rows from parallel arrays of icons, titles and descriptions, plus an optional
 * checkbox per row. The row layout is read by child index: 0 is the ImageView, 1 and 2 are the two
 * TextViews, and 3 is the CheckBox when rows are checkable. Checkbox states live in mChecked and
 * are read back with GetCheck.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ListButtonAdapter extends BaseAdapter {

	String[] mFunctions, mDescs, mExFunctions, mExDescs;
	Drawable[] mIcons, mExIcons;
	Context mContext;
	int mCount,mLayoutId;
	boolean[] mChecked;
	boolean mExpandable, mCheckable;
	public ListButtonAdapter(Context c, int layoutId)
	{
		super();
		mContext = c;
		mLayoutId = layoutId;
		mExpandable = false;
	}
	public void SetData(String[] functions, String[] descriptions, Drawable[] icons, boolean checkable){
		mCheckable = checkable;
		mFunctions = functions;
		mDescs = descriptions;
		mIcons = icons;
		// functions must be non-null, since its length sets the row count. The other arrays must
		// be at least this long, or null.
		mCount = functions.length;
		if(checkable)
			mChecked = new boolean[mCount];
		this.notifyDataSetChanged();
	}
	/**
	 * Replaces the state array; it must hold at least getCount entries when rows are checkable.
	 */
	public void SetChecked(boolean[] checkeds)
	{
		mChecked = checkeds;
	}

	@Override
	public int getCount() {
		return mCount;
	}
	public boolean GetCheck(int position)
	{
		// Reports false for every row when no state array exists.
		return mChecked != null ? mChecked[position]:false;
	}
	@Override
	public Object getItem(int position) {
		return mFunctions[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = (ViewGroup)convertView;
		if(convertView == null)
		{
			view = (ViewGroup) View.inflate(mContext, mLayoutId, null);
		}
		ImageView icon = (ImageView)view.getChildAt(0);
		TextView function = (TextView)view.getChildAt(1);
		TextView desc = (TextView)view.getChildAt(2);
		if(mIcons != null)
			icon.setImageDrawable(mIcons[position]);
		if(mFunctions != null)
			function.setText(mFunctions[position]);
		if(mDescs != null)
			desc.setText(mDescs[position]);
		if(mCheckable)
		{
			final CheckBox check = (CheckBox)view.getChildAt(3); 
			// Non-focusable so that taps on the rest of the row still reach the list.
			check.setFocusable(false);
			// The tag is set before setChecked on purpose. A recycled checkbox still carries its
			// old listener, which reads this tag, so it writes the new row's own value back to the
			// same slot instead of corrupting the old one.
			check.setTag(position);
			check.setChecked(mChecked[position]);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean checked) {
					mChecked[(Integer) check.getTag()] = checked;
				}
			});
		}
		return view;
	}

}
