/*
 * Draws group rows for ECLAIR and later, and adds an editable visibility checkbox to each row.
 * Toggling a checkbox only records Visible and IsVisibleChanged on the group. Save later writes
 * order and visibility on a worker thread, reporting progress through mHandler. Save casts every
 * group to CacheGroupInfo_Sdk5, so mGroups must hold only that type here.
 */
package com.brivonia.adapter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.R;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.CacheGroupInfo_Sdk5;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.ContactManagerSdk5;

public class GroupOrderAdapter_Sdk5 extends GroupOrderAdapter
{
	@Override
	public void Save()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mHandler.StartLoadDeterminate(mContext.getString(R.string.setting), mGroups.length);
				for(int i = 0; i < mGroups.length; i++)
				{
					mHandler.SetProgress(i);
					
					// Only a changed position is written, and the cached order is updated so a
					// second Save skips it.
					if(mGroups[i].GCGroupInfo.Order != i)
					{
						ContactManager.Manager().SetGroupOrder(mContext, mGroups[i].GroupId, i);
						mGroups[i].GCGroupInfo.Order=i;
					}
					
					// Visibility is written only for groups whose checkbox was toggled, using the
					// Visible value cached on that group.
					if(mGroups[i].IsVisibleChanged)
						SetGroupVisibility(mGroups[i].GroupId, ((CacheGroupInfo_Sdk5)mGroups[i]).Visible);
				}
				AppConfig.SetSortMethodGroup(mContext, mSpinner.getSelectedItemPosition());
				mHandler.LoadFinished();
			}
			
		}).start();
	}
	/**
	 * The SIM group and contacts without a group are stored as app settings in AppConfig. Every
	 * other id goes to the contacts store through ContactManagerSdk5, so on this path the manager
	 * must be that type.
	 */
	void SetGroupVisibility(long groupId, boolean visible)
	{
		if(groupId==ContactManager.GROUPID_SIM)//SIM group
			AppConfig.SetShowSIMGroup(mContext, visible);
		
		else if(groupId==ContactManager.GROUPID_NON)//contacts without group
			AppConfig.SetShowNonGroup(mContext, visible);
		
		else//custom group
			((ContactManagerSdk5)ContactManager.Manager()).SetGroupVisible(mContext, groupId, visible);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewGroup view = (ViewGroup) convertView;
		if(convertView == null)
		{
			view = (ViewGroup) View.inflate(mContext, R.layout.order_group_list_item, null);
		}
		
		// This clears any offset a recycled row still holds from an Up or Down animation.
		view.clearAnimation();
		
		final CacheGroupInfo g = mGroups[position];
		if(g.GCGroupInfo.HasIcon)
		{
			Drawable draw = mLoader.loadDrawable(g.GroupId, new AsyncPhotoLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, long person)
				{
					if(imageDrawable != null)
					{
						View itemView = mParent.getChildAt(position - mParent.getFirstVisiblePosition());
						if(itemView != null)
						{
							ImageView img = (ImageView) itemView.findViewById(R.id.ImageView_Group);
							img.setBackgroundDrawable(imageDrawable);
							img.setImageResource(R.drawable.selector_group_frame);
						}
					}
				}
			});
			
			if(draw != null)
			{
				ImageView img = (ImageView) view.findViewById(R.id.ImageView_Group);
				img.setBackgroundDrawable(draw);
				img.setImageResource(R.drawable.selector_group_frame);
			}
		}
		else
		{
			ImageView img = (ImageView) view.findViewById(R.id.ImageView_Group);
			img.setBackgroundDrawable(new ColorDrawable(g.GCGroupInfo.Color));
			img.setImageResource(R.drawable.selector_group_btn);
		}

		TextView groupName = (TextView) view.findViewById(R.id.TextView_GroupName);
		groupName.setText(g.Name);

		final TextView changed = (TextView) view.findViewById(R.id.TextView_Changed);
		if(g.IsDataChanged)
		{
			changed.setVisibility(View.VISIBLE);
		}
		else
		{
			changed.setVisibility(View.INVISIBLE);
		}

		ImageButton up = (ImageButton) view.findViewById(R.id.ImageButton_Up);
		up.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				g.IsDataChanged = true;
				Up(position);
			}
		});

		ImageButton down = (ImageButton) view.findViewById(R.id.ImageButton_Down);
		down.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mGroups[position].IsDataChanged = true;
				Down(position);
			}
		});

		final CheckBox check = (CheckBox)view.findViewById(R.id.CheckBox_Visible);
		// The tag carries this bind's position. The listener reads the position from the tag, not
		// from the captured variable.
		check.setTag(position);

		// The listener is removed before setChecked so that rebinding a recycled row cannot fire
		// the old listener. Otherwise that listener would read the new tag and flag this group as
		// toggled.
		check.setOnCheckedChangeListener(null);
		
		check.setChecked(((CacheGroupInfo_Sdk5)mGroups[position]).Visible);
		if(((CacheGroupInfo_Sdk5)g).Visible)
		{
			check.setText(mContext.getText(R.string.visible));
		}
		else
		{
			check.setText(mContext.getText(R.string.invisible));
		}
		
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked)
			{
				// For example, unchecking the row at position 2 sets Visible false on mGroups[2]
				// and flags it for Save. It also shows that row's changed marker without
				// refreshing the list.
				int pos = (Integer)check.getTag();
				CacheGroupInfo g = mGroups[pos];
				((CacheGroupInfo_Sdk5)g).Visible = isChecked;
				g.IsVisibleChanged=true;
				g.IsDataChanged=true;
				if(isChecked)
					v.setText(mContext.getText(R.string.visible));
				else
					v.setText(mContext.getText(R.string.invisible));
				changed.setVisibility(View.VISIBLE);
			}
		});
		
		return view;
	}
}
