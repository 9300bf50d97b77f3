/*
 * A frame layout that can swallow touches until one touch reaches it. While it is locked, it
 * intercepts every event from its children. The first event that reaches its own onTouchEvent
 * clears the lock and runs the pending unlock task once.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LockableFrameLayout extends FrameLayout
{
	public LockableFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LockableFrameLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs, 0);
	}

	public LockableFrameLayout(Context context)
	{
		super(context);
	}
	
	/**
	 * Keeps any unlock task that was set earlier.
	 */
	public void LockUntilTouch()
	{
		mIsLock = true;
	}
	
	public void LockUntilTouch(Runnable onUnlock)
	{
		mIsLock = true;
		mUnLockTask = onUnlock;
	}
	
	
	public void UnLock()
	{
		if(mUnLockTask != null) 
		{
			mUnLockTask.run();
			mUnLockTask = null;
		}
		mIsLock = false;
	}
	
	// If this LockableFrameLayout is Lock
	protected boolean mIsLock;
	Runnable mUnLockTask;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(mIsLock) return true;
		else return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The lock state is saved before it is cleared, so this first event is still consumed. The
		// unlock task also runs when the layout was not locked.
		boolean ifLock = mIsLock;
		mIsLock = false;
		if(mUnLockTask != null)
		{
			mUnLockTask.run();
			mUnLockTask = null;
		}
		if(ifLock) return true;
		else return super.onTouchEvent(ev);
	}


}
