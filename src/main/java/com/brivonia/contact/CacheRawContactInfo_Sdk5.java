/*
 * Extends the cached contact with an aggregate contact id, account and deleted flag, adding them
 * to the base bundle with "sdk" set to 5 so CacheContactInfo.Create restores this subclass.
 */
package com.brivonia.contact;

import android.content.Context;
import android.os.Bundle;

public class CacheRawContactInfo_Sdk5 extends CacheContactInfo {
	public long Contact_Id;
	public String AccountName;
	public String AccountType;
	public int Deleted;
	
	public CacheRawContactInfo_Sdk5(){
	}
	
	public CacheRawContactInfo_Sdk5(String accountType, String accountName){
		AccountName = accountName;
		AccountType = accountType;
	}
	
	public CacheRawContactInfo_Sdk5(Bundle b){
		super(b);
		if(b == null) return;

		Contact_Id = b.getLong("Contact_Id");
		Deleted = b.getInt("Deleted");
		AccountName = b.getString("AccountName");
		AccountType = b.getString("AccountType");
	}
	
	public String GetAccountName(){
		return AccountName;
	}
	
	@Override
	public Bundle GetBundle() {
		Bundle b = super.GetBundle();
		b.putInt("sdk", 5);
		b.putLong("Contact_Id", Contact_Id);
		b.putString("AccountName", AccountName);
		b.putString("AccountType", AccountType);
		b.putInt("Deleted", Deleted);
		return b;
	}

	public String GetAccountType(){
		return AccountType;
	}
	
	public String GetNumber(Context context) { 
		// Unlike the base getter, a null or empty number is filled from the first phone entry
		// ContactManager returns for Id and then cached; with no entries it returns null and
		// queries again on the next call.
		if(mNumber == null || mNumber.equals("")){
			PhoneInfo[] infos = ContactManager.Manager().GetContactPhoneInfo(context, Id);
			if(infos == null || infos.length == 0)
				return null;
			mNumber = infos[0].Number;
		}
		
		return mNumber; 
	}
	
	@Override
	public long GetContact_Id(){
		return Contact_Id;
	}
}
