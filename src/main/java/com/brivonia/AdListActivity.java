/*
 * List-activity version of the ad base class: InitializeAd, called after the layout is set,
 * configures the ad view and marks the emulator as a test device.
 */
package com.brivonia;

import android.app.ListActivity;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

public class AdListActivity extends ListActivity
{
   String TAG = "";
   void InitializeAd()
   {
      AdView ad = (AdView) findViewById(R.id.ad);
      ad.setAdListener(new SimpleAdListener());
      AdManager.setTestDevices(new String[]{"emulator"});
   }
}
