/*
 * Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt here): a view that the app's
 * layouts hold as @id/ad. It takes no space and shows no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	private SimpleAdListener mListener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setAdListener(SimpleAdListener listener)
	{
		mListener = listener;
	}
}
