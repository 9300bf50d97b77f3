/*
 * Settings screen for older SDKs that loads setting_sdk3_4 and sets the shared title on create as
 * well as on resume.
 */
package com.brivonia;

import android.os.Bundle;

public class GCPreferenceActivity_Sdk3_4 extends GCPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MainTabActivity.Title.setText(R.string.setting);
		addPreferencesFromResource(R.xml.setting_sdk3_4);
	}

}
