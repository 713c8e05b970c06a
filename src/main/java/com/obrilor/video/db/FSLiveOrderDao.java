/*
 * Stores FSDbLiveOrderEntity rows in the fs_live_order table and reads them back. insert writes
 * one entity. The select overloads return rows sorted by ascending timestamp: all of them, those
 * from a start time onward, or those for one epg_id. exist tests an epg_id, and the delete methods
 * remove rows by record_id, by epg_id or all at once. The three select variants map columns to
 * entity fields the same way, so a column change has to be made in each of them. Failures are
 * rethrown as FSDbException with the original message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSLiveOrderDao extends FSDao {

    public FSLiveOrderDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Text fields pass through quote and numeric fields are appended as they are, so every value
     * sits in the SQL text and nothing is bound. record_id is not in the column list, so its value
     * comes from the table definition and is seen again only through select.
     */
    public void insert(FSDbLiveOrderEntity entity) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ")
                    .append("fs_live_order")
                    .append(" (")
                    .append("epg_id, ")
                    .append("timestamp, ")
                    .append("endtimestamp, ")
                    .append("time, ")
                    .append("name, ")
                    .append("tv, ")
                    .append("live_id, ")
                    .append("update_tm, ")
                    .append("create_tm")
                    .append(") ")
                    .append("values")
                    .append("(")
                    .append(quote(entity.getEpgId())).append(",")
                    .append(entity.getTimestamp()).append(",")
                    .append(entity.getEndtimestamp()).append(",")
                    .append(quote(entity.getTime())).append(",")
                    .append(quote(entity.getName())).append(",")
                    .append(quote(entity.getTv())).append(",")
                    .append(quote(entity.getId())).append(",")
                    .append(entity.getUpdateTM()).append(",")
                    .append(entity.getCreateTM())
                    .append(");");
            String sql = sb.toString();
            // The insert runs without a transaction, unlike deleteAll.
            super.execute(sql);

        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSDbLiveOrderEntity> select() throws FSDbException {
        // A null literal cannot match the long parameter, so this resolves to select(String). That
        // overload drops its where clause for null and returns every row.
        return select(null);
    }


    /**
     * The lower bound is inclusive. For example, select(1000) returns a row stamped 1000 but not
     * one stamped 999. Rows come back in ascending timestamp order.
     */
    public List<FSDbLiveOrderEntity> select(long timestamp) throws FSDbException {
        Cursor cursor = null;
        List<FSDbLiveOrderEntity> entities;
        try {
            entities = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("select ")
                    .append("*")
                    .append(" from ")
                    .append("fs_live_order")
                    .append(" where ")
                    .append("timestamp")
                    .append(" >=")
                    .append(timestamp)
                    .append(" order by ")
                    .append("timestamp")
                    .append(" asc")
                    .append(";");
            String sql = sb.toString();
            cursor = super.query(sql);
            // moveToFirst is false on an empty result, so the loop body never runs and an empty
            // list is returned.
            for (boolean hasRecord = cursor.moveToFirst(); hasRecord; hasRecord = cursor.moveToNext()) {
                FSDbLiveOrderEntity entity = new FSDbLiveOrderEntity();
                // Columns are looked up by name, so the mapping does not depend on the column
                // order of select *. record_id is read here even though insert never writes it.
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setEpgId(cursor.getString(cursor.getColumnIndex("epg_id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setId(cursor.getString(cursor.getColumnIndex("live_id")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setTv(cursor.getString(cursor.getColumnIndex("tv")));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entity.setEndtimestamp(cursor.getLong(cursor.getColumnIndex("endtimestamp")));
                entity.setUpdateTM(cursor.getLong(cursor.getColumnIndex("update_tm")));
                entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
                entities.add(entity);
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
        return entities;
    }

    public List<FSDbLiveOrderEntity> select(String epgid) throws FSDbException {
        Cursor cursor = null;
        List<FSDbLiveOrderEntity> entities;
        try {
            entities = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // With a non-null epgid the id is bound as a parameter. With null the where clause is
            // left out entirely, and select() relies on that.
            if (epgid != null) {
                sb.append("select ")
                        .append("*")
                        .append(" from ")
                        .append("fs_live_order")
                        .append(" where ")
                        .append("epg_id")
                        .append("=")
                        .append("?")
                        .append(" order by ")
                        .append("timestamp")
                        .append(" asc");
            } else {
                sb.append("select ")
                        .append("*")
                        .append(" from ")
                        .append("fs_live_order")
                        .append(" order by ")
                        .append("timestamp")
                        .append(" asc");
            }
            sb.append(";");
            String sql = sb.toString();
            // The bind array is passed only when the SQL contains a ?, which keeps the number of
            // placeholders and the number of arguments equal.
            cursor = epgid != null ? super.query(sql, new String[]{epgid}) : super.query(sql);
            for (boolean hasRecord = cursor.moveToFirst(); hasRecord; hasRecord = cursor.moveToNext()) {
                FSDbLiveOrderEntity entity = new FSDbLiveOrderEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setEpgId(cursor.getString(cursor.getColumnIndex("epg_id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setId(cursor.getString(cursor.getColumnIndex("live_id")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setTv(cursor.getString(cursor.getColumnIndex("tv")));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entity.setEndtimestamp(cursor.getLong(cursor.getColumnIndex("endtimestamp")));
                entity.setUpdateTM(cursor.getLong(cursor.getColumnIndex("update_tm")));
                entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
                entities.add(entity);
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
        return entities;
    }

    /**
     * Unlike select(String), this puts epgId into the SQL text through quote instead of binding
     * it. Any count above zero, including duplicates, gives true.
     */
    public boolean exist(String epgId) throws FSDbException {
        boolean exist = false;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ")
                    .append("record_id")
                    .append(" from ")
                    .append("fs_live_order")
                    .append(" where ")
                    .append("epg_id")
                    .append("=")
                    .append(quote(epgId))
                    .append(";");
            String sql = sb.toString();
            cursor = super.query(sql);
            int count = cursor.getCount();
            if (count != 0) {
                exist = true;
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
        return exist;
    }

    /**
     * recordID is an int appended straight into the SQL. An id with no row deletes nothing.
     */
    public void delete(int recordID) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_live_order")
                    .append(" where ")
                    .append("record_id")
                    .append("=")
                    .append(recordID)
                    .append(";");
            String sql = sb.toString();
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Removes every row that shares this epg_id in one statement. The id is bound as a parameter.
     */
    public void delete(String epgid) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_live_order")
                    .append(" where ")
                    .append("epg_id")
                    .append("=")
                    .append("?")
                    .append(";");
            String sql = sb.toString();
            super.execute(sql, new Object[]{epgid});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * This is the only write in this class wrapped in a transaction. endTransaction in finally
     * runs whether or not the delete succeeded.
     */
    public void deleteAll() throws FSDbException {
        try {
            super.beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_live_order");
            String sql = sb.toString();
            super.execute(sql);
            super.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            super.endTransaction();
        }
    }
}
