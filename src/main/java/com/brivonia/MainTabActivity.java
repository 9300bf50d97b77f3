/*
 * Builds the app's tab host under a custom title bar, sets screen-based sizes, and starts the
 * contacts UI that lives in this window. Work on the contacts tab is handed to MainActivityUI:
 * lifecycle calls, activity results, the Back and Search keys and each return to the contacts tab
 * all go to mUI. mState comes from the saved bundle or a default and is written back into the
 * bundle on save, so the frame survives recreation.
 */
package com.brivonia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The launcher: a tab host under the shared title. The contacts tab is the main layout in this
 * window, run by MainActivityUI; the other tabs are activities of their own.
 */
public class MainTabActivity extends TabActivity
{
	/**
	 * The title bar's text. Every tab writes its own title here when it resumes.
	 */
	public static TextView Title;
	
	/**
	 * Set at the end of onCreate, before any of the forwarding callbacks below can run.
	 */
	MainActivityUI mUI;
	State mState;
	/**
	 * False until the first resume has passed.
	 */
	boolean mIsInitialized = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.index_tab);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		Title = (TextView)findViewById(R.id.TextView_Title);
		
		// Sizes in pixels follow the display; photo widths are worked out from the screen width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.Density = dm.density;
		AppConfig.Theme(this).SetScreenWidth(dm.widthPixels);
		AppConfig.Theme(this).CalculateContactPhotoWidth();
		AccountInfo.Info().Initialize(this);
		// From here on, every change to the default shared preferences reaches
		// AppConfig.OnChangeReloadAll.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(AppConfig.OnChangeReloadAll);
		
		TabHost host = getTabHost();
		// The contacts tab shows a view of this layout rather than an activity; its tag "contacts"
		// is what the change listener below checks.
		host.addTab(host.newTabSpec("contacts").setIndicator(getString(R.string.tab_contacts), 
				getResources().getDrawable(R.drawable.menu_contacts)).setContent(R.id.FrameLayout_Root));
		AddTab(host, "dialer", R.string.dialer, R.drawable.menu_dial, DialActivity.class);
		AddTab(host, "calllog", R.string.calllog, R.drawable.menu_history, CallLogActivity.class);
		AddTab(host, "facebook", R.string.facebook, R.drawable.menu_fb, FacebookContactsActivity.class);
		AddTab(host, "setting", R.string.setting, R.drawable.menu_set, GCPreferenceActivity_Sdk5.class);
		AddTab(host, "about", R.string.tab_about, R.drawable.menu_help, AboutGroupContact.class);
		// The contacts tab lives in this window, which stays resumed while the tabs change: coming
		// back to it takes the shared title again and picks up the changes made on the other tabs.
		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tag) {
				if(tag.equals("contacts")) mUI.onResume(true);
			}
		});
		
		// A null bundle means a fresh start; otherwise the frame state saved by
		// onSaveInstanceState is rebuilt from it.
		if(savedInstanceState == null)
			mState = FrameState.CreateDefaultState();
		else
			mState = new FrameState(savedInstanceState);
		mUI = MainActivityUI.CreateUI();
		mUI.onCreate(this, mState);
		// Loads the contacts before the first resume reaches mUI.
		mUI.LoadContact();
	}
	
	void AddTab(TabHost host, String tag, int title, int icon, Class<?> activity)
	{
		// Each other tab hosts its activity through an Intent, so that activity runs embedded in
		// this window.
		Intent intent = new Intent(this, activity);
		host.addTab(host.newTabSpec(tag).setIndicator(getString(title), 
				getResources().getDrawable(icon)).setContent(intent));
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mUI.onStart(this, mState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first resume follows the full load of onCreate, so it checks for no updates.
		mUI.onResume(mIsInitialized);
		mIsInitialized = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mUI.activityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and Search are consumed or passed on as mUI decides; super never sees them.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return mUI.onBackPress(event);
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return mUI.onSearchDown();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Merges mState's bundle into the saved state, which is what onCreate hands to new
		// FrameState.
		outState.putAll(mState.GetBundle());
	}
}
