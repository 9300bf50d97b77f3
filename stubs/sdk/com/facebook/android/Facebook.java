/*
 * Stand-in for the Facebook SDK's Facebook class (a sign-in service and its Graph API, not rebuilt
 * here). The service is read from the base address that the system property "facebook.graph.url"
 * gives, on this machine: a folder ("file:/.../") or a loopback server ("http://127.0.0.1:PORT/").
 * Sign-in reads BASE/oauth/access_token ("access_token=...&expires_in=SECONDS", or "error=...");
 * request(path) reads the Graph answer BASE/path.json; a user's picture is at BASE/ID/picture.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	/** The app id names the app to the real service; the stand-in serves one app. */
	public Facebook(String appId)
	{
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	/** 0 means the token does not expire. */
	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Signs in off the UI thread and tells the listener on it: onComplete with the answer's values
	 * once the session is set, onCancel when the user declined (error=access_denied),
	 * onFacebookError for another error, onError when the service cannot be read.
	 */
	public void authorize(final Activity activity, String[] permissions, final DialogListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final Bundle values = new Bundle();
				String failure = null;
				try
				{
					// The permissions are not sent, while the SDK's authorize asks the user for
					// them as the sign-in scope.
					for (String pair : read(System.getProperty("facebook.graph.url") + "oauth/access_token").trim().split("&"))
					{
						int eq = pair.indexOf('=');
						if (eq > 0)
							values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				catch (IOException e)
				{
					failure = e.toString();
				}
				final String dialogError = failure;
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						String error = values.getString("error");
						if (dialogError != null)
							listener.onError(new DialogError(dialogError));
						else if ("access_denied".equals(error))
							listener.onCancel();
						else if (error != null)
							listener.onFacebookError(new FacebookError(error));
						else
						{
							String expiresIn = values.getString("expires_in");
							setAccessToken(values.getString("access_token"));
							setAccessExpires(expiresIn == null || expiresIn.equals("0") ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
							listener.onComplete(values);
						}
					}
				});
			}
		}).start();
	}

	/** Sign-in here never goes through another activity, so no result is left to finish. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	/** Returns the Graph answer for the path (e.g. "me", "me/friends") as the service gives it. */
	public String request(String graphPath) throws MalformedURLException, IOException
	{
		// No access token is sent and the session is not checked, while the SDK's request adds the
		// token to the Graph call.
		return read(System.getProperty("facebook.graph.url") + graphPath + ".json");
	}

	private static String read(String url) throws MalformedURLException, IOException
	{
		InputStream in = new URL(url).openStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
