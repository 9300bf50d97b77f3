/*
 * GCUtils for older SDKs: the add-to-group menu and new-contact-with-number do nothing, and a new
 * contact opens the quick dialog with both middle arguments null.
 */
package com.brivonia;

import android.content.Context;

public class GCUtils_Sdk3_4 extends GCUtils {

	@Override
	public void ShowAddContactToGroupMenu(final Context context, final long groupId) {
		
	}
	
	@Override
	public void ShowNewContactWithNumber(Context context,String number)
	{
		
	}
	@Override
	 void ShowNewContact(final Context context,OnContactCreated listener)
	 {
		ShowQuickNewContactDialog(context, null, null, listener);
	 }
}
