/*
 * A seek bar with a range of 0 to 100 that slides back to zero after release. Lifting or
 * cancelling a touch posts a task that lowers progress by 5 every 20 ms, and any new touch stops
 * that return.
 */
package view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SlidingButton extends SeekBar
{

	public SlidingButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	public SlidingButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public SlidingButton(Context context)
	{
		super(context);
		Init();
	}
	
	void Init()
	{
		mHandler = new Handler();
		setMax(100);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Removes a running slide-back first, so the thumb can be grabbed in the middle of its
		// return.
		mHandler.removeCallbacks(mSlidingBack);
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			mHandler.post(mSlidingBack);
		}
		return super.onTouchEvent(event);
	}
	
	private Runnable mSlidingBack = new Runnable()
	{
		@Override
		public void run()
		{
			int origin = getProgress();
			if(origin != 0)
			{
				// From 100, the slide takes 20 steps, about 400 ms. setProgress clamps values
				// below 0, so 3 becomes 0.
				setProgress(origin - 5);
				invalidate();
				mHandler.postDelayed(mSlidingBack, 20);
			}
			
		}
		
	};
	
	Handler mHandler;

}
