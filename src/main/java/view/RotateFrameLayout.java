package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Draws its children rotated around its center and maps touches back so hits land on the unrotated
 * children.
 */
public class RotateFrameLayout extends FrameLayout{

    public RotateFrameLayout(Context context) {
        super(context);
        Init();
    }

    public RotateFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public RotateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }
    
    // Rotate the content by the given degree around its center
    public void SetDegree(float degree)
    {
    	mDegree = degree;
    	mIsRotate = true;
    }
    
    private Matrix mForward = new Matrix(), mReverse = new Matrix();
    float mDegree = 0;
    boolean mIsRotate = true;
    
    void Init()
    {
    	setClickable(false);
    	setFocusable(false);
    	setFocusableInTouchMode(false);
    }
    
	@Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec)
    {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
    protected void dispatchDraw(Canvas canvas)
    {
		if(mIsRotate)
		{
			// Starts from the canvas's current matrix, so the rotation composes with the transform
			// already applied.
			mForward = canvas.getMatrix();
	        
	        // The pivot is the center in local coordinates.
	        mForward.preRotate(mDegree, getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F);
	        // The inverse is refreshed only when drawing. Touches before the first draw map
	        // through an identity matrix.
	        mForward.invert(mReverse);
	    	
	        canvas.setMatrix(mForward);
		}
        super.dispatchDraw(canvas);
    }
    
    // Map the touch point back through the inverse rotation
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
    	if(mIsRotate)
    	{
	        float []touchPoint = new float[2];
	        touchPoint[0] = event.getX();
	        touchPoint[1] = event.getY();
	        // Maps the touch point from rotated screen space back into the children's unrotated
	        // coordinates.
	        mReverse.mapPoints(touchPoint);
	        event.setLocation(touchPoint[0], touchPoint[1]);
    	}
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(event.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		// While pressed, the content is drawn unrotated. ACTION_UP or a cancel restores the
    		// rotation.
    		mIsRotate = false;
    	}
    	else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
    	{
    		mIsRotate = true;
    	}
    	invalidate();
    	// The press is taken where no child takes it, so its up or cancel arrives here too.
    	return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }

}
