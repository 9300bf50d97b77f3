/*
 * Loads the settings screen and adds, under one nested screen, a subscreen for each device account
 * except the SIM one. Each subscreen lists that account's contact groups as checkboxes that show
 * whether the group is visible. Toggling a checkbox writes the new visibility through
 * ContactManagerSdk5 and reloads the main views.
 */
package com.brivonia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.brivonia.contact.CacheGroupInfo_Sdk5;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.ContactManagerSdk5;

public class GCPreferenceActivity_Sdk5 extends GCPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		
		// Relies on the layout of R.xml.setting: the first category must hold a PreferenceScreen
		// at index 4, or the cast fails.
		PreferenceCategory category=(PreferenceCategory)getPreferenceScreen().getPreference(0);
		
		PreferenceScreen group_pre=(PreferenceScreen)category.getPreference(4);
		
		final Account[] accounts=AccountManager.get(this).getAccounts();
		
		for(final Account a:accounts)
		{
			// The SIM account is skipped only when both its name and its type match.
			if(a.name.equals("SIM") && a.type.equals("com.android.contacts.sim"))continue;
			
			PreferenceScreen screen=getPreferenceManager().createPreferenceScreen(this);
			
			screen.setTitle(a.name);
			screen.setSummary(a.type);
			// The cast requires ContactManager.Manager() to be the Sdk5 manager; a null result
			// leaves the account's subscreen empty.
			final CacheGroupInfo_Sdk5[] groups=((ContactManagerSdk5)ContactManager.Manager()).GetGroupInfoByAccount(this, a.type, a.name);
			
			if(groups!=null)
			{
				for(final CacheGroupInfo_Sdk5 g:groups)
				{
					final CheckBoxPreference check=new CheckBoxPreference(this);
					check.setTitle(g.Name);
					
					
					check.setChecked(g.Visible);
					
					
					check.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
					{

						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							boolean visible=(Boolean)newValue;
							// A nonzero result is taken as success, and only then is the checkbox
							// changed by hand.
							final int result=((ContactManagerSdk5)ContactManager.Manager()).SetGroupVisible(GCPreferenceActivity_Sdk5.this, g.GroupId, visible);
							if (result != 0) {
								check.setChecked(visible);
							}

							MainActivityUpdater.Updater().ReloadAll();
								// Returning false stops the framework from storing the new value,
								// so the checkbox changes only through setChecked above.
								return false;
						}
						
					});
					
					screen.addPreference(check);
				}
			}
			
			group_pre.addPreference(screen);
		}

	}

}
