/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (runs Graph requests of a Facebook session
 * in the background; not rebuilt here). The app only makes one; its requests go through
 * Facebook.request on the app's own threads.
 */
package com.facebook.android;

public class AsyncFacebookRunner
{
	/**
	 * The session is not kept here, unlike the SDK's runner, which keeps it for the requests it
	 * runs.
	 */
	public AsyncFacebookRunner(Facebook facebook)
	{
	}
}
