/*
 * Keeps each audio volume in its own SQLite table under the MediaStore column names, and picks the
 * table from the URI's volume segment.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

/**
 * Stand-in for the phone's media provider, audio only (content://media/{internal,external}/audio/
 * media), host only: one table a volume with the real column names; query and insert, on the
 * table or one row of it.
 */
public class MediaProvider extends StandInProvider {
	@Override
	String databaseName() {
		return "standin_media.db";
	}

	@Override
	String[] schema() {
		String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " title TEXT, artist TEXT, album TEXT, duration INTEGER, mime_type TEXT,"
				+ " is_ringtone INTEGER NOT NULL DEFAULT 0, is_music INTEGER NOT NULL DEFAULT 0)";
		return new String[] {"CREATE TABLE audio_internal" + columns, "CREATE TABLE audio_external" + columns};
	}

	/** The table of the URI's volume. */
	private static String table(Uri uri) {
		List<String> p = uri.getPathSegments();
		if (p.size() < 3 || !p.get(1).equals("audio") || !p.get(2).equals("media")
				|| !(p.get(0).equals(MediaStore.VOLUME_INTERNAL) || p.get(0).equals(MediaStore.VOLUME_EXTERNAL)))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return "audio_" + p.get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return select(uri, table(uri), itemId(uri, 3), projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insertOrThrow(table(uri), null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Cannot update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Update and delete always throw here, where the phone's media provider carries them out.
		throw new UnsupportedOperationException("Cannot delete " + uri);
	}
}
