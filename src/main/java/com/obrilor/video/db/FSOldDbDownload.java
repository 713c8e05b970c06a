package com.obrilor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download database of the old app versions, only to read its download table when
 * upgrading (FSDbUpgrade). It creates and changes no table itself.
 */
public class FSOldDbDownload extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	/**
	 * Keep this at 1. A higher number would run the empty onUpgrade and stamp the old file with
	 * the new version.
	 */
	private static final int DB_VERSION = 1;

	public FSOldDbDownload(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Left empty: if no old file exists, an empty database is created that has no download table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * An old file of a higher version is opened as it is, instead of failing.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
