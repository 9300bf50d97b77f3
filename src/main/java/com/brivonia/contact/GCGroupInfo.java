/*
 * Holds the extra display settings of one group and converts them to and from a Bundle using the
 * same key names in both directions.
 */
package com.brivonia.contact;

import android.os.Bundle;

import com.brivonia.AppConfig;

public class GCGroupInfo
{
	/**
	 * Each new instance draws its own random color as the default.
	 */
	public int Color=AppConfig.GetRandomColor();
	public int NumDisplay=1;	
	public int Order=0;
	public String Ringtone=null;
	public String RingtoneDisplayName=null;
	
	public boolean HasIcon=false;
	
	long mGroupId;
	
	public GCGroupInfo(long groupId)
	{
		mGroupId=groupId;
	}
	
	/**
	 * Field initializers run first, so a null bundle leaves the defaults and a group id of 0;
	 * missing keys read as 0, false or null.
	 */
	public GCGroupInfo(Bundle data)
	{
		if (data!=null)
		{
			HasIcon=data.getBoolean("HasIcon");
			Ringtone=data.getString("Ringtone");
			RingtoneDisplayName=data.getString("RingtoneDisplayName");
			
			Color=data.getInt("Color");
			NumDisplay=data.getInt("NumDisplay");
			Order=data.getInt("Order");
			
			mGroupId=data.getLong("mGroupId");
		}
	}
	
	public long GetId()
	{
		return mGroupId;
	}
	
	public Bundle GetBundle()
	{
		Bundle data=new Bundle();
		
		data.putBoolean("HasIcon", HasIcon);
		data.putString("Ringtone", Ringtone);
		data.putString("RingtoneDisplayName", RingtoneDisplayName);
		
		data.putInt("Color", Color);
		data.putInt("NumDisplay", NumDisplay);
		data.putInt("Order", Order);
		
		data.putLong("mGroupId", mGroupId);
		
		return data;		
	}
}
