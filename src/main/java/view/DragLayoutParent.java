/*
 * While a DragDropManager reports an active drag, this view consumes touch events and moves the
 * manager's popup window to follow the finger. Each move reports the offset point to the manager's
 * Update, and an up or cancel clears the window and calls Drop. SetDragDropManager must be called
 * before any touch arrives.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.brivonia.DragDropManager;

public class DragLayoutParent extends View {
	private PopupWindow mWindow;
	DragDropManager mDragDropManager;
	/**
	 * Pixels added to the touch y on each move, so both the window's center and the point given to
	 * Update sit 50 below the finger.
	 */
	final int yOff = 50;

	public void SetDragDropManager(DragDropManager m) {
		mDragDropManager = m;
	}

	public DragLayoutParent(Context context) {
		super(context);
	}

	public DragLayoutParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragLayoutParent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag active the event is declined and passes on; a manager that was never set
		// makes this throw.
		if (mDragDropManager.IsDrag() == false)
			return false;

		int action = ev.getAction();
		int x, y;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The window is fetched once per gesture and cleared on up or cancel, so each drag picks
			// up the manager's current window.
			if (mWindow == null)
				mWindow = mDragDropManager.GetDragWindow();

			// On down the window is centered horizontally on the touch with its top edge at the
			// finger, without the yOff shift.
			mWindow.update((int) ev.getX() - mWindow.getContentView()
					.getMeasuredWidth() / 2, (int) ev.getY(), mWindow.getWidth(),
					mWindow.getHeight());
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) ev.getX();
			// Example: a touch at (100, 200) gives y = 250; with 80 by 40 content the window goes
			// to (60, 230) and Update receives (100, 250).
			y = (int) ev.getY() + yOff;
			if (mWindow != null)
				mWindow.update(x - mWindow.getContentView().getMeasuredWidth()
						/ 2, y
						- mWindow.getContentView().getMeasuredHeight() / 2,
						mWindow.getWidth(), mWindow.getHeight());

			mDragDropManager.Update(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mWindow = null;
			mDragDropManager.Drop();
			break;
		}

		// The event is consumed only if the manager still reports a drag after this step, so the
		// up event's result depends on what Drop leaves.
		return mDragDropManager.IsDrag();
	}
}
