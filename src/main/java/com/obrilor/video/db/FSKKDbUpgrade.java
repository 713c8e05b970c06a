package com.obrilor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.logger.FSLogcat;

/**
 * Brings a database of an older version up to date, before FSDbObrilor.onUpgrade re-runs its
 * create statements. It never throws, so those statements always run.
 */
public class FSKKDbUpgrade {
	private static final String TAG = "FSKKDbUpgrade";

	private SQLiteDatabase mDb;
	private Context mContext;

	public FSKKDbUpgrade(SQLiteDatabase db, Context context) {
		mDb = db;
		mContext = context;
	}

	/**
	 * Runs on every upgrade. Any failure of the create statement, such as the table already
	 * existing, is only logged, so onUpgrade goes on.
	 */
	public void upgradeDbData() {
		try {
			// onUpgrade creates every table except this one.
			mDb.execSQL(FSKKSubStanceDao.SQL_CREATE_TABLE_KK_SUBSTANCE);
		} catch (Exception e) {
			FSLogcat.e(TAG, "create fs_kk_substance failed when onUpgrade, " + e.getMessage());
		}
	}
}
