/*
 * Shows the members of one contact group as GridView cells with name, pin mark, account icon,
 * selection state, a count and a photo. SetMembers or UpdateMembers read the members and pinned
 * ids from the ContactManager singleton into mItems, then on the UI thread copy them into
 * mDisplayItems and sort. Filter, ShowAll and Clear rebuild only mDisplayItems. Initial must run
 * before cells are drawn, since getView and the scroll listener use the grid and photo loader it
 * stores. While the user drags, cells show only cached photos and record missing ones, which are
 * loaded once scrolling stops.
 */
package com.brivonia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivonia.AccountInfo;
import com.brivonia.AppConfig;
import com.brivonia.MainActivityUI;
import com.brivonia.R;
import com.brivonia.Sorting;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;

import java.util.ArrayList;
import java.util.Locale;

import view.ContactViewCache;

public class GroupMenuAdapter extends BaseAdapter {
	final String TAG = "GroupMenuAdapter";
	/**
	 * What the grid shows, a filtered or sorted copy of mItems; getCount, getItem, getItemId and
	 * getView all index into it.
	 */
	private ArrayList<ContactItem> mDisplayItems;
	/**
	 * Every member of the current group, rebuilt by SetMembers and UpdateMembers.
	 */
	private ArrayList<ContactItem> mItems;
	private Context mContext;
	private GroupInfoAdapter mGroup;
	/**
	 * Positions drawn with the placeholder because no photo was ready. LoadPhotoManually retries
	 * them, and getView drops a position once it draws a photo there.
	 */
	ArrayList<Integer> mHasPhotoPos;

	Drawable mColorBack;
	private GridView mGridView;
	private AsyncPhotoLoader mPhotoLoader;
	/**
	 * Set on touch scroll and cleared when scrolling goes idle, and by SetMembers and
	 * UpdateMembers. While it is set, getView reads the cache and starts no loads.
	 */
	boolean mStartScrolling = false;

	/**
	 * context must be an Activity, because Sort, SetMembers and UpdateMembers cast it.
	 */
	public GroupMenuAdapter(Context context) {
		super();
		mContext = context;
		mHasPhotoPos = new ArrayList<Integer>();
		mDisplayItems = new ArrayList<ContactItem>();
		mItems = new ArrayList<ContactItem>();
	}

	@Override
	public int getCount() {
		return mDisplayItems.size();
	}

	public void Initial(GridView grid, AsyncPhotoLoader loader)
	{
		mGridView = grid;
		mGridView.setOnScrollListener(mScrollListener);
		mPhotoLoader = loader;
	}
	
	/**
	 * Matches by lowercase substring in the default locale, so filter "an" keeps "Anna" and "Dan"
	 * but not "Bob". Items with a null or empty name are never shown, an empty filter keeps every
	 * named item, and the result is not re-sorted.
	 */
	public void Filter(String filter)
	{
		String toFilter = filter.toLowerCase();
		ArrayList<ContactItem> filterItems = new ArrayList<ContactItem>();
		for(ContactItem item : mItems)
		{
			String str = item.GetName();
			if(str == null || str.equals(""))
				continue;
			else if(str.toLowerCase().contains(toFilter))
				filterItems.add(item);
		}
		mDisplayItems.clear();
		mDisplayItems.addAll(filterItems);
		notifyDataSetChanged();
	}
	
