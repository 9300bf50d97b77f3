/*
 * Feeds a GridView with two kinds of cells read from two managed cursors: every friend list row
 * first, then every contact row not in a list. A grid position below the friend-list count maps to
 * a list, and the rest map to contacts after subtracting that count. getView fills each cell and,
 * for contacts, asks the photo loader for a picture, either with a callback or, once a touch
 * scroll has been seen, without one. Contact positions left on the default picture are collected,
 * and when the grid goes idle the scroll listener reloads those still on screen, each callback
 * drawing into whichever cell now shows that position.
 */
package com.brivonia.facebook;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.R;
import com.brivonia.adapter.AsyncPhotoLoader;
import com.brivonia.adapter.AsyncPhotoLoader.ImageCallback;
import com.brivonia.provider.FBContacts;
import com.brivonia.provider.FBContacts.FriendList;

import java.util.ArrayList;

public class FBItemAdapter extends BaseAdapter
{
	final String TAG = "FBItemAdapter";
	Context mContext;
	AsyncPhotoLoader mPhotoLoader;
	
	Cursor mContactCursor;
	Cursor mFriendListCursor;
	/**
	 * The grid whose child views the photo callbacks update; it also supplies the visible range
	 * used when loading photos after a scroll.
	 */
	GridView mGridView;
	// Positions whose photo was not available yet and must be loaded once scrolling stops
	ArrayList<Integer> mHasPhotoPos;
	/**
	 * Set by the scroll listener on a touch scroll; while true, getView calls getDrawable with no
	 * callback, so a cell that gets null keeps the default picture until LoadPhotoManually runs.
	 */
	boolean mStartScrolling = false;
	
	/**
	 * The context is cast to Activity so both cursors follow its lifecycle; any other Context
	 * throws ClassCastException. The adapter also installs its own scroll listener on the grid,
	 * replacing any listener set before.
	 */
	public FBItemAdapter(Context context, long ownerId, AsyncPhotoLoader photoLoader, GridView gridView) 
	{
		mContext = context;
		mFriendListCursor = FBContactManager.Manager().GetFriendListCursor(mContext, ownerId);
		mContactCursor = FBContactManager.Manager().GetUnListedContactCursor(mContext, ownerId);
		((Activity) context).startManagingCursor(mFriendListCursor);
		((Activity) context).startManagingCursor(mContactCursor);
		mPhotoLoader = photoLoader;
		mGridView = gridView;
		mGridView.setOnScrollListener(mScrollListener);
		mHasPhotoPos = new ArrayList<Integer>();
	}

	/**
	 * Example: 3 friend lists and 10 unlisted contacts give 13 cells; a null cursor counts as
	 * empty.
	 */
	public int getCount() 
	{
		int count = 0;
		if(mFriendListCursor != null)
			count += mFriendListCursor.getCount();
		if(mContactCursor != null)
			count += mContactCursor.getCount();
		return count;
	}

	/**
	 * Example with 3 friend lists: position 2 returns a list, while position 5 returns the contact
	 * at cursor row 2.
	 */
	public Object getItem(int pos) 
	{
		return pos < mFriendListCursor.getCount() 
			? getFriendList(pos) 
			: getContact(pos - mFriendListCursor.getCount());
	}
	
	public void LoadPhotoManually()
	{
		int firstPos = mGridView.getFirstVisiblePosition();
		int lastPos = mGridView.getLastVisiblePosition();
		for(final Integer pos : mHasPhotoPos)
		{
			// The list is in the order cells were drawn, not sorted, so a later entry can still
			// be on screen.
			if(pos < firstPos || pos > lastPos)
			{
				continue;
			}
			
			try
			{
				// The cast holds because only the contact branch of getView adds positions to
				// mHasPhotoPos.
				final FBContact contact = (FBContact) getItem(pos);
				final int position = pos.intValue();
				mPhotoLoader.loadDrawable(contact.Id, new ImageCallback(){public void imageLoaded(Drawable imageDrawable, long id)
				{
					if(imageDrawable == null)
					{
						Log.e(TAG,"Get null facebook photo, id:" + contact.Id + ";name:" + contact.Name);					
					}
					else
					{
						// The child index is relative to the first visible cell: position 12 with
						// first visible 9 gives child 3; if the cell has scrolled off, getChildAt
						// returns null and nothing is drawn.
						View itemView = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
						if( itemView != null )
						{
							ImageView slot_imageView = (ImageView)itemView.findViewById(R.id.Slot_Image);
							slot_imageView.setImageDrawable(imageDrawable);
						}
					}
				}});
			}
			catch(IndexOutOfBoundsException exc)
			{
				exc.printStackTrace();
				// Ends the whole pass, so positions after the failing one wait for the next idle
				// scroll state.
				break;
			}
		}
	}
	
