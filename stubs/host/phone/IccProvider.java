/*
 * Keeps SIM entries in one SQLite table, with a view that calls the name column "tag" so that a
 * delete can select on it as the phone does.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the phone's SIM card phone book (content://icc/adn), host only. Rows read back
 * with _id, name, number and emails; an insert names the entry "tag", as on a phone, and a delete
 * selects by "tag" and "number", read from its selection's text as a phone reads it. Only "icc"
 * is served: a query of content://sim/adn answers null, as on a phone of today.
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
		// Update always throws here, while the phone's IccProvider updates the entry that a tag
		// and number select.
		throw new UnsupportedOperationException("Cannot update " + uri);
	}

	/**
	 * As on a phone, the selection is read as text, not as SQL, and selectionArgs are not read:
	 * "key='value'" pairs joined by " AND ", each value the text between its outer quotes as it
	 * stands. Only "tag" and "number" select.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		String where = null;
		ArrayList<String> args = new ArrayList<String>();
		for (String param : selection.split(" AND ")) {
			String[] pair = param.split("=", 2);
			if (pair.length != 2 || !pair[0].trim().matches("tag|number"))
				continue;
			String value = pair[1].trim();
			if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length() - 1);
			where = (where == null ? "" : where + " AND ") + pair[0].trim() + "=?";
			args.add(value);
		}
		if (where == null)
			return 0;
		int count = db().delete("adn", rowsOf("adn_tags", -1, where), args.toArray(new String[0]));
		changed(uri);
		return count;
	}
}
