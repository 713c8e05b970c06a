/*
 * Stores tags in the fs_kk_tag table through the FSDao base. insert adds one tag stamped with the
 * current clock time as its operate date, exist checks for an id, select reads every tag with the
 * newest operate date first, and delete removes rows by id. Each method turns any failure into an
 * FSDbException that carries only the original message. The query methods close their cursor in
 * finally.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.entity.FSKKSubStanceEntity.Tag;
import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance hands the SQLiteDatabase it is given to FSDao and works through FSDao's execute,
 * query and transaction calls.
 */
public class FSKKTagDao extends FSDao {

    public final static String TABLE_NAME = "fs_kk_tag";

    /**
     * The SQL builders and select's getColumnIndex lookups both use these names. Renaming one
     * changes the written column and the read column together.
     */
    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String OPERATE_DATE = "operate_date";

    public FSKKTagDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(Tag tag) throws FSDbException {
        try {
            // The single insert runs inside a transaction. setTransactionSuccessful is reached
            // only if execute returns, and endTransaction in finally runs on both the success path
            // and the failure path.
            super.beginTransaction();
            StringBuilder sb = new StringBuilder();
            // id and name are bound as ? parameters. The operate date is the clock reading taken
            // while the SQL is built, written into the SQL text as a quoted literal preceded by +.
            sb.append("insert into ")
                    .append(TABLE_NAME)
                    .append(" (")
                    .append(ID)
                    .append(",")
                    .append(NAME)
                    .append(",")
                    .append(OPERATE_DATE)
                    .append(") ")
                    .append("values")
                    .append("(")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("+").append("'").append(System.currentTimeMillis()).append("'")
                    .append(");");
            String sql = sb.toString();
            // Both values go through String.valueOf, so a null id or name would be bound as the
            // four-letter text null rather than as SQL NULL.
            super.execute(sql, new Object[]{String.valueOf(tag.getId()), String.valueOf(tag.getName())});
            super.setTransactionSuccessful();
        } catch (Exception e) {
            // Only the message is kept; the original exception type and its stack are not passed
            // on.
            throw new FSDbException(e.getMessage());
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Returns true when at least one row has this id, so a duplicated id still gives true. A null
     * id is bound as the text null.
     */
    public boolean exist(String id) throws FSDbException {
        boolean flag = false;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ")
                    .append(ID)
                    .append(" from ")
                    .append(TABLE_NAME)
                    .append(" where ")
                    .append(ID)
                    .append(" = ")
                    .append("?")
                    .append(";");
            String sql = sb.toString();
            cursor = super.query(sql, new String[]{String.valueOf(id)});
            int count = cursor.getCount();
            if (count != 0) {
                flag = true;
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return flag;

    }

    /**
     * Because rows are ordered by operate_date descending, the tag inserted last comes first. Each
     * Tag's create time is read from operate_date as a long.
     */
    public List<Tag> select() throws FSDbException {
        List<Tag> tags = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ")
                    .append("*")
                    .append(" from ")
                    .append(TABLE_NAME)
                    .append(" order by ")
                    .append(OPERATE_DATE)
                    .append(" desc");
            String sql = sb.toString();
            cursor = super.query(sql);
            while (cursor.moveToNext()) {
                Tag tag;
                tag = new Tag();
                tag.setId(cursor.getString(cursor.getColumnIndex(ID)));
                tag.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                tag.setCreateTime(cursor.getLong(cursor.getColumnIndex(OPERATE_DATE)));
                tags.add(tag);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return tags;
    }

    /**
     * Removes every row with this id and uses no transaction. An id with no row simply deletes
     * nothing.
     */
    public void delete(String id) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append(TABLE_NAME)
                    .append(" where ")
                    .append(ID)
                    .append("=")
                    .append("?")
                    .append(";");
            String sql = sb.toString();
            super.execute(sql, new Object[]{String.valueOf(id)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }
}
