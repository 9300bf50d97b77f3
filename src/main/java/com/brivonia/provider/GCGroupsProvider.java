/*
 * A content provider over one SQLite table with one row per contacts group, linked to that group
 * by group_id. Requests come by two URIs, the whole table and groups/<row id>; ItemWhere and
 * ItemArgs turn an item URI into the same table call with the row id added to the where clause.
 * Every write notifies observers of the URI it used, and each query cursor is registered on the
 * URI it was read from.
 */
package com.brivonia.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Provides access to the app's own settings of each contacts group: colour, rows shown, display
 * order, icon and ringtone.
 */
public class GCGroupsProvider extends ContentProvider {

	private static final String TAG = "GCGroupsProvider";

	/**
	 * Raising the version runs onUpgrade, which drops every stored row.
	 */
	private static final String DATABASE_NAME = "gc_groups.db";
	private static final int DATABASE_VERSION = 1;
	private static final String GROUPS_TABLE_NAME = "groups";

	/**
	 * Maps each column to itself for SQLiteQueryBuilder; a null projection then selects all of
	 * them.
	 */
	private static HashMap<String, String> mGroupsProjectionMap;

	/**
	 * The codes UriMatcher returns; any other URI gives NO_MATCH, and every method throws on it.
	 */
	private static final int GROUPS = 1;
	private static final int GROUPS_ITEM = 2;

	private static final UriMatcher sUriMatcher;

	/**
	 * _id, an INTEGER PRIMARY KEY, is the row id that item URIs carry; group_id links the row to a
	 * contacts group, and PHOTO holds the icon bytes.
	 */
	private static final String GROUPS_TABLE =
		"CREATE TABLE " + GROUPS_TABLE_NAME + " ("
		+ GCGroups.Groups._ID + " INTEGER PRIMARY KEY,"
		+ GCGroups.Groups.GROUP_ID + " INTEGER,"
		+ GCGroups.Groups.COLOR + " INTEGER,"
		+ GCGroups.Groups.NUM_DISPLAY_ROW + " INTEGER,"
		+ GCGroups.Groups.ORDER + " INTEGER,"
		+ GCGroups.Groups.PHOTO + " BLOB,"
		+ GCGroups.Groups.RINGTONE + " TEXT,"
		+ GCGroups.Groups.RINGTONE_DISPLAYNAME + " TEXT"
		+ ");";

	/**
	 * Opens gc_groups.db on first use and creates the table when the file is new.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(GROUPS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// There is no migration: the table is dropped and recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + GROUPS_TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened by the first request that
		// needs it.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(GROUPS_TABLE_NAME);
		qb.setProjectionMap(mGroupsProjectionMap);
		switch (sUriMatcher.match(uri)) {
			case GROUPS:
				break;
			case GROUPS_ITEM:
				// For groups/7 with selection "color=?" and args {"5"}, the query runs "(color=?)
				// AND _id=?" with {"5", "7"}.
				selection = ItemWhere(selection);
				selectionArgs = ItemArgs(uri, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// An empty or null sortOrder falls back to DEFAULT_SORT_ORDER.
		String orderBy = TextUtils.isEmpty(sortOrder) ? GCGroups.Groups.DEFAULT_SORT_ORDER : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// The cursor watches uri, so the notifyChange calls of the write methods reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
			case GROUPS:
				return GCGroups.Groups.CONTENT_TYPE;
			case GROUPS_ITEM:
				return GCGroups.Groups.CONTENT_ITEM_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * A row must carry group_id, the contacts group it describes.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the table URI accepts inserts; an item URI throws.
		if (sUriMatcher.match(uri) != GROUPS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (initialValues == null) {
			throw new NullPointerException("ContentValues is null");
		}
		if (initialValues.containsKey(GCGroups.Groups.GROUP_ID) == false) {
			throw new IllegalArgumentException("No group id contains");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Naming group_id as the null-column hack matters only for empty values, which the checks
		// above already reject.
		long rowId = db.insert(GROUPS_TABLE_NAME, GCGroups.Groups.GROUP_ID, initialValues);
		// db.insert gives -1 on failure, so only a positive row id counts; the returned URI is
		// CONTENT_URI with that id appended.
		if (rowId > 0) {
			Uri groupUri = ContentUris.withAppendedId(GCGroups.Groups.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(groupUri, null);
			return groupUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case GROUPS:
				count = db.delete(GROUPS_TABLE_NAME, where, whereArgs);
				break;
			case GROUPS_ITEM:
				count = db.delete(GROUPS_TABLE_NAME, ItemWhere(where), ItemArgs(uri, whereArgs));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case GROUPS:
				count = db.update(GROUPS_TABLE_NAME, values, where, whereArgs);
				break;
			case GROUPS_ITEM:
				count = db.update(GROUPS_TABLE_NAME, values, ItemWhere(where), ItemArgs(uri, whereArgs));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The row that an item URI names, within where. Its id is the last argument (ItemArgs).
	 */
	private static String ItemWhere(String where) {
		// With no where the result is just "_id=?"; a given where is bracketed first so that an OR
		// inside it cannot escape the AND.
		return (!TextUtils.isEmpty(where) ? "(" + where + ") AND " : "") + GCGroups.Groups._ID + "=?";
	}

	private static String[] ItemArgs(Uri uri, String[] whereArgs) {
		// Copies the caller's args and appends the id as the last one, to fill the final ? that
		// ItemWhere adds.
		int count = whereArgs == null ? 0 : whereArgs.length;
		String[] args = new String[count + 1];
		if (count > 0)
			System.arraycopy(whereArgs, 0, args, 0, count);
		// Segment 1 of "groups/#" is the row id, and the matcher has already checked that it is
		// numeric.
		args[count] = uri.getPathSegments().get(1);
		return args;
	}

	static
	{
		// Both patterns sit under the same authority; "#" matches only digits, so groups/abc gives
		// NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(GCGroups.Groups.AUTHORITY, "groups", GROUPS);
		sUriMatcher.addURI(GCGroups.Groups.AUTHORITY, "groups/#", GROUPS_ITEM);

		mGroupsProjectionMap = new HashMap<String, String>();
		mGroupsProjectionMap.put(GCGroups.Groups._ID, GCGroups.Groups._ID);
		mGroupsProjectionMap.put(GCGroups.Groups.GROUP_ID, GCGroups.Groups.GROUP_ID);
		mGroupsProjectionMap.put(GCGroups.Groups.COLOR, GCGroups.Groups.COLOR);
		mGroupsProjectionMap.put(GCGroups.Groups.NUM_DISPLAY_ROW, GCGroups.Groups.NUM_DISPLAY_ROW);
		mGroupsProjectionMap.put(GCGroups.Groups.ORDER, GCGroups.Groups.ORDER);
		mGroupsProjectionMap.put(GCGroups.Groups.PHOTO, GCGroups.Groups.PHOTO);
		mGroupsProjectionMap.put(GCGroups.Groups.RINGTONE, GCGroups.Groups.RINGTONE);
		mGroupsProjectionMap.put(GCGroups.Groups.RINGTONE_DISPLAYNAME, GCGroups.Groups.RINGTONE_DISPLAYNAME);
	}
}
