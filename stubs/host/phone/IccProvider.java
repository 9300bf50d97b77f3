package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the phone's SIM card phone book (content://icc/adn), host only. Rows read back
 * with _id, name, number and emails; an insert names the entry "tag", as on a phone, and a delete
 * selects by "tag" and "number". Only "icc" is served: a query of content://sim/adn answers null,
 * as on a phone of today.
 */
public class IccProvider extends StandInProvider {
	@Override
	String databaseName() {
		return "standin_icc.db";
	}

	@Override
	String[] schema() {
		return new String[] {
			"CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)",
			// What a delete selects on: the entry's name goes by "tag" there.
			"CREATE VIEW adn_tags AS SELECT _id, name AS tag, number, emails FROM adn",
		};
	}

	private static void check(Uri uri) {
		if (!"adn".equals(uri.getPath().substring(1)))
			throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		check(uri);
		return select(uri, "adn", -1, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		ContentValues row = new ContentValues();
		row.put("name", values.getAsString("tag"));
		row.put("number", values.getAsString("number"));
		row.put("emails", values.getAsString("emails"));
		long id = db().insertOrThrow("adn", null, row);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Cannot update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		int count = db().delete("adn", rowsOf("adn_tags", -1, selection), selectionArgs);
		changed(uri);
		return count;
	}
}
