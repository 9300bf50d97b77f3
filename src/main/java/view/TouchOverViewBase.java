/*
 * Image view that tracks whether a point in screen coordinates lies over it, and can launch an app
 * through CAppManager while it is over. CheckTouch compares the point with the visible rectangle,
 * stretched by two shifts, and calls UpdateStateOver or UpdateStateNormal only when the state
 * flips. RunApp acts only after a CheckTouch has left the view over. Subclasses set the shifts in
 * Init, which each constructor calls.
 */
package view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import capp.CAppManager;

public abstract class TouchOverViewBase extends ImageView
{

    public TouchOverViewBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init();
    }

    public TouchOverViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public TouchOverViewBase(Context context)
    {
        super(context);
        Init();
    }

    public boolean IsOver()
    {
        return mIsOver;
    }

    public boolean RunApp(Object intent, boolean exitCapp)
    {
        if (mIsOver)
        {
            CAppManager.Manager().RunApp(mAppId, intent, exitCapp);
            return true;
        }
        return false;
    }

    public void SetAppId(int id)
    {
        mAppId = id;
    }

    public final int GetAppId()
    {
        return mAppId;
    }

    // Update the over state from the point (x,y) and return it
    public boolean CheckTouch(int x, int y)
    {
        Rect globalRect = new Rect();
        this.getGlobalVisibleRect(globalRect);
        // A negative top shift raises the top edge. For example, top 200 with shift -50 accepts y
        // from 150, and the bottom edge stays exclusive.
        globalRect.set(globalRect.left, globalRect.top + mBoundShiftTop,
                       globalRect.right, globalRect.bottom + mBoundShiftBottom);
        if (globalRect.contains(x, y))
        {
            // When the view is already over, it returns early so the over image is not set again
            // on each move.
            if (mIsOver == true)
            {
                return true;
            }
            UpdateStateOver();
            mIsOver = true;
        }
        else
        {
            if (mIsOver == true)
            {
                UpdateStateNormal();
                mIsOver = false;
            }
        }
        return mIsOver;
    }

    /**
     * Runs from the constructor chain, before any subclass field initializers.
     */
    protected void Init()
    {

    }

    protected abstract void UpdateStateOver();

    protected abstract void UpdateStateNormal();

    protected boolean mIsOver; // whether the touch location is in the view

    // the CApp's Id
    protected int mAppId;

    protected int mBoundShiftTop;

    protected int mBoundShiftBottom;

}
