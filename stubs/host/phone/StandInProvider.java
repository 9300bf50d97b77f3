/*
 * Opens each subclass's SQLite file when it is first used and runs its schema once. It also builds
 * the where clause and arguments shared by queries and deletes, adding an item id as a last
 * "_id=?" argument.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Stand-in for the phone's system providers (host only): the common part. Each provider keeps its
 * rows in its own SQLite file under the real table and column names, so that a caller's
 * projection, selection and sort order go to SQLite as they are.
 */
abstract class StandInProvider extends ContentProvider {
	private SQLiteOpenHelper mHelper;

	/** The statements that create the provider's tables and views. */
	abstract String[] schema();

	abstract String databaseName();

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), databaseName(), null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema())
					db.execSQL(sql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	/** Queries a table or view; itemId >= 0 limits it to that row. */
	Cursor select(Uri uri, String table, long itemId, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		Cursor c = qb.query(db(), projection, where(itemId, selection), args(itemId, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** The selection, then "_id=?" when itemId >= 0; its arguments are args(itemId, selectionArgs). */
	static String where(long itemId, String selection) {
		String item = itemId >= 0 ? "_id=?" : null;
		if (TextUtils.isEmpty(selection))
			return item;
		return "(" + selection + ")" + (item == null ? "" : " AND " + item);
	}

	/** The selection's arguments, then the row id when itemId >= 0. */
	static String[] args(long itemId, String[] selectionArgs) {
		if (itemId < 0)
			return selectionArgs;
		String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		args[args.length - 1] = String.valueOf(itemId);
		return args;
	}

	/**
	 * "_id IN (SELECT _id FROM view WHERE ...)": lets a write use any column of the view. Its
	 * arguments are args(itemId, selectionArgs).
	 */
	static String rowsOf(String view, long itemId, String selection) {
		String where = where(itemId, selection);
		return "_id IN (SELECT _id FROM " + view + (where == null ? "" : " WHERE " + where) + ")";
	}

	/** The row id at the end of an item URI, or -1 for a directory URI. */
	static long itemId(Uri uri, int segments) {
		return uri.getPathSegments().size() > segments ? ContentUris.parseId(uri) : -1;
	}

	void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI has a null type here, while the phone's providers give a MIME type for their
		// tables and rows.
		return null;
	}
}
