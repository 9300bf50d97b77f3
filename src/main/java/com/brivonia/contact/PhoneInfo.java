/*
 * Holds one phone number with its type, label and primary flag, and turns the type into a
 * localized name or an icon for display. The type values are compared against the ContactsContract
 * phone type constants.
 */
package com.brivonia.contact;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brivonia.R;

public class PhoneInfo
{
	public String Number;
	public int Type;
	public String Label;
	public boolean IsPrimary;

	public PhoneInfo(String number, int type, String label, boolean isPrimary)
	{
		Number=number;
		Type=type;
		Label=label;
		
		IsPrimary=isPrimary;
	}
	
	public String GetNumber(Context context)
	{
		// A null or empty number is shown as the platform's empty-number text instead.
		return (Number!=null && !Number.equals(""))?Number:context.getString(android.R.string.emptyPhoneNumber);
	}
	
	/**
	 * Mobile, home and work each get their own string; any other type, including custom ones,
	 * reads as other.
	 */
	public String GetTypeString(Context context)
	{
		String type="";
		 switch (Type) 
		 {
             case Phone.TYPE_MOBILE:
                 type = context.getString(R.string.mobile);
                 break;

             case Phone.TYPE_HOME:
            	 type = context.getString(R.string.type_home);
                 break;

             case Phone.TYPE_WORK:
            	 type = context.getString(R.string.type_work);
                 break;	
             default:
            	 type = context.getString(R.string.other);
            	 break;
		 }
		 
		return type;
	}
	
	/**
	 * Returns null for any type other than mobile, home or work, so callers must handle a missing
	 * icon.
	 */
	public Drawable GetTypeDrawable(Resources res)
	{
		Drawable draw=null;
		 switch (Type) 
		 {
             case Phone.TYPE_MOBILE:
                 draw = res.getDrawable(R.drawable.type_mobile);
                 break;

             case Phone.TYPE_HOME:
            	 draw= res.getDrawable(R.drawable.type_home);
                 break;

             case Phone.TYPE_WORK:
            	 draw= res.getDrawable(R.drawable.type_office);
                 break;	
		 }
		 
		return draw;
	}
	
	
}
