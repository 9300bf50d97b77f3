/*
 * Caches one contact group's id, name, member count and a nested GCGroupInfo, and round-trips them
 * through a Bundle tagged "sdk" = 4; Create reads that tag to rebuild this class or
 * CacheGroupInfo_Sdk5.
 */
package com.brivonia.contact;

import android.os.Bundle;

public class CacheGroupInfo {
    	public int 		MemberCount;
    	public long 	GroupId;
    	public String 	Name;

    	/**
    	 * These two flags are neither written to nor read from the bundle, so they come back false
    	 * after a round trip.
    	 */
    	public boolean 	IsDataChanged;
    	public boolean 	IsVisibleChanged;
    	
    	public GCGroupInfo GCGroupInfo;
    	
    	static public CacheGroupInfo Create(Bundle b)
    	{
    		if(b == null) return null;
    		if(b.getInt("sdk") < 5) return new CacheGroupInfo(b);
    		return new CacheGroupInfo_Sdk5(b);
    	}
    	
    	public CacheGroupInfo(Bundle b)
    	{
    		if(b == null) return;
    		
    		GCGroupInfo = new GCGroupInfo(b.getBundle("GCGroupInfo"));
    		GroupId = b.getLong("GroupId");
    		Name = b.getString("Name");
    		MemberCount = b.getInt("MemberCount");
    	}
    	
    	public Bundle GetBundle()
    	{
    		Bundle b = new Bundle();
    		b.putInt("sdk", 4);
    		// GCGroupInfo must be non-null here; only the Bundle constructor sets it, and the id
    		// constructors leave it null.
    		b.putBundle("GCGroupInfo", GCGroupInfo.GetBundle());
    		b.putLong("GroupId", GroupId);
    		b.putString("Name", Name);
    		b.putInt("MemberCount", MemberCount);
    		return b;
    	}

    	public CacheGroupInfo(long groupId) {
    		this.GroupId = groupId;
    	}

    	public CacheGroupInfo(long _id, String name) {
    		GroupId = _id;
    		Name = name;
    	}

    	public String GetAccountName(){
    		return null;
    	}
    	
    	public String GetAccountType(){
    		return null;
    	}
}
