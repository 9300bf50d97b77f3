/*
 * An ImageOver whose hit area for CheckTouch reaches 50 pixels above the view. SetResource also
 * stores a third resource id and a text.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class MainCApp extends ImageOver
{
	
    public MainCApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainCApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainCApp(Context context) {
        super(context);
    }
	
	/**
	 * Called from the base constructors. The values remain because the base shift fields have no
	 * initializers that would overwrite them.
	 */
	@Override
	protected void Init()
	{
		mBoundShiftTop =-50;
		mBoundShiftBottom = 0;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public void SetResource(int overResource, int normalResource, int bigResource, String text)
	{
		super.SetResource(overResource, normalResource);
		mShowBigResource = bigResource;
		mText = text;
	}
	
	@Override
	protected void UpdateStateOver()
	{
		super.UpdateStateOver();
	}
	
	private int mShowBigResource;
	private String mText;
}
