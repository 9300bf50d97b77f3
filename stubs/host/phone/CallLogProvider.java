/*
 * Keeps only some of the real calls table's columns and checks no permission, unlike the phone's
 * call log provider, which requires READ_CALL_LOG and WRITE_CALL_LOG.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stand-in for the phone's call log provider (call_log/calls), host only: the calls table with
 * the real column names; query, insert, update and delete, on the table or one row of it.
 */
public class CallLogProvider extends StandInProvider {
	@Override
	String databaseName() {
		return "standin_calllog.db";
	}

	@Override
	String[] schema() {
		return new String[] {
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER, new INTEGER NOT NULL DEFAULT 1, name TEXT,"
				+ " numbertype INTEGER, numberlabel TEXT)",
		};
	}

	private static long item(Uri uri) {
		if (!CallLog.AUTHORITY.equals(uri.getAuthority()) || !"calls".equals(uri.getPathSegments().get(0)))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return itemId(uri, 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return select(uri, "calls", item(uri), projection, selection, selectionArgs,
				sortOrder == null ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		item(uri);
		long id = db().insertOrThrow("calls", null, values);
		changed(uri);
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long item = item(uri);
		int count = db().update("calls", values, rowsOf("calls", item, selection), args(item, selectionArgs));
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		long item = item(uri);
		int count = db().delete("calls", rowsOf("calls", item, selection), args(item, selectionArgs));
		changed(uri);
		return count;
	}
}