	public synchronized void Sort(int type)
	{
		// Sorts mDisplayItems in place, and mContext must be an Activity. The refresh is posted to
		// the UI thread. When called from that thread, runOnUiThread runs it at once. The sort
		// spinner sorts off the UI thread, so a sort and the member swap below take turns.
		Sorting.Sort((Activity)mContext, mDisplayItems, type, Locale.getDefault());
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GroupMenuAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Restores every member in mItems order, without sorting.
	 */
	public void ShowAll()
	{
		this.mDisplayItems.clear();
		this.mDisplayItems.addAll(mItems);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Reads mGroup, so SetMembers must have run first; it keeps the group but reloads its members,
	 * pins and selection.
	 */
	public void UpdateMembers(final ArrayList<MainActivityUI.SelectedItem> selectedContacts)
	{
		mStartScrolling = false;
		CacheContactInfo[] members = ContactManager.Manager().GetGroupMembers(mContext, mGroup.GetId());
		// The shared group info gets its member count from this fresh query.
		this.mGroup.GroupInfo.MemberCount = members.length;
		mColorBack = GroupViewAdapter_Version2.GetRoundRectDrawable(mGroup.GetColor());
		mItems.clear();
		mHasPhotoPos.clear();
		ArrayList<Long> pinneds = ContactManager.Manager().GetPinnedContactIds(mContext, mGroup.GetId());
		for(int i = 0; i < members.length; i++)
		{
			ContactInfoAdapter c = new ContactInfoAdapter(members[i], mGroup);
			//Check if it is in "PinnedContacts"
			c.ContactInfo.IsPinned = pinneds.contains(c.GetId());
			if(c.ContactInfo.IsPinned)
			{
				c.ContactInfo.PinImage = ContactManager.Manager().GetPinnedImage(mContext, mGroup.GetId(),
						c.GetId());
			}
			if(selectedContacts != null)
			{
				// A member is marked selected only when both the person id and this group's id
				// match, so the same person selected in another group stays unselected here.
				for(MainActivityUI.SelectedItem s : selectedContacts)
				{
					if(s.PersonId == c.GetId() && s.GroupId == mGroup.GetId())
						c.IsSelected = true;
				}
			}
			mItems.add(c);
		}

		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// mItems is filled on the calling thread, but the display list changes only on the
				// UI thread, under the same lock Sort takes; Sort runs inside it and refreshes the
				// grid at once.
				synchronized(GroupMenuAdapter.this) {
				GroupMenuAdapter.this.mDisplayItems.clear();
				GroupMenuAdapter.this.mDisplayItems.addAll(mItems);
				Sort(AppConfig.GetSortMethod(mContext));
				}
			}
		});

	}

	public void Clear()
	{
		mDisplayItems.clear();
		notifyDataSetChanged();
	}
	
	public void SetMembers(GroupInfoAdapter g, final ArrayList<MainActivityUI.SelectedItem> selectedContacts)
	{
		// Clearing the scroll flag lets the first draw of the new members start photo loads.
		mStartScrolling = false;
		this.mGroup = g;
		mColorBack = GroupViewAdapter_Version2.GetRoundRectDrawable(g.GetColor());
		CacheContactInfo[] members = ContactManager.Manager().GetGroupMembers(mContext, g.GetId());
		this.mGroup.GroupInfo.MemberCount = members.length;
		mItems.clear();
		mHasPhotoPos.clear();
		ArrayList<Long> pinneds = ContactManager.Manager().GetPinnedContactIds(mContext, mGroup.GetId());
		for(int i = 0; i < members.length; i++)
		{
			ContactInfoAdapter c = new ContactInfoAdapter(members[i], g);
			c.ContactInfo.IsPinned = pinneds.contains(c.GetId());
			if(c.ContactInfo.IsPinned)
			{
				c.ContactInfo.PinImage = ContactManager.Manager().GetPinnedImage(mContext, mGroup.GetId(),
						c.GetId());
			}
			if(selectedContacts != null)
			{
				for(MainActivityUI.SelectedItem s : selectedContacts)
				{
					if(s.PersonId == c.GetId() && s.GroupId == mGroup.GetId())
						c.IsSelected = true;
				}
			}
			mItems.add(c);
		}

		((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized(GroupMenuAdapter.this) {
				GroupMenuAdapter.this.mDisplayItems.clear();
				GroupMenuAdapter.this.mDisplayItems.addAll(mItems);
				Sort(AppConfig.GetSortMethod(mContext));
				}
			}
		});

	}

	/**
	 * Clears every member, including those hidden by Filter, but does not notify the grid, so
	 * cells keep their old check state until redrawn. ClearSelections, by contrast, touches only
	 * displayed items.
	 */
	public void CancelSelection()
	{
		for(ContactItem i : mItems)
		{
			i.SetSelected(false);
		}
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle clears the flag and loads what was skipped; a touch drag sets it, and a fling
			// leaves it as it was.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mStartScrolling = false;
				LoadPhotoManually();
			} else {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mStartScrolling = true;
				}
			}
		}

	};

	/**
	 * Requests a photo for each recorded position inside the visible range, with the same callback
	 * getView uses. Positions are not removed here; getView drops them once it draws a cached
	 * photo.
	 */
	public void LoadPhotoManually()
	{
		int start = mGridView.getFirstVisiblePosition();
		int end = mGridView.getLastVisiblePosition();
		// Skips positions outside the visible rows. The list is in the order rows were drawn, not
		// sorted, so a later value can still be on screen.
		for(Integer pos : mHasPhotoPos)
		{
			if(pos.intValue() < start || pos.intValue() > end)
				continue;
			try
			{
				final ContactItem item = (ContactItem) this.getItem(pos);
				final int position = pos.intValue();
				mPhotoLoader.loadDrawable (
						item.GetId(),
						new AsyncPhotoLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, long personId) {
								if(imageDrawable == null)
								{
									Log.e(TAG, "Get null photo, id:" + item.GetId() + ";name:" + item.GetName());
								}
								else
								{
									// The grid holds children only for visible cells, so position
									// 12 with first visible 10 is child 2; a null child means the
									// cell has scrolled away and is skipped.
									View itemView = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
									if(itemView != null)
									{
										ImageView imageViewByPos = (ImageView) itemView.findViewById(R.id.Slot_Image);
										imageViewByPos.setBackgroundDrawable(imageDrawable);				
									}
								}
							}
						});
			}catch(IndexOutOfBoundsException e)
			{
				e.printStackTrace();
				break;
			}
		}
	}

	@Override
	public Object getItem(int position) throws IndexOutOfBoundsException{
		return mDisplayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mDisplayItems.get(position).GetId();
	}

	public void ClearSelections()
	{
		for(ContactItem item : this.mDisplayItems)
		{
			// Assumes every displayed item returns a ContactInfoAdapter. SetMembers and
			// UpdateMembers add only those.
			item.GetContactInfoAdapter().IsSelected = false;
		}
	}
	
	@Override
	public View getView(final int position, View preView, ViewGroup parent) {
		View view = preView;
		ContactViewCache viewCache;
		if(view == null)
		{
			view = View.inflate(mContext, R.layout.contact_view2, null);
			viewCache = new ContactViewCache(view);
			viewCache.setTag(0);
			view.setTag(viewCache);
		}
		else
		{
			viewCache = (ContactViewCache)preView.getTag();
		}

		//setup text
		TextView textV = viewCache.getTextView();
		{
			// Theme size and line limit are set before measuring, and the measured height becomes
			// a negative bottom margin, shifting the label by its own height.
			textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppConfig.Theme(mContext).ContactTextSize);
			textV.setMaxLines(AppConfig.Theme(mContext).ContactTextMaxlines);
			textV.setTextColor(AppConfig.Theme(mContext).ContactTextColor);
			textV.measure(view.getMeasuredWidth(), view.getMeasuredWidth());
			RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams)textV.getLayoutParams();
			r.bottomMargin = - textV.getMeasuredHeight();
			textV.setLayoutParams(r);
		}
		TextView numberV = viewCache.getNumberView();
		ImageView cView = viewCache.getImageView();
		ContactItem item = mDisplayItems.get(position);
		// The pin icon's resource is looked up from the stored PinImage value through AppConfig.
		if(item.GetContactInfoAdapter().ContactInfo.IsPinned)
		{
			viewCache.getIsPinnedView().setVisibility(View.VISIBLE);
			viewCache.getIsPinnedView().setImageResource(AppConfig.GetPinresource(item.GetContactInfo().PinImage));
		}
		else
			viewCache.getIsPinnedView().setVisibility(View.GONE);
		// The account icon shows only when the setting is on and the group has an account type.
		if(AppConfig.GetIfShowAccountIcon(mContext))
		{
			String type = item.GetGroupInfo().GetAccountType();
			if(type != null)
			{
				ImageView accountView = (ImageView)view.findViewById(R.id.ImageView_AccountType);
				accountView.setVisibility(View.VISIBLE);
				accountView.setImageDrawable(AccountInfo.Info().GetIconDrawable(mContext,
						type));
			}
			else
				view.findViewById(R.id.ImageView_AccountType).setVisibility(View.GONE);
		}
		else
			view.findViewById(R.id.ImageView_AccountType).setVisibility(View.GONE);
		// The last row of a group gets the theme's row spacing below it, other rows a 2-pixel gap.
		if(item.IsLastRow)
			view.setPadding(0, 0, 0, AppConfig.Theme(mContext).GroupRowSpace);
		else
			view.setPadding(0, 0, 0, 2);
		cView.setLayoutParams(new RelativeLayout.LayoutParams(
				AppConfig.Theme(mContext).GetContactPhotoWidth(),
				AppConfig.Theme(mContext).GetContactPhotoWidth()));
		// The color selector is the image, drawn over the photo, which is set as the background.
		cView.setImageDrawable(GroupViewAdapter_Version2.GetColorSelector(mGroup.GetColor()));
		CheckBox check = (CheckBox) view.findViewById(R.id.CheckBox_Selected);
		// In multi-select mode an unselected cell hides its overlay as INVISIBLE, keeping its
		// space; outside the mode both check box and overlay are GONE.
		if(MainActivityUI.IsMultiSelectMode)
		{
			check.setVisibility(View.VISIBLE);
			check.setChecked(item.IsSelected);
			if(item.IsSelected)
				viewCache.getIsSelectedView().setVisibility(View.VISIBLE);
			else
				viewCache.getIsSelectedView().setVisibility(View.INVISIBLE);
		}
		else
		{
			check.setVisibility(View.GONE);
			viewCache.getIsSelectedView().setVisibility(View.GONE);
		}
		if(item.GetContactInfo().HasPhoto)
		{
			Drawable cachedImage;
			// During a drag only the loader's cache is read, so cells passing by start no new
			// loads.
			if(mStartScrolling)
			{
				cachedImage = mPhotoLoader.getDrawable(item.GetId());
			}
			else
			{
				cachedImage = mPhotoLoader.loadDrawable (
						item.GetId(),
						new AsyncPhotoLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, long personId) {
								if(imageDrawable == null)
								{
									Log.e(TAG, "Get null photo, id:" + item.GetId() + ";name:" + item.GetName());
								}
								else
								{
									View itemView = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
									if(itemView != null)
									{
										ImageView imageViewByPos = (ImageView) itemView.findViewById(R.id.Slot_Image);
										imageViewByPos.setBackgroundDrawable(imageDrawable);				
									}
								}
							}
						});
			}
			// A null result, a cache miss or a load still running, shows the placeholder and
			// records the position for LoadPhotoManually.
			if(cachedImage == null)
			{
				cView.setBackgroundResource(R.drawable.default_photo);
				mHasPhotoPos.add(position);		//set flag, this item has no photo now and try to load again later.
			}
			else
			{
				mHasPhotoPos.remove(Integer.valueOf(position));
				cView.setBackgroundDrawable(cachedImage);
			}
			// The cache tag records the photo flag: 0 when the contact has a photo, 1 when it does
			// not.
			viewCache.setTag(0);
		}
		else
		{
			cView.setBackgroundResource(R.drawable.default_photo);
			viewCache.setTag(1);
		}
		textV.setText(item.GetDisplayName(mContext));
		// The count from Times shows only when that setting is on.
		if(AppConfig.IfShowConnectedTimes(mContext))
		{
			numberV.setVisibility(View.VISIBLE);
			numberV.setText(String.valueOf(item.GetContactInfo().Times));
		}
		else
			numberV.setVisibility(View.GONE);
		return view;
	}
}
