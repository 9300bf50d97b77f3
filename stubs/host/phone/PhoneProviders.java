/*
 * Registers four content providers with Robolectric under the contacts, call log, "icc" and media
 * authorities, then fills them from a pipe-separated text file through the ContentResolver. Each
 * line that is not blank and not a # comment is split on | and handled by its first field, and an
 * unknown first field throws IOException. The latest account line applies to the group and contact
 * lines after it. Group and contact ids are kept by name, so a contact or pin line must come after
 * the lines that define the names it uses.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Stand-in for the phone's system providers under Robolectric (host only): registers the
 * contacts, call log, SIM and media stand-ins, and loads a sample data file into them.
 */
public final class PhoneProviders {
	private PhoneProviders() {
	}

	/** Registers every stand-in for the running test; call it before the activity is built. */
	public static void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(IccProvider.class, "icc");
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Loads a sample file (format: stubs/host/phone/sample.txt) through the ContentResolver, as
	 * the phone's own apps would have written it. Accounts go to Robolectric's AccountManager.
	 */
	public static void loadSample(Context context, File file) throws IOException {
		ContentResolver cr = context.getContentResolver();
		HashMap<String, Long> groups = new HashMap<String, Long>();
		HashMap<String, Long> contacts = new HashMap<String, Long>();
		Account account = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			ContentValues v = new ContentValues();
			switch (f[0]) {
				case "account":
					account = new Account(f[1], f[2]);
					shadowOf(AccountManager.get(context)).addAccount(account);
					shadowOf(AccountManager.get(context)).addAuthenticator(f[2]);
					break;
				case "group":
					v.put(Groups.TITLE, f[1]);
					v.put(Groups.ACCOUNT_NAME, account == null ? null : account.name);
					v.put(Groups.ACCOUNT_TYPE, account == null ? null : account.type);
					v.put(Groups.GROUP_VISIBLE, 1);
					groups.put(f[1], ContentUris.parseId(cr.insert(Groups.CONTENT_URI, v)));
					break;
				case "contact":
					v.put(RawContacts.ACCOUNT_NAME, account == null ? null : account.name);
					v.put(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type);
					long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, v));
					contacts.put(f[1], id);
					insertData(cr, id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, f[1], null, null);
					for (String number : f[2].split(","))
						if (!number.trim().isEmpty())
							insertData(cr, id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number.trim(),
									Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
					for (String group : f[3].split(","))
						if (!group.trim().isEmpty())
							insertData(cr, id, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID,
									String.valueOf(groups.get(group.trim())), null, null);
					break;
				case "pin":
					// The app's own rows: data1 the group id (-2 non-grouped, -3 SIM), data2 the icon.
					String group = groups.containsKey(f[2]) ? String.valueOf(groups.get(f[2])) : f[2];
					insertData(cr, contacts.get(f[1]), "pin_contact", Data.DATA1, group, Data.DATA2, f[3]);
					break;
				case "call":
					v.put(CallLog.Calls.TYPE, Integer.parseInt(f[1]));
					v.put(CallLog.Calls.NUMBER, f[2]);
					v.put(CallLog.Calls.CACHED_NAME, f[3].isEmpty() ? null : f[3]);
					v.put(CallLog.Calls.DATE, System.currentTimeMillis() - Long.parseLong(f[4]) * 60000L);
					v.put(CallLog.Calls.DURATION, Long.parseLong(f[5]));
					v.put(CallLog.Calls.NEW, 0);
					cr.insert(CallLog.Calls.CONTENT_URI, v);
					break;
				case "sim":
					v.put("tag", f[1]);
					v.put("number", f[2]);
					cr.insert(Uri.parse("content://icc/adn"), v);
					break;
				case "audio":
					v.put(MediaStore.Audio.Media.DISPLAY_NAME, f[2]);
					v.put(MediaStore.Audio.Media.TITLE, f[3]);
					v.put(MediaStore.Audio.Media.ARTIST, f[4]);
					v.put(MediaStore.Audio.Media.ALBUM, f[5]);
					v.put(MediaStore.Audio.Media.IS_RINGTONE, f[1].equals("internal") ? 1 : 0);
					cr.insert(MediaStore.Audio.Media.getContentUri(f[1]), v);
					break;
				default:
					throw new IOException("Unknown record: " + line);
			}
		}
	}

	private static void insertData(ContentResolver cr, long rawContactId, String mimetype,
			String key1, String value1, String key2, String value2) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawContactId);
		v.put(Data.MIMETYPE, mimetype);
		v.put(key1, value1);
		if (key2 != null)
			v.put(key2, value2);
		cr.insert(Data.CONTENT_URI, v);
	}
}