	/**
	 * Moves the shared contact cursor, so pos is a row of the contact cursor, not a grid position;
	 * columns are looked up by name from FBContacts.Contacts.
	 */
	FBContact getContact(int pos)
	{
		mContactCursor.moveToPosition(pos);
		FBContact contact = new FBContact(
				mContactCursor.getString(mContactCursor.getColumnIndex(FBContacts.Contacts.FACEBOOK_NAME)),
				mContactCursor.getLong(mContactCursor.getColumnIndex(FBContacts.Contacts.FACEBOOK_ID)),
				mContactCursor.getLong(mContactCursor.getColumnIndex(FBContacts.Contacts.FACEBOOK_OWNER_ID)));
		
		contact.ExactUrl = mContactCursor.getString(mContactCursor.getColumnIndex(FBContacts.Contacts.FACEBOOK_PROFILE_PHOTO_URL));
		return contact;
	}
	
	/**
	 * The friend-list counterpart of getContact; the owner column is read with FriendList's own
	 * constant, whose column name differs from the contacts table.
	 */
	FBFriendList getFriendList(int pos)
	{
		mFriendListCursor.moveToPosition(pos);
		FBFriendList list = new FBFriendList(
				mFriendListCursor.getString(mFriendListCursor.getColumnIndex(FriendList.FACEBOOK_NAME)),
				mFriendListCursor.getLong(mFriendListCursor.getColumnIndex(FriendList.FACEBOOK_LIST_ID)),
				mFriendListCursor.getLong(mFriendListCursor.getColumnIndex(FriendList.FACEBOOK_OWNER_ID)));
		list.MemberCount = mFriendListCursor.getInt(mFriendListCursor.getColumnIndex(FriendList.FACEBOOK_MEMBER_COUNT));
		return list;
	}

	public long getItemId(int position) 
	{
		return 0;
	}

	public View getView(final int pos, View convert, ViewGroup parent) 
	{
		View layout = convert;
		if(layout == null)
		{
			layout = View.inflate(mContext, R.layout.contact_view2, null);
		}

		ImageView imageView = (ImageView)layout.findViewById(R.id.Slot_Image);
		TextView textView = (TextView)layout.findViewById(R.id.Slot_Name);
		// Both width and height use the theme's photo width, which makes the image square.
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.Theme(mContext).GetContactPhotoWidth(), AppConfig.Theme(mContext).GetContactPhotoWidth()));		

		
		if(pos < mFriendListCursor.getCount())
		{
			FBFriendList list = getFriendList(pos);
			// Friend-list cells show a fixed group image and the member count; the Number view is
			// made visible here because a recycled contact cell has it hidden.
			imageView.setImageResource(R.drawable.selector_group_btn);
			textView.setText(list.Name);
			TextView numberView = (TextView)layout.findViewById(R.id.Number);
			numberView.setVisibility(View.VISIBLE);
			numberView.setText(String.valueOf(list.MemberCount));
		}
		else
		{
			final FBContact contact = getContact(pos - mFriendListCursor.getCount());
			Drawable img;
			if(mStartScrolling)
			{
				img = mPhotoLoader.getDrawable(contact.Id);
			}
			else
			{
				img = mPhotoLoader.loadDrawable(contact.Id,new ImageCallback(){public void imageLoaded(Drawable imageDrawable, long id)
				{
					if(imageDrawable == null)
					{
						Log.e(TAG,"Get null facebook photo, id:" + contact.Id + ";name:" + contact.Name);					
					}
					else
					{
						View itemView = mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());
						if( itemView != null )
						{
							ImageView slot_imageView = (ImageView)itemView.findViewById(R.id.Slot_Image);
							slot_imageView.setImageDrawable(imageDrawable);
						}
					}
				}});
			}
			if(img == null)
			{
				imageView.setImageResource(R.drawable.selector_default_photo);
				// Queued so LoadPhotoManually can fetch this photo once the grid is idle.
				mHasPhotoPos.add(Integer.valueOf(pos));
			}
			else
			{
				imageView.setImageDrawable(img);
				// Integer.valueOf selects remove(Object), so the entry holding this position value
				// is dropped rather than the element at index pos.
				mHasPhotoPos.remove(Integer.valueOf(pos));
			}
			textView.setText(contact.Name);
			layout.findViewById(R.id.Number).setVisibility(View.GONE);
		}
		
		return layout;
	}
	
	OnScrollListener mScrollListener = new OnScrollListener()
	{
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// Idle loads the photos queued while scrolling; other states, such as fling, leave the
			// flag unchanged.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				LoadPhotoManually();
			}
			else if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			{
				mStartScrolling = true;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
		}
	};

}
