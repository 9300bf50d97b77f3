/*
 * Screen whose button fills in contact photos from the user's Facebook friends. A tap checks the
 * network, then uses the saved session if it is valid or runs the SDK's authorization. After a
 * successful login it saves the token and expiry and, on a worker thread, fetches the user's own
 * profile to store the user id. The update itself runs on a new thread: it downloads the friend
 * list, reports progress through ContactHandler while FBContactManager updates each photo, and
 * then posts a result dialog to the UI thread. Token, expiry and user id are kept in AppConfig and
 * restored in onCreate.
 */
package com.brivonia;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.brivonia.facebook.FBContact;
import com.brivonia.facebook.FBContactManager;
import com.brivonia.facebook.FBUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class FacebookContactsActivity extends AdActivity{

	final String TAG="FacebookContactsActivity";
	
	ContactHandler mHandler=new ContactHandler(this);
	Facebook mFacebook=new Facebook("YOUR_FACEBOOK_APP_ID");
	AsyncFacebookRunner mAsyncRunner=new AsyncFacebookRunner(mFacebook);
	TextView mTitle;
	final String[] PERMISSION=new String[]{"read_friendlists"," manage_friendlists"};
	
	long mCurrentUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_fb_beta);
		// Title view owned by MainTabActivity; onResume writes this screen's heading into it.
		mTitle=MainTabActivity.Title;
		
		// Restoring the saved session lets isSessionValid skip the login dialog on later taps.
		mFacebook.setAccessToken(AppConfig.GetFBAccessToken(this));
		mFacebook.setAccessExpires(AppConfig.GetFBExpire(this));
		mCurrentUserId=AppConfig.GetFBCurrentUserId(this);
		
		View btn=findViewById(R.id.LinearLayout_Btn_UpdatePhoto);
	
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				ShowFirstTime();
			}
		});
		
		InitializeAd();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The SDK needs this result to finish the authorize flow started in ShowFirstTime and to
	    // call its listener.
	    mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	void ShowFirstTime()
	{
		if(CheckNetwork())
		{
			if(mFacebook.isSessionValid())
			{
				UpdateFacebook();
			}
			else{
			// Cancel and both error callbacks do nothing, so no token is saved and no update runs.
			mFacebook.authorize(this, PERMISSION, new Facebook.DialogListener()
			{
				public void onComplete(Bundle values)
				{
					AppConfig.SetFBAccessToken(FacebookContactsActivity.this, mFacebook.getAccessToken());
					AppConfig.SetFBExpire(FacebookContactsActivity.this, mFacebook.getAccessExpires());
					// Storing the user id first means mCurrentUserId holds the logged-in user's id
					// before GetFriends receives it.
					SaveProfile();
				}
				
				public void onCancel() {
				}

				public void onError(DialogError e) {
				}

				public void onFacebookError(FacebookError e) {
				}
			});
			}
		}
	}
	
	void SaveProfile()
	{
		new Thread(new Runnable(){
			public void run()
			{
				try {
					// The blocking request runs on this worker thread, not on the UI thread.
					FBContact contact=FBUtils.GetContactInfo(mFacebook.request("me"));
					AppConfig.SetFBCurrentUserId(FacebookContactsActivity.this, contact.Id);
					mCurrentUserId=contact.Id;
					UpdateFacebook();
					
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					mHandler.ShowAlert(e.toString());
				}
			}
			
		}).start();
	}
	
	void UpdateFacebook()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try {
					UpdatePhotos();
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					// Closing the progress before the alert keeps a failed download from leaving
					// the loader on screen.
					mHandler.LoadFinished();
					mHandler.ShowAlert(e.toString());
				}
			}
		}).start();
	}
	
	void UpdatePhotos() throws MalformedURLException, JSONException, IOException
	{
		// An indeterminate loader covers the friend download. It is closed before the determinate
		// one starts, whose maximum is the friend count.
		mHandler.StartLoadInDeterminate(getString(R.string.load_fb_friends),0);
		
		ArrayList<FBContact> contacts=FBUtils.GetFriends(mFacebook.request("me/friends"), mCurrentUserId);
		
		mHandler.LoadFinished();
		
		final ArrayList<String> updateNames=new ArrayList<String>();
		
		int count=0;
		mHandler.StartLoadDeterminate(getString(R.string.updating_fb_photo), contacts.size());
		for(FBContact contact:contacts)
		{
			if(FBContactManager.Manager().UpdatePhotoDirectly(this,contact))
				updateNames.add(contact.Name);
			
			// count++ posts the old value, so the progress runs from 0 up to size-1.
			mHandler.SetProgress(count++);
		}
		
		mHandler.LoadFinished();
		// The dialog is built through runOnUiThread because this method runs on a worker thread.
		runOnUiThread(new Runnable(){
			public void run()
			{
				
				String finalString="";
				// With no matches the loop adds nothing. Otherwise names are joined with trailing
				// spaces, so Ann and Bob give "Ann Bob ".
				if(updateNames.size()==0)finalString=getString(R.string.no_match_name);
				for(String name:updateNames)
				{
					finalString+=name+" ";
				}
				
				GCUtils.GetConfirmDialog(FacebookContactsActivity.this)
				.setMessage(String.format(getString(R.string.n_contact_updated),finalString))
				.setPositiveButton(R.string.confirm, null).show();
			}
		});
		
	
	}
	
	void LoadFBContacts(final long userId)
	{
		
	
	}
	
	boolean CheckNetwork()
	{
		ConnectivityManager conMgr=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		
		NetworkInfo mobile=conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi=conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// a network type the device lacks has no info and counts as not connected
		if((mobile==null || mobile.getState()!=NetworkInfo.State.CONNECTED) && (wifi==null || wifi.getState()!=NetworkInfo.State.CONNECTED))
		{
			 GCUtils.ShowAlertDialog(this, getString(R.string.network_not_ready));
			 return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	protected void onResume(){
		
		mTitle.setText(R.string.facebook_friends);
		
		super.onResume();
	}
	
}
