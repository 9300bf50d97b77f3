package view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivonia.DragDropManager;
import com.brivonia.IRollOverDetection;
import com.brivonia.R;
import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupViewAdapter_Version2;

/**
 * Contact grid that acts as a drop target while a contact is dragged. It highlights the item under
 * the drag point and scrolls itself when that point nears the top or bottom edge.
 */
public class GroupView extends GridView implements IRollOverDetection
{
	public GroupView(Context context) 
	{
		super(context);
		Init();
	}

	public GroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public GroupView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		Init();
	}
	
	public void LockOnce()
	{
		mLockOnce = true;
		mUnLockTask = null;
	}
	
	/**
	 * Swallows touches until the next onTouchEvent, which clears the lock and runs unlockTask
	 * once.
	 */
	public void LockOnce(Runnable unlockTask)
	{
		mLockOnce = true;
		mUnLockTask = unlockTask;
	}
	
	public void UnLock()
	{
		mLockOnce = false;
		mUnLockTask = null;
	}
	
	boolean mLockOnce = false;
	Runnable mUnLockTask;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While a drag runs or a lock is set, children get no touches and every event goes to
		// onTouchEvent here.
		if(DragDropManager.IsDrag || mLockOnce) return true;
		else return super.onInterceptTouchEvent(ev);
	}
	
    
    //-------------------------------Drag test-------------------------------
	
	// The Content of this Layout is Initialized?
	boolean mIsInitialized;
	boolean mIsScrolling;
	
	// Hit Test border
	int mUpperBound;
	int mBottomBound;
	final int SCROLL_INTERVAL = 50;  // milliseconds between two steps of an active scroll
	final int HIT_RANGE = 100;    // scrollable range
	
	Handler mScrollHandler;
	int mCurrentPosition;
	
	private void Init()
	{
		mScrollHandler = new Handler();
		setSelector(R.drawable.null_background);
	}
	
	// While dragging or locked, swallow the touch and release a one-time lock
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		if(DragDropManager.IsDrag || mLockOnce)
		{
			// The auto-scroll tasks feed synthetic moves through this path, so they still reach
			// the grid's own scrolling.
			if(mIsScrolling) super.onTouchEvent(event);
			// Any event clears the one-time lock, including the synthetic scroll moves.
			mLockOnce = false;
			if(mUnLockTask != null) 
			{
				mUnLockTask.run();
				mUnLockTask = null;
			}
			return true;
		}
		else return super.onTouchEvent(event);
	}
	
	private Runnable mScrollUpTask = new Runnable() 
	{
	    public void run() 
	    {
	    	if(mIsScrolling)
	    	{
	    		// Each tick moves the fake finger 30 px down, pulling earlier items into view: 30
	    		// px every 50 ms, about 600 px per second.
	    		mFakeTouchY += 30;
		    	MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, mFakeTouchY, 0);
		    	dispatchTouchEvent(event);
		    	
		    	// Stops once the first item is fully visible. getChildAt(0) needs at least one
		    	// child.
		    	if(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)
		    	{
		    		mIsScrolling = false;
		    		return;
		    	}
		    	
		    	mScrollHandler.postDelayed(this, SCROLL_INTERVAL);
	    	}
	    }
	};
	
	private Runnable mScrollDownTask = new Runnable() 
	{
	    public void run() 
	    {
	    	
	    	if(mIsScrolling)
	    	{	    		
	    		// Moves the fake finger up, pulling later items into view.
	    		mFakeTouchY -= 30;
		    	MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, mFakeTouchY, 0);
		    	dispatchTouchEvent(event);

		    	int last = getLastVisiblePosition();
		    	// Stops once the last adapter item's bottom is inside the view.
		    	if( last == getAdapter().getCount() - 1 && 
		    		getChildAt(getChildCount() -1).getBottom() <= getHeight()) 
		    	{
		    		mIsScrolling = false;
		    		return;
		    	}
		    	mScrollHandler.postDelayed(this, SCROLL_INTERVAL);
	    	}
	    }
	};
	
	int mFakeTouchY = 0;
	// calculate which item is over the point (x,y)
	@Override
	public Object DetectItem(int x, int y)
	{
		boolean hasOver = false;
		// If the Layout has not been retrieve bounds
		if(!mIsInitialized)
		{
			mIsInitialized = true;
			
			//Get The Total Size
			Rect totalBound = new Rect(); 
			getGlobalVisibleRect(totalBound);
			
			// The edges are computed only on the first call and never refreshed. A visible rect
			// from 200 to 900 gives scroll zones y < 300 and y > 800.
			mUpperBound = totalBound.top + HIT_RANGE;
			mBottomBound = totalBound.bottom - HIT_RANGE;
		}
		
		// The point affect the scroll
		if(mUpperBound > y && !mIsScrolling && !(getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0))
		{
			mFakeTouchY = 0;
			mIsScrolling = true;
	    	// A synthetic ACTION_DOWN at y 0 starts the fake gesture that the task continues with
	    	// moves, so mFakeTouchY is reset to match.
	    	MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
	    	dispatchTouchEvent(event);
	    	
			mScrollHandler.post(mScrollUpTask);
		}
		else if(mBottomBound < y && !mIsScrolling && 
		        !(getChildCount() == 0 || getLastVisiblePosition() == getAdapter().getCount() - 1 && 
				  getChildAt(getChildCount() -1).getBottom() <= getHeight()))
		{
			mFakeTouchY = 0;
			mIsScrolling = true;
	    	MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
	    	dispatchTouchEvent(event);
	    	
			mScrollHandler.post(mScrollDownTask);
		}
		else if(mUpperBound <= y && y <= mBottomBound)
		{
			// Outside both zones; a scroll already running goes on while the point stays in a zone.
			mIsScrolling = false;
			mScrollHandler.removeCallbacks(mScrollUpTask);
			mScrollHandler.removeCallbacks(mScrollDownTask);
		}
		//Check The Hit Test
		for(int i = 0; i < getChildCount(); i ++)
		{
			View v = getChildAt(i);
			if(v != null)
			{
				// Each item view must contain Slot_Image and SelectedImage.
				View photoView = v.findViewById(R.id.Slot_Image);
				Rect bound = new Rect();
				photoView.getGlobalVisibleRect(bound);
				if(bound.contains(x, y))
				{
					hasOver = true;
					v.findViewById(R.id.SelectedImage).setVisibility(View.VISIBLE);
					ClearLastView(v);
					mLastOver = v;
					mOverPosition = getPositionForView(v);
					break;
				}
			}
		}
		if(!hasOver)
		{
			ClearLastView(null);
			mOverPosition = INVALID_POSITION;
		}		
		// Returns the adapter position, or -1 when no item is under the point.
		return mOverPosition;
	}
	
	private View mLastOver; 
	
	void ClearLastView(View v)
	{
		if(mLastOver != null) 
		{
			// A view that is still hovered keeps its highlight.
			if(mLastOver != v) mLastOver.findViewById(R.id.SelectedImage).setVisibility(View.INVISIBLE);
			mLastOver = null;
		}
	}
	
	// Called when the drag of a contact has ended.
	// Set the Over Image back to Normal
	public void EndDrag()
	{
		if(mLastOver != null) 
		{
			mLastOver.findViewById(R.id.SelectedImage).setVisibility(View.INVISIBLE);
			mLastOver = null;
		}
		mIsScrolling = false;
		// Tell the adapter, the drag has ended
		GroupViewAdapter_Version2 adapter = (GroupViewAdapter_Version2)getAdapter();
		adapter.EndDrag();
		// Redraws the items in their non-drag state.
		adapter.notifyDataSetChanged();
	}
	
	private int mOverPosition;
	
	public ContactItem GetDropContactItem()
	{
		// A value of -1 means the last DetectItem found no item.
		if(mOverPosition == INVALID_POSITION) return null;
		return (ContactItem)getAdapter().getItem(mOverPosition);
	}
	
	// Acting as a adapter proxy
	public ContactItem GetContactItemAtPosition(int position)
	{
		return (ContactItem)getAdapter().getItem(position);
	}
	
	public ImageView GetPhotoView(int position)
	{
		// The child index is the adapter position minus the first visible position. Returns null
		// when the item is off screen.
		View itemView = getChildAt(position - getFirstVisiblePosition());
		if(itemView == null) return null;
		// Item views must carry a ContactViewCache tag.
		ContactViewCache cache = (ContactViewCache)itemView.getTag();
		return cache.getImageView();
	}
	
	public void StartDrag()
	{
		mOverPosition = INVALID_POSITION;
		GroupViewAdapter_Version2 adapter = (GroupViewAdapter_Version2)getAdapter();
		adapter.StartDrag();
	}
	

}
