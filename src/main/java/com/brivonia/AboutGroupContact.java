/*
 * Shows an about screen whose two buttons open fixed web addresses in whatever app handles a view
 * intent, and adds the app's version name to the version label. onCreate wires each button to
 * OpenLink and fills the label through getVersionName.
 */
package com.brivonia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutGroupContact extends Activity
{
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.about_gc);
      Button facebook = (Button)findViewById(R.id.Button_Facebook);
      Button website = (Button)findViewById(R.id.Button_GoogleSite);
      
      facebook.setOnClickListener(new View.OnClickListener() {
         
         public void onClick(View v) {
            OpenLink("http://social.example/pages/app-page");
         }
      });
      
      website.setOnClickListener(new View.OnClickListener() {
         
         public void onClick(View v) {
            OpenLink("https://site.example/app/");
         }
      });
      
      TextView version = (TextView)findViewById(R.id.TextView_Version);
      // The layout's own text is kept as a prefix, followed by a space and the version name.
      version.setText(version.getText() + " " + getVersionName());
   }
   
   void OpenLink(String url)
   {
      // An implicit ACTION_VIEW intent lets the system pick the app for the parsed URI;
      // startActivity throws ActivityNotFoundException when no app can handle it.
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      startActivity(i); 
   }
   
   public String getVersionName()
   {
      // Stays null when the package lookup throws NameNotFoundException, so callers can receive
      // null.
      String versionName = null;
      try {
         // The ComponentName is used only to obtain this activity's package name; flags of 0 ask
         // for no extra package data.
         ComponentName comp = new ComponentName(this, AboutGroupContact.class);
         PackageInfo pinfo = getPackageManager().getPackageInfo(
               comp.getPackageName(), 0);
         versionName = pinfo.versionName;
      } catch (NameNotFoundException e) {

      }
      
      return versionName;
  }
}
