/*
 * A view that inherits everything from ImageOver but overrides both state hooks with empty bodies,
 * so changing state adds no visual effect here.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

public class AppScroll extends ImageOver {

	public AppScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppScroll(Context context) {
		super(context);
	}

	@Override
	protected void UpdateStateOver() {

	}

	@Override
	protected void UpdateStateNormal() {

	}

}
