/*
 * Records watched videos in fs_kk_history, with the same row layout and id lookup as the favorites
 * table. insert stores operate_date as the current time in milliseconds. update changes only the
 * operate_date of rows with the same id, which moves them to the top of select's order without
 * touching the other columns. select lists the rows by operate_date in descending order and writes
 * the formatted watch time into each video's release field.
 */
package com.obrilor.video.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.entity.FSKKSubStanceEntity.KKVideo;
import com.obrilor.video.exception.FSDbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 快看_历史记录表
 *
 */
public class FSKKHistoryDao extends FSDao {

    public static final String TABLE_NAME = "fs_kk_history";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String STILL = "still";

    public static final String SHARE = "share";

    public static final String DURATION = "duration";

    public static final String OPERATE_DATE = "operate_date";

    public static final String DIVIDER = "#";

    /**
     * Per-instance formatter shared by every select call. The text after the time holds no pattern
     * letters, so it is appended to each formatted watch time as written.
     */
    private  @SuppressLint("SimpleDateFormat") SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 观看");

    public FSKKHistoryDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(KKVideo info) throws FSDbException {
        try {
            // Success is marked only after execute returns, and endTransaction runs in finally
            // whether or not an exception was thrown.
            super.beginTransaction();
            // Every quoted piece ends in a comma, so the timestamp appended after them is the last
            // value. The values line up with the column order ID, NAME, STILL, SHARE, DURATION,
            // OPERATE_DATE.
            String idText = quote(info.getId()) + ",";
            String nameText = quote(info.getName()) + ",";
            String stillText = quote(info.getStill()) + ",";
            String shareText = quote(info.getShare()) + ",";
            String durationText = quote(info.getDuration()) + ",";

            super.execute("insert into " + TABLE_NAME
                    + "(" + ID + ", " + NAME + "," + STILL + "," + SHARE + "," + DURATION+ "," + OPERATE_DATE + ") values(" + idText
                    + nameText + stillText + shareText + durationText
                    + System.currentTimeMillis() + ")");
            super.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        } finally {
            super.endTransaction();
        }
    }

    public boolean exist(String id) throws FSDbException {
        //是否已经存在历史记录
        Cursor cursor = null;
        boolean exist = false;
        try {
            String sql = "select " + ID + " from " + TABLE_NAME + " where "
                    + ID + "=" + quote(id) + ";";
            cursor = super.query(sql);
            // True for one or more matching rows. Only id is selected because just the row count
            // is used.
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

    public void delete(String id) throws FSDbException {
        try {
            // Removes every row with this id.
            String sql = "delete from " + TABLE_NAME
                    + " where " + ID + "=" + quote(id) + ";";
            super.execute(sql);
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        }
    }

    public List<KKVideo> select() throws FSDbException {
        List<KKVideo> videos = new ArrayList<KKVideo>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME + " order by " + OPERATE_DATE + " desc";
            cursor = super.query(sql);
            while (cursor.moveToNext()) {
                KKVideo video = new KKVideo();
                video.setId(cursor.getString(cursor.getColumnIndex(ID)));
                video.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                video.setStill(cursor.getString(cursor.getColumnIndex(STILL)));
                video.setShare(cursor.getString(cursor.getColumnIndex(SHARE)));
                video.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
                // The stored millisecond value is formatted into text and put into release,
                // replacing whatever the new KKVideo held there.
                long operateTime = cursor.getLong(cursor.getColumnIndex(OPERATE_DATE));
                video.setRelease(formater.format(operateTime));
                videos.add(video);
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
        return videos;
    }

    public void update(KKVideo item) throws FSDbException {
        try {
            super.beginTransaction();
            // Only operate_date changes, to the current milliseconds. An id with no row updates
            // nothing, and no row is inserted.
            StringBuilder sql = new StringBuilder("update " + TABLE_NAME + " set " + OPERATE_DATE
                    + "= " + System.currentTimeMillis() + " where " + ID + " = " + quote(item.getId()));
            super.execute(sql.toString());
            super.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        } finally {
            super.endTransaction();
        }
    }
}
