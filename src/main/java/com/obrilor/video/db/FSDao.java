package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every DAO: holds the shared database connection and the SQL helpers the DAOs build on.
 * The helpers throw only unchecked exceptions; each DAO wraps them into FSDbException.
 */
public abstract class FSDao {

	/**
	 * One constant per DAO that FSDb.open can build.
	 */
	public enum Dao {
		PUSH, HISTORY, FAVORITE, APP_DOWNLOAD, DOWNLOAD, COOKIE, LOCAL_VIDEO, LIVE_ORDER, CHANNEL,
		KK_SUBSTANCE, KK_FAVORITE, KK_HISTORY, KK_TAG, KK_DOWNLOAD, SUBSCRIPTION
	}

	/**
	 * Shared by all DAOs; FSDao never opens or closes it.
	 */
	private SQLiteDatabase db;

	protected FSDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Makes an SQL string literal, doubling single quotes: O'Neil gives 'O''Neil'. null gives ''
	 * so that partly filled entities still fit the not null columns.
	 */
	protected String quote(String s) {
		return "'" + (s == null ? "" : s.replace("'", "''")) + "'";
	}

	protected void execute(String sql) {
		// execSQL returns no rows, so it is only for statements such as insert, update and delete.
		db.execSQL(sql);
	}

	protected void execute(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	/**
	 * The returned cursor belongs to the caller, who must close it.
	 */
	protected Cursor query(String sql) {
		// The args are null, so sql must hold no ? placeholders.
		return db.rawQuery(sql, null);
	}

	protected Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		// No group by or having.
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Returns the new row id, or -1 when the row could not be inserted.
	 */
	protected long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	protected int delete(String table, String whereClause, String[] whereArgs) {
		// Returns the number of rows removed. A null whereClause removes every row.
		return db.delete(table, whereClause, whereArgs);
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed; 0 when nothing matched.
		return db.update(table, values, whereClause, whereArgs);
	}

	protected void beginTransaction() {
		db.beginTransaction();
	}

	protected void setTransactionSuccessful() {
		// Without this call before endTransaction, the transaction rolls back.
		db.setTransactionSuccessful();
	}

	/**
	 * Commits or rolls back the open transaction. Does nothing when none is open, since some DAOs
	 * reach their finally block without having begun one.
	 */
	protected void endTransaction() {
		if (db.inTransaction()) {
			db.endTransaction();
		}
	}
}
