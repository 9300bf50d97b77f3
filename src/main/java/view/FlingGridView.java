/*
 * Extends GridView so that a gesture detector sees each touch event before the grid does.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that also hands its touches to a gesture detector, so a fling can switch groups while
 * scrolling and item clicks still work. A gesture the detector took is not also a click.
 */
public class FlingGridView extends GridView
{
	GestureDetector mDetector;

	public FlingGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetDetector(GestureDetector detector)
	{
		mDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Only an UP that the detector consumed is caught here; earlier events still reach the
		// grid, so it scrolls with the finger.
		if (mDetector != null && mDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP)
		{
			// Giving the grid a CANCEL copy in place of the UP ends the touch without the item
			// click; the copy is recycled after use.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
