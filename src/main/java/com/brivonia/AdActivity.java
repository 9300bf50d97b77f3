/*
 * Base activity that gives subclasses InitializeAd, which attaches a listener to the layout's ad
 * view and registers the emulator as an ad test device.
 */
package com.brivonia;

import android.app.Activity;
import android.os.Bundle;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

public class AdActivity extends Activity
{
   String TAG = "";
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
   
   /**
    * Needs setContentView to have run first, so that R.id.ad can be found.
    */
   void InitializeAd()
   {
      AdView ad = (AdView) findViewById(R.id.ad);
      ad.setAdListener(new SimpleAdListener());
      AdManager.setTestDevices(new String[]{"emulator"});
   }
}
