package com.brivonia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivonia.AppConfig;
import com.brivonia.PhotoPool;
import com.brivonia.R;
import com.brivonia.Sorting;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;
import com.brivonia.smartdialer.SmartDialer;

import java.util.ArrayList;
import java.util.Locale;

import view.ContactViewCache;

/**
 * Grid adapter for search results. It owns a sorted array of ContactItem built by SetItems and
 * loads photos lazily through an AsyncPhotoLoader.
 */
public class SearchContactAdapter extends BaseAdapter
{
	private Context mContext;
	SmartDialer mSmartDialer;

	private GridView mGridView;
	
	// positions of items whose photo has not been shown yet
	ArrayList<Integer> mHasPhotoPos;

	final String TAG = "SearchContactAdapter";
	private int mItemCount; // number of items

	private ContactItem[] mItems;

	private AsyncPhotoLoader mPhotoLoader;

	/**
	 * Set when the user starts a touch scroll and cleared when scrolling goes idle, and by Update().
	 * While true, getView reads the memory cache only. Photos not found there are loaded once
	 * scrolling goes idle.
	 */
	boolean mStartScrolling = false;

	public SearchContactAdapter(Context context) {
		mContext = context;
		mSmartDialer = new SmartDialer();
		mHasPhotoPos = new ArrayList<Integer>();

		// Prefer the shared "contact" loader from PhotoPool. Otherwise build a private one that
		// decodes through ContactManager and yields null when no photo bitmap is returned.
		mPhotoLoader = PhotoPool.Pool().GetLoader("contact");
		if (mPhotoLoader == null) {
			mPhotoLoader = new AsyncPhotoLoader() {
				@Override
				public Drawable loadPhoto(long id) {
					Bitmap b = ContactManager.Manager().GetContactPhoto(mContext, id);
					if (b == null) {
						return null;
					} else {
						return new BitmapDrawable(b);
					}
				}
			};
		}
	}

	/**
	 * return counts of items
	 */
	@Override
	public int getCount() {
		return mItemCount;
	}

	public SmartDialer GetSmartDialer() {
		return mSmartDialer;
	}

	/**
	 * Sorts in place and refreshes the grid. mContext must be an Activity, since it is cast before
	 * sorting.
	 */
	public void Sort(int sortby) {
		Sorting.Sort((Activity) mContext, mItems, sortby, Locale.getDefault());
		this.notifyDataSetChanged();
	}

