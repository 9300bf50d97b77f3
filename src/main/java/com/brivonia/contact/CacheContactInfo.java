/*
 * Caches one contact's display fields and writes them to a Bundle tagged with an "sdk" value;
 * Create reads that tag back to build either this class or CacheRawContactInfo_Sdk5. The number,
 * email and phone-list getters use values already held, or the SIM number, where they can, and
 * otherwise query ContactManager by Id.
 */
package com.brivonia.contact;

import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class CacheContactInfo {
	public boolean 	HasPhoto;
	public int		Type;
	public int		Times;
	public long 		Id;
	public int 		PinImage;
	public String 	DisplayName;
	public boolean 	IsPinned;		//成员名字下面有无pin信息
	public String		Label;			//成员名字下面的pin信息
	public int		Order;
	public boolean 	HasGroup;
	public boolean 	IsSimContact;	//是否Sim联系人
	public String		Email;
	
	String mNumber;
	
	public CacheContactInfo(){
	}
	
	public CacheContactInfo(Bundle b)
	{
		// A null bundle leaves every field at its default, whereas Create returns null for the
		// same input.
		if(b == null) return;
		
		HasPhoto = b.getBoolean("HasPhoto");
		HasGroup = b.getBoolean("HasGroup");
		IsSimContact = b.getBoolean("IsSimContact");
		IsPinned = b.getBoolean("IsPinned");
		Order = b.getInt("Order");
		Times = b.getInt("Times");
		Type = b.getInt("Type");
		PinImage = b.getInt("PinImage");
		Id = b.getLong("Id");
		DisplayName = b.getString("DisplayName");
		mNumber = b.getString("mNumber");
		Email = b.getString("Email");
	}
	
	static public CacheContactInfo Create(Bundle b)
	{
		if(b == null) return null;
		// A missing "sdk" key reads as 0, so it builds the base class; GetBundle writes 4 here and
		// the subclass overwrites it with 5.
		if(b.getInt("sdk") < 5) return new CacheContactInfo(b);
		return new CacheRawContactInfo_Sdk5(b);
	}
	
	public Bundle GetBundle(){
		Bundle b = new Bundle();
	    b.putInt("sdk", 4);
		b.putBoolean("HasPhoto", HasPhoto);
		b.putBoolean("HasGroup", HasGroup);
		b.putBoolean("IsSimContact", IsSimContact);
		b.putBoolean("IsPinned", IsPinned);
		b.putInt("Order", Order);
		b.putInt("Times", Times);
		b.putInt("Type", Type);
		b.putInt("PinImage", PinImage);
		b.putLong("Id", Id);
		b.putString("DisplayName", DisplayName);
		b.putString("mNumber", mNumber);
		b.putString("Email", Email);
		return b;
	}
	
	public void SetNumber(String num){
		mNumber = num;
	}
	
	public String GetNumber(Context context) { return mNumber; }
	
	public String GetEmail(Context context){
		// Null means not fetched yet; if the query returns an empty array Email stays null and the
		// query runs again on the next call.
		if(Email == null){
			EmailInfo[] infos = ContactManager.Manager().GetEmail(context, Id);
			if(infos.length != 0)
				Email = infos[0].Email;
		}
		return Email;
	}
	
	public int GetNumberCount(Context context){
		// A SIM contact holds only the single number in mNumber, so the count is 1 without any
		// query.
		if(IsSimContact){
			return 1;
		}else{
			PhoneInfo[] infos = ContactManager.Manager().GetContactPhoneInfo(context, Id);
			return (infos == null)?0:infos.length;
		}
	}
	
	public PhoneInfo[] GetNumbers(Context context){
		if(IsSimContact){
			return new PhoneInfo[]{
					new PhoneInfo(mNumber, Phone.TYPE_MOBILE, "SIM", true)
			};
		}else{
			return ContactManager.Manager().GetContactPhoneInfo(context, Id);
		}
	}
	
	public String[] GetNumbersString(Context context){
		if(IsSimContact){
			return new String[]{mNumber};
		}else{
			PhoneInfo[] infos = ContactManager.Manager().GetContactPhoneInfo(context, Id);
			String[] numbers = new String[infos.length];
			for(int i=0; i<infos.length; i++)
				numbers[i] = infos[i].Number;
			return numbers;
		}
	}
	
	/**
	 * The base contact carries no account; CacheRawContactInfo_Sdk5 overrides both account
	 * getters.
	 */
	public String GetAccountName(){
		return null;
	}
	
	public String GetAccountType(){
		return null;
	}
	
	public long GetContact_Id(){
		return Id;
	}
}
