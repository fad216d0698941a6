/*
 * Opens the image_cache SQLite database at version 6; any version change drops and recreates
 * cache_table, discarding all cached images.
 */
package com.wellabex.twitter.text;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ImageCacheDbHelper extends SQLiteOpenHelper
{
	private static final String CREATE_TABLE_SQL = "CREATE TABLE cache_table (_id INTEGER PRIMARY KEY, url TEXT, bitmap BLOB);";

	public ImageCacheDbHelper(Context context) {
		super(context, "image_cache", null, 6);
	}
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: ImageLoadTask reads _id at index 0 and bitmap at index 2.
		db.execSQL("CREATE TABLE cache_table (_id INTEGER PRIMARY KEY, url TEXT, bitmap BLOB);");
	}

	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS cache_table;");
		onCreate(db);
	}
}
