/*
 * Backs a list where the user reorders contact groups by hand or by a chosen sort, picking a
 * platform-specific subclass at run time. Initialize loads the group array and an icon loader, and
 * SetParent supplies the list and spinner; both must run before rows are drawn or moved. Up and
 * Down chain two row animations and swap neighbouring array entries only when the second one ends.
 * Subclasses draw the rows and write the final order in Save.
 */
package com.brivonia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivonia.ContactHandler;
import com.brivonia.PhotoPool;
import com.brivonia.R;
import com.brivonia.Sorting;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

import java.util.Locale;

public abstract class GroupOrderAdapter extends BaseAdapter
{
	/**
	 * Below ECLAIR the Sdk3_4 class is chosen, otherwise Sdk5, and only the chosen class is loaded
	 * by name. Both need a public no-argument constructor, and any reflection failure is rethrown
	 * as IllegalStateException.
	 */
	public static GroupOrderAdapter CreateAdapter()
	{
		String name;
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR)
			name = "com.brivonia.adapter.GroupOrderAdapter_Sdk3_4";
		else
			name = "com.brivonia.adapter.GroupOrderAdapter_Sdk5";
		
		try
		{
			Class<? extends GroupOrderAdapter> adapterCLS = Class.forName(name)
					.asSubclass(GroupOrderAdapter.class);
			return adapterCLS.newInstance();
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public abstract void Save();

	//group list spinner
	ListView mParent;
	Spinner mSpinner;
	ContactHandler mHandler;
	
	public void Initialize(Context c, ContactHandler handler)
	{
		mHandler=handler; mContext = c;
		
		// The array order is the working order until Save writes it, and every other member
		// indexes into it.
		mGroups = ContactManager.Manager().GetAllUnDeletedGroups(c);

		mLoader=PhotoPool.Pool().GetLoader("group");
		// A loader already held by the photo pool under "group" is reused. The fallback turns a
		// group icon bitmap into a drawable, and yields null for a group with no icon.
		if (mLoader==null) mLoader = new AsyncPhotoLoader()
		{
			public Drawable loadPhoto(long id)
			{
				Bitmap img = ContactManager.Manager().GetGroupIcon(mContext, id);
				return img == null ? null : new BitmapDrawable(img);
			};
		};
	}
	public void SetParent(ListView view, Spinner spinner)
	{
		mSpinner = spinner;
		mParent = view;
	}

	Context mContext;

	CacheGroupInfo[] mGroups;
	@Override
	public int getCount()
	{
		return mGroups.length;
	}

	AsyncPhotoLoader mLoader;
	@Override
	public abstract View getView(final int position, View convertView, ViewGroup parent);
	
	public void Sort(int sortMethod)
	{
		switch(sortMethod)
		{
		// Value 0 leaves the order untouched. Any other value sorts in place for the default
		// locale, which needs mContext to be an Activity, then flags every group so each row shows
		// its changed marker.
		case 0:
			break;
			
		default:
			Sorting.SortGroup((Activity)mContext, mGroups, sortMethod, Locale.getDefault());
			for(CacheGroupInfo g : mGroups)
			{
				g.IsDataChanged = true;
			}
			notifyDataSetChanged();
		}
	}
	
	public void Up(final int pos)
	{
		if(pos == 0) return;

		// A manual move resets the spinner to entry 0, the value Sort treats as no sorting, and
		// Save stores that position.
		if(mSpinner.getSelectedItemPosition() != 0)
		{
			mSpinner.setSelection(0, true);
		}
		
		final View upView;
		final View downView;
		int start = mParent.getFirstVisiblePosition();
		// Nothing moves when the row is the first visible one. For pos 5 with row 3 first visible,
		// child 2 moves up and child 1 moves down.
		if(pos-start != 0)
		{
			mSpinner.setSelection(0, true);
			start = mParent.getFirstVisiblePosition();
			upView = mParent.getChildAt(pos - start);
			downView = mParent.getChildAt(pos - start - 1);
			
			Animation up = AnimationUtils.loadAnimation(mContext, R.anim.group_up);
			final Animation down = AnimationUtils.loadAnimation(mContext, R.anim.group_down);
			
			// Fill-after holds each row at its end offset until the rebind, where getView clears
			// it. Bringing the moving row to front draws it over its neighbour.
			up.setFillEnabled(true); up.setFillAfter(true);
			upView.bringToFront();
			down.setFillEnabled(true); down.setFillAfter(true);
			
			up.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
	
				@Override
				public void onAnimationEnd(Animation animation)
				{
					downView.startAnimation(down);
				}
			});
			
			down.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
	
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// The swap waits for both animations. Only the group moving down is flagged
					// here, because the clicked one was flagged by its button.
					CacheGroupInfo g = mGroups[pos];
					mGroups[pos-1].IsDataChanged = true;
					
					mGroups[pos]=mGroups[pos-1];
					mGroups[pos-1]=g;
					
					GroupOrderAdapter.this.notifyDataSetChanged();
				}
				
			});
			upView.startAnimation(up);
		}
	}
	public void Down(final int pos)
	{
		if(pos == mGroups.length-1) return;
		
		if(mSpinner.getSelectedItemPosition() != 0)
		{
			mSpinner.setSelection(0, true);
		}
		
		mSpinner.setSelection(0, true);
		
		int start = mParent.getFirstVisiblePosition();
		int end = mParent.getLastVisiblePosition();
		
		// On the last visible row there is no child below to animate, so nothing moves. For pos 4
		// with row 2 first visible, child 2 is the clicked row and child 3 the row below.
		if(pos==end) return;
		
		final View upView = mParent.getChildAt(pos - start + 1);
		final View downView = mParent.getChildAt(pos - start);
		
		final Animation up = AnimationUtils.loadAnimation(mContext, R.anim.group_up);
		up.setFillEnabled(true); up.setFillAfter(true);
		
		Animation down = AnimationUtils.loadAnimation(mContext, R.anim.group_down);
		down.setFillEnabled(true); down.setFillAfter(true);
		
		downView.bringToFront();
		
		up.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				CacheGroupInfo g = mGroups[pos];
				mGroups[pos+1].IsDataChanged = true;
				
				mGroups[pos]=mGroups[pos+1];
				mGroups[pos+1]=g;
				
				GroupOrderAdapter.this.notifyDataSetChanged();
			}
			
		});
		
		down.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				upView.startAnimation(up);
			}
		});
		downView.startAnimation(down);
	}

	@Override
	public Object getItem(int position)
	{
		return mGroups[position];
	}
	@Override
	public long getItemId(int position)
	{
		// The id is the group id, not the position, so it follows its group through swaps and
		// sorts.
		return mGroups[position].GroupId;
	}
}
