/*
 * Supplies the slots of a Gallery that switches between contact groups, each showing the group's
 * photo or color swatch plus its name. SetGroup and SetParent must be called before the gallery
 * draws. Photos come from the shared AsyncPhotoLoader, either straight away or through a callback
 * that finds the slot's view in the gallery by position.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.R;

import java.util.ArrayList;

public class GroupSwitcherAdapter extends BaseAdapter {
	ArrayList<GroupInfoAdapter> mGroups;
	AsyncPhotoLoader mLoader;
	Context mContext;
	Gallery mParent;
	public GroupSwitcherAdapter(Context context, AsyncPhotoLoader loader)
	{
		super();
		mLoader = loader;
		mContext = context;
	}
	public void SetParent(Gallery list)
	{
		mParent = list;
	}
	public void SetGroup(ArrayList<GroupInfoAdapter> groups)
	{
		mGroups = groups;
	}
	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mGroups.get(position).GetId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycles convertView when the gallery supplies one; otherwise it inflates a new slot.
		View v = convertView;
		if(v== null)
		{
			v = View.inflate(mContext,R.layout.group_switcher_item, null);
		}
		GroupInfoAdapter g = mGroups.get(position);
		if(g.GroupInfo.GCGroupInfo.HasIcon)
		{
			// The loader returns a drawable at once when it has one, or null and calls back later.
			// The callback finds the slot by its position minus the gallery's first visible
			// position. If the slot has scrolled out of view, getChildAt returns null and the
			// update is skipped.
			Drawable draw = mLoader.loadDrawable(g.GetId(), new AsyncPhotoLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, long p) {
				if(imageDrawable == null)
					return;
					View v = mParent.getChildAt(position - mParent.getFirstVisiblePosition());
					if(v != null)
					{
						ImageView img = (ImageView)v.findViewById(R.id.Slot_Image);
						img.setBackgroundDrawable(imageDrawable);
						img.setImageResource(R.drawable.selector_group_frame);
					}
				}
			});
			if (draw != null)
			{
				ImageView img = (ImageView)v.findViewById(R.id.Slot_Image);
				img.setBackgroundDrawable(draw);
				img.setImageResource(R.drawable.selector_group_frame);
			}
		}
		else
		{
			ImageView img = (ImageView)v.findViewById(R.id.Slot_Image);
			img.setBackgroundDrawable(new ColorDrawable(g.GetColor()));
			// Groups without an icon show their color under the button selector, whereas photos
			// get the frame selector.
			img.setImageResource(R.drawable.selector_group_btn);
		}
		
		TextView text = (TextView)v.findViewById(R.id.Slot_Name);
		text.setText(g.GetName());
		return v;
	}
}
