/*
 * Serves one SQLite table, music.db's FileColumn.TABLE, through a ContentProvider. onCreate only
 * builds the open helper, which creates the table the first time the database is opened. Query,
 * insert, delete and update each go straight to that one table and ignore the Uri they are given.
 */
package com.velverel.music.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.velverel.music.util.FileColumn;

/**
 * The playlist: one row per song file, in FileColumn's table and columns.
 */
public class DBProvider extends ContentProvider {
	public static final String AUTHORITY = "com.velverel.music.dao.DBProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FileColumn.TABLE);
	private static final String DB_NAME = "music.db";
	private static final int VERSION = 1;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens music.db only on the first get...Database call, and its onCreate runs
		// only when the file has no table yet.
		helper = new SQLiteOpenHelper(getContext(), DB_NAME, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + FileColumn.TABLE + " (" + FileColumn.ID
						+ " INTEGER PRIMARY KEY, " + FileColumn.NAME + " TEXT, "
						+ FileColumn.PATH + " TEXT, " + FileColumn.TYPE + " TEXT, "
						+ FileColumn.SORT + " TEXT)");
			}

			// VERSION stays 1, so this body is never reached; raising it would keep the old table
			// unchanged.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(FileColumn.TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(FileColumn.TABLE, null, values);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The Uri is not looked at, so the selection alone picks the rows; a null selection
		// deletes every row.
		return helper.getWritableDatabase().delete(FileColumn.TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(FileColumn.TABLE, values, selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
