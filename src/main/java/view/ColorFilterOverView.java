/*
 * A TouchOverViewBase subclass that applies a caller-supplied color filter while in the over state
 * and clears any filter in the normal state.
 */
package view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

public class ColorFilterOverView extends TouchOverViewBase {
	private ColorFilter mFilter;

	public ColorFilterOverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorFilterOverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorFilterOverView(Context context) {
		super(context);
	}

	/**
	 * The filter is only read when UpdateStateOver next runs, so changing it while already over
	 * leaves the current look as it is.
	 */
	public void SetOverColorFilter(ColorFilter f) {
		mFilter = f;
	}

	@Override
	protected void UpdateStateNormal() {
		clearColorFilter();
	}

	@Override
	protected void UpdateStateOver() {
		setColorFilter(mFilter);
	}

}