	/**
	 * Requires Initial() to have set mGridView. Loads photos only for queued positions inside the
	 * visible range.
	 */
	public void LoadPhotoManually() {
		// only loading photo of contact item in view currently!
		int first = mGridView.getFirstVisiblePosition();
		int last = mGridView.getLastVisiblePosition();

		for (final Integer pos : mHasPhotoPos) {
			// Skips queued positions outside the visible ones. The queue is in the order cells
			// were drawn, not sorted, so later entries can still be visible.
			if (pos < first || pos > last) {
				continue;
			}

			final ContactItem item = (ContactItem) this.getItem(pos);
			final int position = pos;
			mPhotoLoader.loadDrawable(item.GetId(), new AsyncPhotoLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, long id) 
				{
					// Maps adapter position to child index, e.g. position 12 with first visible 9
					// gives child 3. Null means the cell has scrolled off, so the result is
					// dropped.
					View layout = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
					if (layout != null) {
						if (imageDrawable == null) {
							Log.e(TAG, "Get null photo, id:"+item.GetId()+";name:"+item.GetName());
						} else {
							ImageView img = (ImageView) layout.findViewById(R.id.Slot_Image);
							img.setBackgroundDrawable(imageDrawable);
							img.setImageDrawable(GroupViewAdapter_Version2.GetColorSelector(Color.LTGRAY));
						}
					}
				}
			});
		}
	}
	
	/**
	 * Must be called before the grid scrolls or any photo callback fires, since both use
	 * mGridView.
	 */
	public void Initial(GridView gv) {
		mGridView = gv;
		mGridView.setOnScrollListener(mScrollListener);
	}

	public void Update() {
		mStartScrolling = false;
		this.notifyDataSetChanged();
	}

	public void ClearPhoto(long id) {
		mPhotoLoader.ClearDrawable(id);
	}

	// set items real-time
	public void SetItems(CacheContactInfo[] array) {
		// array must be non-null; an empty array gives a count of zero. The pending-photo queue is
		// reset because old positions no longer match the new items.
		int size = array.length;
		mItemCount = size;
		mItems = new ContactItem[size];
		mHasPhotoPos = new ArrayList<Integer>();

		for (int i = 0; i < mItemCount; i++) {
			mItems[i] = new ContactInfoAdapter(array[i], null);
		}
		
		// Sort also calls notifyDataSetChanged, so no separate refresh is needed.
		Sort(AppConfig.GetSortMethodSearch(mContext));
	}

	/**
	 * return ContactItem in mItems at special position
	 */
	@Override
	public Object getItem(int position) throws IndexOutOfBoundsException {
		return mItems[position];
	}

	/**
	 * return contact_id in mItems at special position
	 */
	@Override
	public long getItemId(int position) {
		return mItems[position].GetId();
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @param position
	 *            index of contact(ContactItem) in mItems
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ContactViewCache keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		View view = convertView;

		ContactViewCache cache;
		// When convertView is not null, we can reuse it directly, there is no
		// need to reinflate it.
		// We only inflate a new View when the convertView supplied by ListView
		// is null.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.contact_view_search, null);
			// Creates a ContactViewCache and store references to the children
			// views we want to bind data to.
			cache = new ContactViewCache(view);
			view.setTag(cache);
			
			// Tag 0 means the image is reset to the default when bound to a contact without a
			// photo. Tag 1 means it already shows the default and is left as is.
			cache.setTag(0);	// if we set default_photo to this view
		} else {
			cache = (ContactViewCache) convertView.getTag();
		}

		// set name of Contact
		TextView textV = cache.getTextView();
		textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppConfig.Theme(mContext).ContactTextSize);
		textV.setMaxLines(AppConfig.Theme(mContext).ContactTextMaxlines);
		textV.setTextColor(AppConfig.Theme(mContext).ContactTextColor);
		// The negative bottom margin below uses the measured height, so this measure call must
		// stay before it.
		textV.measure(view.getMeasuredWidth(), view.getMeasuredWidth());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textV.getLayoutParams();
		p.bottomMargin = -textV.getMeasuredHeight();
		textV.setLayoutParams(p);

		TextView numberV = cache.getNumberView();
		ImageView cView = cache.getImageView();

		final ContactItem item = mItems[position];
		cView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.Theme(mContext).GetContactPhotoWidth(), AppConfig.Theme(mContext).GetContactPhotoWidth()));

		if (item.GetContactInfo().HasPhoto == true) {
			Drawable img = null;
			if(mStartScrolling) { // only load photo in mem-cache
				img = mPhotoLoader.getDrawable(item.GetId());
			}
			else  // if start up, ask 'PhotoLoader' to load photo in background
			{ 
				img = mPhotoLoader.loadDrawable(item.GetId(), new AsyncPhotoLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, long id) {
						View layout = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
						if (layout != null) {
							if (imageDrawable == null) {
								Log.e(TAG, "Get null photo, id:"+item.GetId()+";name:"+item.GetName());
							} else {
								ImageView img = (ImageView) layout.findViewById(R.id.Slot_Image);
								img.setBackgroundDrawable(imageDrawable);
								img.setImageDrawable(GroupViewAdapter_Version2.GetColorSelector(Color.LTGRAY));
							}
						}
					}
				});
			}

			// If the photo is not loaded yet, it will just be null
			if (img == null) {
				if((Integer)cache.getTag() == 0)
					cView.setImageResource(R.drawable.selector_default_photo);
				
				// Queued so LoadPhotoManually retries this position once scrolling stops.
				mHasPhotoPos.add(position);
			} else {
				// Cast to Integer so remove() takes the object overload, not the index one.
				mHasPhotoPos.remove((Integer)position);
				cView.setBackgroundDrawable(img);
				cView.setImageDrawable(GroupViewAdapter_Version2.GetColorSelector(Color.LTGRAY));
			}
			cache.setTag(0);

		} else { // If they don't have a photo, set photo as default image
			if((Integer)cache.getTag() == 0)
				cView.setImageResource(R.drawable.selector_default_photo);
			
			cache.setTag(1);
		}

		TextView subNameText = (TextView) view.findViewById(R.id.Slot_SubName);

		textV.setText(item.GetDisplayName(mContext), TextView.BufferType.SPANNABLE);
		// When the name does not match the dialer pattern, the number is shown instead, and made
		// visible only if it matches.
		if (!mSmartDialer.highlightName((Spannable) textV.getText(), mSmartDialer.GetPattern(), true)) {
			subNameText.setText(item.GetContactInfo().GetNumber(mContext), TextView.BufferType.SPANNABLE);
			if (mSmartDialer.highlightName((Spannable) subNameText.getText(), mSmartDialer.GetPattern(),true)) {
				subNameText.setVisibility(View.VISIBLE);
			} else {
				subNameText.setVisibility(View.INVISIBLE);
			}
		} else {
			subNameText.setVisibility(View.INVISIBLE);
		}
		
		if(AppConfig.IfShowConnectedTimes(mContext))
		{
			numberV.setVisibility(View.VISIBLE);
			numberV.setText(""+item.GetContactInfo().Times);
		} else {
			numberV.setVisibility(View.GONE);
		}
		return view;
	}
	
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				mStartScrolling = false;
				LoadPhotoManually();
			} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// Only a finger drag switches to cache-only loading.
				mStartScrolling = true;
			}
		}
	};
}
