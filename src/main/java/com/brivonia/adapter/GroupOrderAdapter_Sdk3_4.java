/*
 * Draws group rows for platform levels below ECLAIR and writes the arranged order back. Each row
 * shows the group icon or colour, its name, a changed marker and up/down buttons. The visibility
 * checkbox is fixed as checked and disabled, so visibility cannot be edited on this path.
 */
package com.brivonia.adapter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.R;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

public class GroupOrderAdapter_Sdk3_4 extends GroupOrderAdapter
{
	@Override
	public void Save()
	{
		// Runs off the calling thread and reports progress through mHandler. Only groups whose
		// stored GCGroupInfo.Order differs from their index are written, and the cached value is
		// updated afterwards, so a repeated Save writes nothing. With stored values 0,2,1, only
		// indexes 1 and 2 are written.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mHandler.StartLoadDeterminate(mContext.getString(R.string.setting), mGroups.length);
				for(int i = 0; i < mGroups.length; i++)
				{
					mHandler.SetProgress(i);
					
					if(mGroups[i].GCGroupInfo.Order != i)
					{
						ContactManager.Manager().SetGroupOrder(mContext, mGroups[i].GroupId, i);
						mGroups[i].GCGroupInfo.Order=i;
					}
				}
				// The spinner position is saved as the group sort method, which is 0 after any
				// manual move.
				AppConfig.SetSortMethodGroup(mContext, mSpinner.getSelectedItemPosition());
				mHandler.LoadFinished();
			}
			
		}).start();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewGroup view = (ViewGroup) convertView;
		// The checkbox is set up only when a view is inflated. A recycled view already carries
		// that state, so later binds skip it.
		if(convertView == null)
		{
			view = (ViewGroup) View.inflate(mContext, R.layout.order_group_list_item, null);
			
			CheckBox check = (CheckBox)view.findViewById(R.id.CheckBox_Visible);
			check.setChecked(true); check.setEnabled(false);
			check.setText(mContext.getText(R.string.not_support));
		}
		
		// A recycled view may still hold the fill-after offset left by Up or Down. Clearing it
		// puts the row back in place.
		view.clearAnimation();
		
		CacheGroupInfo g = mGroups[position];
		if(g.GCGroupInfo.HasIcon)
		{
			// A drawable returned at once is applied below. One passed to the callback later goes
			// to whichever child now shows this position, because convertView may have been
			// recycled by then. If that row has scrolled out of view, nothing is drawn.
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
			// A group without an icon shows its own colour behind the button selector.
			img.setBackgroundDrawable(new ColorDrawable(g.GCGroupInfo.Color));
			img.setImageResource(R.drawable.selector_group_btn);
		}

		TextView groupName = (TextView) view.findViewById(R.id.TextView_GroupName);
		groupName.setText(mGroups[position].Name);

		TextView changed = (TextView) view.findViewById(R.id.TextView_Changed);
		if(mGroups[position].IsDataChanged)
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
				// The clicked group is flagged here, and the swap flags its neighbour, so both
				// rows show the marker.
				mGroups[position].IsDataChanged = true;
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

		return view;

	}
}
