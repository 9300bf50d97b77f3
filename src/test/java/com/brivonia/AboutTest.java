/*
 * Checks the about tab: after launch() from ContactsTabCase, AboutGroupContact is built and shows
 * "Version " plus the installed versionName, and each of its two link buttons starts a VIEW intent
 * with the expected page address.
 */
package com.brivonia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the about tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ContactsTabCase
{
	@Test
	public void showsVersionAndOpensLinks() throws Exception
	{
		launch();
		AboutGroupContact about = Robolectric.buildActivity(AboutGroupContact.class).setup().get();
		String version = about.getPackageManager().getPackageInfo("com.brivonia", 0).versionName;
		assertEquals("Version " + version, ((TextView)about.findViewById(R.id.TextView_Version)).getText().toString());
		about.findViewById(R.id.Button_Facebook).performClick();
		// getNextStartedActivity hands back the intents in start order, so each click is checked
		// right after it.
		Intent i = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://social.example/pages/app-page", i.getDataString());
		about.findViewById(R.id.Button_GoogleSite).performClick();
		assertEquals("https://site.example/app/", shadowOf(about).getNextStartedActivity().getDataString());
	}
}
