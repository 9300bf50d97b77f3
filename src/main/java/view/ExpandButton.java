/*
 * A TouchOverViewBase button that darkens its background with a translucent form of the app's main
 * color while over and removes that filter when back to normal.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.brivonia.AppConfig;

public class ExpandButton extends TouchOverViewBase {
	public ExpandButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandButton(Context context) {
		super(context);
	}

	protected int mOverColor;

	@Override
	protected void Init() {
		// Inherited top bound shift, set to -50 here.
		mBoundShiftTop = -50;
		// Keeps the RGB of AppConfig.VALUE_MAIN_COLOR with alpha 100 of 255, about 39 percent
		// opacity.
		mOverColor = Color.argb(100, Color.red(AppConfig.VALUE_MAIN_COLOR),
				Color.green(AppConfig.VALUE_MAIN_COLOR),
				Color.blue(AppConfig.VALUE_MAIN_COLOR));
	}

	@Override
	protected void UpdateStateOver() {
		// DARKEN keeps the darker value of each channel; a view without a background throws here.
		getBackground().setColorFilter(mOverColor, PorterDuff.Mode.DARKEN);
	}

	@Override
	protected void UpdateStateNormal() {
		getBackground().clearColorFilter();
	}
}
