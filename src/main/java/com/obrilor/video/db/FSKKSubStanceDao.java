/*
 * Persists FSKKDbSubStanceEntity values in fs_kk_substance and keeps the table's create statement
 * here as a constant. insert, update, select, exist and delete all find rows by subtitle_id.
 * record_id is assigned by SQLite on insert and is never read back. select builds an entity from
 * the first matching row or returns null, and deleteAll clears the table inside a transaction.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

/**
 * 快看资讯记录Dao
 */
public class FSKKSubStanceDao extends FSDao {
    
    public static final String TABLE_NAME = "fs_kk_substance";

    public static final String RECORD_ID = "record_id";
    
    public static final String TM = "tm";

    public static final String CREATE_TM = "create_tm";

    public static final String SUBTITLE_ID = "subtitle_id";
    
    public static final String HNUM = "hnum";

    public static final String QNUM = "qnum";

    public static final String TNUM = "tnum";

    /**
     * record_id is an autoincrement key filled in by SQLite. Every other column is not null with a
     * default, and the three counters are text columns defaulting to '0', matching the entity's
     * String fields. "if not exists" lets the statement run against a database that already has
     * the table.
     */
    public static final String SQL_CREATE_TABLE_KK_SUBSTANCE = "create table if not exists " + TABLE_NAME +
    		"(" +
    		RECORD_ID		+ " integer primary key autoincrement," +
    		TM			    + " bigint not null default 0," +
    		CREATE_TM		+ " bigint not null default 0," +
    		SUBTITLE_ID 	+ " varchar(512) not null default ''," +
    		HNUM			+ " varchar(512) not null default '0'," +
    		QNUM			+ " varchar(512) not null default '0'," +
    		TNUM			+ " varchar(512) not null default '0'" +
    		");";

    public FSKKSubStanceDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSKKDbSubStanceEntity info) throws FSDbException {
        try {
            // tm and create_tm go in as bare numbers and the rest are quoted. Each piece ends with
            // its separator, and the last one ends with ");" to close the statement. record_id is
            // left out so SQLite assigns it.
            String tmText = info.getTm() + ",";
            String createtmText = info.getCreate_tm() + ",";
            String subtidText = quote(info.getSubtitle_id()) + ",";
            String hnumText = quote(info.getHnum()) + ",";
            String qnumText = quote(info.getQnum()) + ",";
            String tnumText = quote(info.getTnum()) + ");";
            super.execute("insert into " + TABLE_NAME + "(" + TM + ", "
                    + CREATE_TM + ", " + SUBTITLE_ID + ", " + HNUM + ", " + QNUM + ", " + TNUM + ") values("
                    + tmText + createtmText + subtidText + hnumText + qnumText + tnumText);
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        } 
    }
    
    public void update(FSKKDbSubStanceEntity info) throws FSDbException {
        try {
            // Rewrites every column of each row whose subtitle_id matches, setting subtitle_id to
            // its own value. create_tm is overwritten as well, so an entity made by a constructor
            // replaces the stored creation time with its own.
            String sql = "update " + TABLE_NAME + " set " + TM + "=" + info.getTm() + ","
                    + CREATE_TM + "=" + info.getCreate_tm() +","
                    + SUBTITLE_ID + "=" + quote(info.getSubtitle_id()) + "," 
                    + HNUM + "=" + quote(info.getHnum()) + "," 
                    + QNUM + "=" + quote(info.getQnum()) + "," 
                    + TNUM + "=" + quote(info.getTnum()) 
                    + " where " + SUBTITLE_ID + "=" + quote(info.getSubtitle_id()) + ";";
            super.execute(sql);
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        }
    }
    
    /**
     * Maps true to 1 and false to 0.
     */
    public int transform(boolean val) {
        return val ? 1 : 0;
    }
    
    /**
     * Only exactly 1 maps to true; 0, 2 and -1 all give false.
     */
    public boolean transform(int val) {
        return val == 1 ? true : false;
    }

    public FSKKDbSubStanceEntity select(String subtidid) throws FSDbException {
        FSKKDbSubStanceEntity result = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where " + SUBTITLE_ID
                    + " =" + quote(subtidid) + " ;";
            cursor = super.query(sql);
            // moveToFirst returns false on an empty result, which leaves result null. When several
            // rows match, only the first is read.
            boolean hasMore = cursor.moveToFirst();
            if (hasMore) {
                result = new FSKKDbSubStanceEntity();
                // Every field, create_tm included, comes from the row and replaces the
                // construction-time default.
                result.setCreate_tm(cursor.getLong(cursor.getColumnIndex(CREATE_TM)));
                result.setTm(cursor.getLong(cursor.getColumnIndex(TM)));
                result.setSubtitle_id(cursor.getString(cursor.getColumnIndex(SUBTITLE_ID)));
                result.setHnum(cursor.getString(cursor.getColumnIndex(HNUM)));
                result.setQnum(cursor.getString(cursor.getColumnIndex(QNUM)));
                result.setTnum(cursor.getString(cursor.getColumnIndex(TNUM)));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    // Nothing
                }
            }
        }
        return result;
    }

    public boolean exist(String substitleId) throws FSDbException {
        Cursor cursor = null;
        boolean exist = false;
        try {
            String sql = "select " + RECORD_ID + " from " + TABLE_NAME
                    + " where " + SUBTITLE_ID + "=" + quote(substitleId)
                    + ";";
            cursor = super.query(sql);
            // Any count above zero means at least one row has this subtitle_id.
            if (cursor.getCount() != 0) {
                exist = true;
            }
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    // Nothing
                }
            }
        }
        return exist;
    }

    public void delete(String substitleId) throws FSDbException {
        try {
            String sql = "delete from " + TABLE_NAME + " where "
                    + SUBTITLE_ID + "=" + quote(substitleId) + ";";
            super.execute(sql);
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        }
    }

    public void deleteAll() throws FSDbException {
        try {
            super.beginTransaction();
            // With no where clause, every row is removed. Success is marked only after execute
            // returns, and endTransaction runs in finally on both success and failure.
            String sql = "delete from " + TABLE_NAME ;
            super.execute(sql);
            super.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        } finally {
            super.endTransaction();
        }
    }
}
