/*
 * Keeps push message ids with their push time in the fs_push_history table. insert stores one
 * message id and exist reports whether a message id is already stored. clear removes entries whose
 * push time is older than a cutoff. The ContentValues and where-clause methods pass straight
 * through to FSDao with the table name fixed. Each method turns any failure into an FSDbException
 * holding the original message.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

public class FSPushDao extends FSDao {

    public FSPushDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * message_id is bound as the String.valueOf text of the entity's id, the same text form that
     * exist binds. push_time is appended into the SQL as a number.
     */
    public void insert(FSDbPushEntity entity) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ")
                    .append("fs_push_history")
                    .append("(")
                    .append("message_id").append(", ")
                    .append("push_time")
                    .append(") ")
                    .append("values")
                    .append("(")
                    .append("?").append(", ")
                    .append(entity.getPushTM())
                    .append(");");
            String sql = sb.toString();
            super.execute(sql, new Object[]{String.valueOf(entity.getMessageID())});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * True if any row holds this message id. Duplicate rows also give true.
     */
    public boolean exist(String msgID) throws FSDbException {
        boolean exist = false;
        Cursor cs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ")
                    .append("record_id")
                    .append(" from ")
                    .append("fs_push_history")
                    .append(" where ")
                    .append("message_id").append("=?")
                    .append(";");
            String sql = sb.toString();
            cs = super.query(sql, new String[]{msgID});
            int count = cs.getCount();
            if (count != 0) {
                exist = true;
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception ignored) {
                }
            }
        }
        return exist;
    }

    /**
     * The comparison is strictly less than. For example, clear(1000) removes a row stamped 999 and
     * keeps one stamped 1000.
     */
    public void clear(long maxPushTM) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_push_history")
                    .append(" where ")
                    .append("push_time")
                    .append("<")
                    .append(String.valueOf(maxPushTM))
                    .append(";");
            String sql = sb.toString();
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Returns whatever FSDao.insert gives back for this row. The column name message_id is passed
     * to it as the second argument.
     */
    public long insert(ContentValues contentValues) throws FSDbException {
        try {
            return super.insert("fs_push_history", "message_id", contentValues);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * whereClause and whereArgs go to FSDao unchanged, so the number of ? placeholders must match
     * the number of arguments. The method returns FSDao's result.
     */
    public int delete(String whereClause, String[] whereArgs) throws FSDbException {
        try {
            return super.delete("fs_push_history", whereClause, whereArgs);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Like delete, this passes the where clause and its arguments through unchanged and returns
     * FSDao's result.
     */
    public int update(ContentValues contentValues, String whereClause, String[] whereArgs) throws FSDbException {
        try {
            return super.update("fs_push_history", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * The cursor is returned open and nothing here closes it, so the caller has to close it.
     */
    public Cursor query(String[] colums, String selection, String[] selectionArgs, String sortOrder) throws FSDbException {
        try {
            return super.query("fs_push_history", colums, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }
}
