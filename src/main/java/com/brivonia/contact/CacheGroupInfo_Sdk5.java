/*
 * Adds account name, account type and visibility to a cached group; because super.GetBundle runs
 * first, its "sdk" = 4 is overwritten with 5, so CacheGroupInfo.Create rebuilds this subclass.
 */
package com.brivonia.contact;

import android.os.Bundle;

public class CacheGroupInfo_Sdk5 extends CacheGroupInfo {
	public String AccountName;
	public String AccountType;
	public boolean Visible;

	public CacheGroupInfo_Sdk5(long _id, String name) {
		super(_id, name);
	}

	public CacheGroupInfo_Sdk5(long groupId) {
		super(groupId);
	}

	public CacheGroupInfo_Sdk5(Bundle b) {
		super(b);
		// The base constructor has already returned early on null; this check stops the reads here
		// too.
		if(b == null) return;

		Visible = b.getBoolean("Visible");
		AccountName = b.getString("AccountName");
		AccountType = b.getString("AccountType");
	}
	
	@Override
	public Bundle GetBundle() {
		Bundle b = super.GetBundle();
		b.putInt("sdk", 5);
		b.putBoolean("Visible", Visible);
		b.putString("AccountName", AccountName);
		b.putString("AccountType", AccountType);
		return b;
	}

	public String GetAccountName(){
		return AccountName;
	}
	
	public String GetAccountType(){
		return AccountType;
	}
}
