/*
 * Swaps the image between two drawable resources when the over state tracked by TouchOverViewBase
 * changes, using the ids given to SetResource.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

public class ImageOver extends TouchOverViewBase
{

	public ImageOver(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ImageOver(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ImageOver(Context context) 
	{
		super(context);
	}
	

	/**
	 * The new ids take effect only at the next state change; the image shown now is not replaced.
	 */
	public void SetResource(int overId, int normalId)
	{
		mOverResource = overId;
		mNormalResource = normalId;
	}
	
	protected int mOverResource;
	protected int mNormalResource;
	
	@Override
	protected void UpdateStateOver()
	{
		setImageResource(mOverResource);
	}

	@Override
	protected void UpdateStateNormal()
	{
		setImageResource(mNormalResource);
	}

}
