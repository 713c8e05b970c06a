/*
 * Stores and reads back HTTP cookies in the fs_cookie table through the SQL helpers of FSDao, over
 * the database handed to the constructor. insert and delete each take one FSDbCookieEntity, select
 * rebuilds every row into entities, and clear removes rows by age. Every method turns any
 * exception into an FSDbException that carries only the message. delete and insert are separate
 * calls, so the caller decides their order.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for fs_cookie. A cookie is identified by name, domain and path, as in HttpCookie.
 */
public class FSCookieDao extends FSDao {

	public FSCookieDao(SQLiteDatabase db) {
		super(db);
	}

	// The text columns are not null, so null is stored as "".
	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Binds the fourteen values in column order: booleans go in as 1 or 0 and null text as "".
	 * record_id is left out of the column list, and the entity's recordID is not written back.
	 */
	public void insert(FSDbCookieEntity e) throws FSDbException {
		try {
			super.execute("insert into fs_cookie(uri, domain, name, value, path, expires, discard, secure, version, comment, commenturl, httponly, portlist, create_tm)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					new Object[]{text(e.getUri()), text(e.getDomain()), text(e.getName()), text(e.getValue()), text(e.getPath()),
							e.getExpires(), e.isDiscard() ? 1 : 0, e.isSecure() ? 1 : 0, e.getVersion(), text(e.getComment()),
							text(e.getCommentURL()), e.isHttpOnly() ? 1 : 0, text(e.getPortlist()), e.getCreateTM()});
		} catch (Exception ex) {
			// The original exception is not chained; only its message is kept.
			throw new FSDbException(ex.getMessage());
		}
	}

	/**
	 * Deletes the stored copies of the same cookie (same name, domain and path).
	 */
	public void delete(FSDbCookieEntity e) throws FSDbException {
		// The key values pass through text() just as in insert, so a cookie saved with a null
		// domain is found here by its stored "".
		try {
			super.execute("delete from fs_cookie where name=? and domain=? and path=?;",
					new Object[]{text(e.getName()), text(e.getDomain()), text(e.getPath())});
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}

	/**
	 * Returns every stored cookie, oldest first; an empty list when there is none.
	 */
	public List<FSDbCookieEntity> select() throws FSDbException {
		// Declared outside the try so the finally block can close it even when the query or a read
		// throws.
		Cursor cursor = null;
		try {
			List<FSDbCookieEntity> list = new ArrayList<FSDbCookieEntity>();
			cursor = super.query("select * from fs_cookie order by record_id;");
			while (cursor.moveToNext()) {
				FSDbCookieEntity e = new FSDbCookieEntity();
				// Columns are looked up by name, so the column order of select * does not matter;
				// a missing column gives index -1, the read throws, and that ends as an
				// FSDbException.
				e.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				// Text read back is "" wherever insert stored null, so a round trip turns null
				// fields into empty strings.
				e.setUri(cursor.getString(cursor.getColumnIndex("uri")));
				e.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
				e.setName(cursor.getString(cursor.getColumnIndex("name")));
				e.setValue(cursor.getString(cursor.getColumnIndex("value")));
				e.setPath(cursor.getString(cursor.getColumnIndex("path")));
				e.setExpires(cursor.getLong(cursor.getColumnIndex("expires")));
				// Flags were stored as 1 or 0; any non-zero value reads as true.
				e.setDiscard(cursor.getInt(cursor.getColumnIndex("discard")) != 0);
				e.setSecure(cursor.getInt(cursor.getColumnIndex("secure")) != 0);
				e.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				e.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				e.setCommentURL(cursor.getString(cursor.getColumnIndex("commenturl")));
				e.setHttpOnly(cursor.getInt(cursor.getColumnIndex("httponly")) != 0);
				e.setPortlist(cursor.getString(cursor.getColumnIndex("portlist")));
				e.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
				list.add(e);
			}
			return list;
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			if (cursor != null) {
				try {
					// A failing close is swallowed so it cannot replace the list being returned or
					// the FSDbException already thrown.
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Deletes the cookies stored more than timeDiff seconds ago (create_tm is in seconds).
	 */
	public void clear(long timeDiff) throws FSDbException {
		// The cutoff is the current second minus timeDiff: at second 1,000,000 with timeDiff
		// 86,400 the cutoff is 913,600, and rows with a smaller create_tm go. timeDiff 0 removes
		// every row made before the current second.
		try {
			super.execute("delete from fs_cookie where create_tm<?;",
					new Object[]{System.currentTimeMillis() / 1000 - timeDiff});
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}
}
