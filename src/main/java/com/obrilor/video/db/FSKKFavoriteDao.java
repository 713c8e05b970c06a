/*
 * Keeps favorite videos in fs_kk_favorite, one row per KKVideo, looked up by its id string. insert
 * writes the video's text fields inside a transaction, plus the current time in milliseconds as
 * operate_date. exist and delete find rows by that id. select returns the rows newest first and
 * puts the formatted save time into each video's release field, since release has no column in
 * this table.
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
 * 快看_收藏表
 *
 */
public class FSKKFavoriteDao extends FSDao {

    public static final String TABLE_NAME = "fs_kk_favorite";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String STILL = "still";

    public static final String SHARE = "share";

    public static final String DURATION = "duration";

    public static final String OPERATE_DATE = "operate_date";

    public static final String DIVIDER = "#";

    /**
     * One formatter per DAO instance, reused by each select call. The characters after the time
     * are not pattern letters, so they are copied into the output unchanged.
     */
    private  @SuppressLint("SimpleDateFormat") SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 收藏");

    public FSKKFavoriteDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(KKVideo info) throws FSDbException {
        try {
            // setTransactionSuccessful is reached only if execute returns normally. endTransaction
            // in finally runs on both paths.
            super.beginTransaction();
            // Each quoted value carries its own trailing comma, so the bare timestamp appended
            // last closes the values list. The values follow the same order as the column list.
            String idText = quote(info.getId()) + ",";
            String nameText = quote(info.getName()) + ",";
            String stillText = quote(info.getStill()) + ",";
            String shareText = quote(info.getShare()) + ",";
            String durationText = quote(info.getDuration()) + ",";

            super.execute("insert into " + TABLE_NAME
                    + "(" + ID + ", " + NAME + "," + STILL + "," + SHARE + "," + DURATION + ", " + OPERATE_DATE + ") values(" + idText
                    + nameText + stillText + shareText + durationText
                    + System.currentTimeMillis() + ")");
            super.setTransactionSuccessful();
        } catch (Exception ex) {
            // The finally block still ends the transaction before this exception leaves the
            // method.
            throw new FSDbException(ex.getMessage());
        } finally {
            super.endTransaction();
        }
    }

    public boolean exist(String id) throws FSDbException {
        Cursor cursor = null;
        boolean exist = false;
        try {
            String sql = "select " + ID + " from " + TABLE_NAME + " where "
                    + ID + "=" + quote(id) + ";";
            cursor = super.query(sql);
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
            // Removes every row carrying this id, whether there are none, one or several.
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
                // operate_date holds milliseconds, which SimpleDateFormat.format accepts as a
                // Number. The formatted text becomes release, the only value that field gets here.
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
}
