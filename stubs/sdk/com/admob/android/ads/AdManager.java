/*
 * Stand-in for the AdMob SDK's AdManager (an ad service, not rebuilt here): keeps the test devices
 * that the app names; no ad is requested.
 */
package com.admob.android.ads;

public class AdManager
{
	private static String[] sTestDevices = new String[0];

	public static void setTestDevices(String[] devices)
	{
		sTestDevices = devices;
	}
}
