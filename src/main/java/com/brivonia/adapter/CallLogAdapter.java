/*
 * Feeds a ListView with call-log rows read from a cursor, shown thirty at a time between a header
 * row with the total count and, until everything is shown, a footer row offering the next batch.
 * SetMode replaces the cursor and resets the batch, and ShowMore grows it. getCount, getItem and
 * getView map list positions onto cursor rows shifted by one for the header. Contact photos load
 * through a shared AsyncPhotoLoader: during touch scrolling only cached ones are used, and
 * positions left with a default photo are collected for LoadPhotoManually once scrolling stops.
 * Each number also gets one background name check, which refreshes the list through a handler when
 * a name changed.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.R;
import com.brivonia.contact.CacheCallInfo;
import com.brivonia.contact.ContactManager;

import java.util.ArrayList;

import view.CallItemCache;

public class CallLogAdapter extends BaseAdapter{
	/**
	 * Filter modes that SetMode passes unchanged to ContactManager.GetCallLogCursor.
	 */
	public static final int NORMAL = 0;
	public static final int INCOMING_ONLY = 1;
	public static final int OUTGOING_ONLY = 2;
	public static final int MISSED_ONLY = 3;
	public static final int CONTACT_ONLY = 4;
	
	/**
	 * One colour per call type; Color.rgb makes each fully opaque, with alpha 255.
	 */
	public static final int COLOR_INCOMING = Color.rgb(54,144,242);
	public static final int COLOR_OUTGOING = Color.rgb(164,198,57);
	public static final int COLOR_MISSED = Color.rgb(214,0,23);
		
	Drawable mDrawable_In;
	Drawable mDrawable_Out;
	Drawable mDrawable_Missed;
	Cursor mCursor;
	int mMode;
	/**
	 * Batch size: the first batch and each ShowMore add at most this many rows.
	 */
	final int mShowNumber = 30;
	/**
	 * Rows in the current cursor; mDisplayedCount is how many of them are listed and never exceeds
	 * mTotalCount.
	 */
	int mTotalCount;
	int mDisplayedCount;
	Context mContext;
	AsyncPhotoLoader mLoader;
	/**
	 * List positions whose photo view last got the default image; getView adds and removes entries
	 * and LoadPhotoManually reads them.
	 */
	ArrayList<Integer> mHasPhotoPos;
	/**
	 * Numbers already handed to a name-check thread; entries are never removed, so each number is
	 * checked at most once per adapter.
	 */
	ArrayList<String> mCheckNewNameTask;
	ListView mListView;
	/**
	 * Set once mDisplayedCount reaches mTotalCount; getCount then drops the footer row.
	 */
	boolean mIsAllShown;
	
	/**
	 * Set on a touch scroll and cleared when scrolling goes idle. Meanwhile getView only reads
	 * cached photos, and LoadPhotoManually fetches the rest when scrolling goes idle.
	 */
	boolean mStartScrolling = false;
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Load pending photos once scrolling stops
			if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				mStartScrolling = false;
				LoadPhotoManually();
			}
			else if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				mStartScrolling =true;
			}
		}		
	};
	/**
	 * Bound to the thread that builds the adapter, so handleMessage runs there; name-check threads
	 * post to it instead of calling notifyDataSetChanged from a background thread.
	 */
	Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 notifyDataSetChanged();
		}					
	};
	/**
	 * Starts photo loads for visible rows that still show the default photo. Positions are visited
	 * in the order rows were drawn, which need not be sorted, so each one off screen is skipped.
	 */
	public void LoadPhotoManually(){
		int firstVisibleItem = mListView.getFirstVisiblePosition();
		int lastVisibleItem = mListView.getLastVisiblePosition();
		for (Integer pos : mHasPhotoPos){
			if (pos<firstVisibleItem || pos>lastVisibleItem)
				continue;
			final CacheCallInfo item = (CacheCallInfo)getItem(pos);
			if (item==null)
				continue;
			final int position = pos;				
			// The callback can arrive after more scrolling, so the row is looked up again by
			// position and skipped if it is no longer a child of the list.
			mLoader.loadDrawable(item.GetPersonId(mContext), new AsyncPhotoLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, long personId) {
					View view = mListView.getChildAt(position-mListView.getFirstVisiblePosition());
					if (view!=null){
						ImageView img = (ImageView)view.findViewById(R.id.ImageView_Photo);
						img.setImageDrawable(imageDrawable);
					}
				}			
			});
		}
	}
	/**
	 * Closes and drops the cursor; later calls do nothing.
	 */
	public void CloseCursor(){			
		if (mCursor!=null){
			mCursor.close();
			mCursor = null;
		}
	}
	/**
	 * Closes the old cursor, opens one for the given mode and starts over with a single batch.
	 * Example: 75 calls give mDisplayedCount 30 with the footer shown; 12 calls give 12 and mark
	 * everything shown at once. An empty cursor gives 0 and leaves only the header row.
	 */
	public void SetMode(Context context,int mode){		
		if (mCursor!=null){
			mCursor.close();
			mCursor = null;
		}
		mMode = mode;
		mCursor = ContactManager.Manager().GetCallLogCursor(context,mode);
		mIsAllShown = false;
		mTotalCount = mCursor.getCount();
		mDisplayedCount = mTotalCount<mShowNumber?mTotalCount:mShowNumber;
		if (mDisplayedCount==mTotalCount)
			mIsAllShown = true;
		notifyDataSetChanged();
	}
	/**
	 * Replaces any scroll listener already set on the list; the three call-type icons are loaded
	 * once here.
	 */
	public CallLogAdapter(Context context,AsyncPhotoLoader loader,ListView listView){
		mListView = listView;
		mListView.setOnScrollListener(mScrollListener);
		mHasPhotoPos = new ArrayList<Integer>();
		mCheckNewNameTask = new ArrayList<String>();
		mLoader = loader;
		mContext = context;
		mDrawable_In = context.getResources().getDrawable(R.drawable.call_incoming);
		mDrawable_Out = context.getResources().getDrawable(R.drawable.call_outgoing);
		mDrawable_Missed = context.getResources().getDrawable(R.drawable.call_missed);
	}
	/**
	 * Formats a call time relative to now, such as "5 minutes ago", with second resolution and
	 * numeric dates for older times.
	 */
	String GetTimeAgo(long date) {
		long now = System.currentTimeMillis ();
		CharSequence timeAgo = DateUtils.getRelativeTimeSpanString (date, 
				                                                    now, 
				                                                    DateUtils.SECOND_IN_MILLIS, 
				                                                    DateUtils.FORMAT_NUMERIC_DATE);
		return (String) timeAgo;
 	}
	/**
	 * Adds one batch, or all remaining rows if fewer than mShowNumber remain. With 75 calls, 30
	 * becomes 60 and then 75; after that mIsAllShown is set and further calls return early.
	 */
	public void ShowMore(){
		if (mIsAllShown)
			return;
		mDisplayedCount = mTotalCount-mDisplayedCount<mShowNumber?mTotalCount:mDisplayedCount+mShowNumber;
		if (mTotalCount==mDisplayedCount)
			mIsAllShown = true;
		notifyDataSetChanged();
	}
	/**
	 * Example: 75 calls with 30 shown give 32 rows: the header at 0, calls at 1 to 30 and the
	 * footer at 31.
	 */
	@Override
	public int getCount() {
		// Extra rows: "delete all" header and, while not all shown, "load more" footer
		return mIsAllShown?(mDisplayedCount+1):(mDisplayedCount+2);
	}

	/**
	 * Call rows read cursor row position-1 and build a new CacheCallInfo each time from columns 0
	 * to 5 in the cursor's own column order; a failed move yields null.
	 */
	@Override
	public Object getItem(int position) {
		if (position==0 || position==(mDisplayedCount+1))
			return null;
		return mCursor.moveToPosition(position-1)?
				  new CacheCallInfo(mCursor.getLong(0),  
						  mCursor.getString(1),
		                  mCursor.getString(2),
		                  mCursor.getInt(3),
		                  mCursor.getLong(4),
		                  mCursor.getLong(5))
				   :null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses a recycled row and its CallItemCache holder when one is given. Rows 1 to
	 * mDisplayedCount are calls, row 0 is the header, and any other position is the footer.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rlt = convertView;
		CallItemCache cache;
		if (rlt==null){            
            rlt = View.inflate(mContext,R.layout.call_item,null);
            cache = new CallItemCache(rlt);
            rlt.setTag(cache);
        }
        else{
            cache = (CallItemCache) convertView.getTag();
        }
		ImageView typeIcon = cache.getTypeView();
		TextView dateView = cache.getDateView();
		TextView nameView = cache.getNameView();
		TextView numberView = cache.getNumberView();
		ImageView photoImg = (ImageView)rlt.findViewById(R.id.ImageView_Photo);
		// Number Row
		if (position<(mDisplayedCount+1) && position>0){
			final CacheCallInfo call = (CacheCallInfo)getItem(position);	
			// Null and empty numbers are skipped. The number is recorded before the thread starts,
			// so redrawing the same row starts no second check.
			if (call.Number!=null && !call.Number.equals("") && !mCheckNewNameTask.contains(call.Number)){
				mCheckNewNameTask.add(call.Number);
				new Thread(new Runnable(){
					@Override
					public void run() {
						int update = ContactManager.Manager().UpdateCallLogName(mContext, call.Name, call.Number);
						// Only a positive update count triggers a refresh through the handler.
						if (update>0)
							mUpdateHandler.sendEmptyMessage(0);
					}				
				}).start();
			}
			
			if (call.Name==null)
				nameView.setText(mContext.getString(android.R.string.unknownName));
			else
				nameView.setText(call.Name);	
			numberView.setText(call.Number);
			// Call types other than these three set no icon here.
			switch(call.Type){
				case CallLog.Calls.INCOMING_TYPE:
					typeIcon.setImageDrawable(mDrawable_In);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					typeIcon.setImageDrawable(mDrawable_Out);
					break;
				case CallLog.Calls.MISSED_TYPE:
					typeIcon.setImageDrawable(mDrawable_Missed);
					break;
			 }	
		    dateView.setText(this.GetTimeAgo(call.Date));
		    Drawable cacheImg;
			// While the user drags the list, photos come only from the loader's cache; otherwise a
			// load starts with a callback that updates the row when the photo arrives.
			if (mStartScrolling)
				cacheImg = mLoader.getDrawable(call.GetPersonId(mContext));
			else{
				cacheImg = mLoader.loadDrawable(call.GetPersonId(mContext), new AsyncPhotoLoader.ImageCallback(){
					@Override
					public void imageLoaded(Drawable imageDrawable, long personId) {
						View view = mListView.getChildAt(position-mListView.getFirstVisiblePosition());
						if (view!=null){
							ImageView img =	(ImageView)view.findViewById(R.id.ImageView_Photo);
							img.setImageDrawable(imageDrawable);
						}
					}					
				});
			}
		    // A shown photo removes this position from the pending list; the default photo adds
		    // it, so LoadPhotoManually retries it when scrolling stops.
		    if (cacheImg!=null){
		        photoImg.setImageDrawable(cacheImg);
		        mHasPhotoPos.remove(Integer.valueOf(position));
		    }
		    else{
		        photoImg.setImageResource(R.drawable.default_photo);
		        mHasPhotoPos.add(Integer.valueOf(position));
		    }
		}
		else if (position==0){
			nameView.setText(mContext.getString(R.string.delete_all_calllog));
		    // The header shows the full cursor count, not just the rows listed.
		    numberView.setText(String.format(mContext.getString(R.string.num_calllog),String.valueOf(mTotalCount)));
			dateView.setText("");
			typeIcon.setImageDrawable(null);
			photoImg.setImageResource(R.drawable.btn_close);
		}
		else{
			// Example: 75 calls with 30 shown give 45 remaining and a next load of 30; with 60
			// shown they give 15 and 15.
			int remains = mTotalCount-mDisplayedCount;
			int load = remains<mShowNumber?remains:mShowNumber;
			nameView.setText(String.format(mContext.getString(R.string.num_load_calllog),String.valueOf(load)));
		    numberView.setText(String.format(mContext.getString(R.string.num_remained_calllog),String.valueOf(remains)));
			dateView.setText("");
			typeIcon.setImageDrawable(null);
			photoImg.setImageResource(R.drawable.btn_more);
		}	
		return rlt;
	}

}
