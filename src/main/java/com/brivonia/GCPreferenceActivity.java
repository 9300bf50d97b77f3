/*
 * Base settings screen that writes the shared title on every resume and changes how Back and
 * Search are handled.
 */
package com.brivonia;

import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public abstract class GCPreferenceActivity extends PreferenceActivity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only on key-down: Back returns false without reaching super, and Search returns true so
		// it is consumed. Every other key goes to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				return false;
			}
			else if(keyCode==KeyEvent.KEYCODE_SEARCH)
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		
		MainTabActivity.Title.setText(R.string.setting);
		
		super.onResume();
	}
}
