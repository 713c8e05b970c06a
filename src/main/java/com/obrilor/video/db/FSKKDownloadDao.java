/*
 * Stores and reads download records in the fs_kk_download table, one row per FSKKDownloadEntity.
 * insert writes the entity's fields through ContentValues, takes createtime from the clock in
 * milliseconds, and flattens the URL list into one divider-terminated string. select reverses
 * that: it rebuilds the entities newest first and splits the URLs back into a list. exist and
 * update find rows by videoid, while delete finds them by the row id. Each database failure is
 * rethrown as FSDbException built from the original message.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 快看_下载表
 */
public class FSKKDownloadDao extends FSDao {

    public static final String TABLE_NAME = "fs_kk_download";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String STILL = "still";

    public static final String STATUS = "status";

    public static final String CURRENTSIZE = "currentsize";

    public static final String TOTALSIZE = "totalsize";

    public static final String VIDEOID = "videoid";

    public static final String SAVEPATH = "savepath";

    public static final String DOWNLOADURL = "downloadUrl";

    public static final String DURATION = "duration";

    public static final String RELEASE = "release";

    public static final String CREATETIME = "createtime";

    /**
     * Written after each download URL and used again by select to split them, so the stored text
     * for two URLs ends with one trailing separator.
     */
    public static final String DIVIDER = "#";

    public FSKKDownloadDao(SQLiteDatabase db) {
        super(db);
    }

    public long insert(FSKKDownloadEntity info) throws FSDbException {
        try {
            ContentValues cv = new ContentValues();
            cv.put(VIDEOID, info.getVideoId());
            cv.put(NAME, info.getName());
            cv.put(STILL, info.getStill());
            cv.put(STATUS, info.getStatus());
            cv.put(CURRENTSIZE, info.getCurSize());
            cv.put(TOTALSIZE, info.getTotalSize());
            cv.put(SAVEPATH, info.getSavePath());
            cv.put(DURATION, info.getDuration());
            cv.put(RELEASE, info.getRelease());
            // createtime comes from the clock here, not from the entity, and is in milliseconds.
            // select sorts on it in descending order, so the latest insert is listed first.
            cv.put(CREATETIME, System.currentTimeMillis());

            // Each URL is followed by the divider, so ["a","b"] is stored as "a#b#". A null list
            // stores an empty string rather than null.
            StringBuilder sql = new StringBuilder();
            if (info.getDownloadUrls() != null) {
                for (String downloadUrl : info.getDownloadUrls()) {
                    sql.append(downloadUrl + DIVIDER);
                }
            }
            cv.put(DOWNLOADURL, sql.toString());
            return super.insert(TABLE_NAME, null, cv);
        } catch (Exception ex) {
            // Only the message is passed to FSDbException; the original exception object is not
            // handed on.
            throw new FSDbException(ex.getMessage());
        }
    }

    public boolean exist(String videoId) throws FSDbException {
        Cursor cursor = null;
        boolean exist = false;
        try {
            String sql = "select " + ID + " from " + TABLE_NAME + " where " + VIDEOID + "="
                    + quote(videoId) + ";";
            cursor = super.query(sql);
            // Any row with this videoid counts, so duplicate rows also give true.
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

    public void delete(long id) throws FSDbException {
        try {
            // Matches on the row id column, not on videoid.
            String sql = "delete from " + TABLE_NAME + " where " + ID + "='" + id + "';";
            super.execute(sql);
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        }
    }

    public List<FSKKDownloadEntity> select() throws FSDbException {
        List<FSKKDownloadEntity> info = new ArrayList<FSKKDownloadEntity>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME + " order by " + CREATETIME + " desc";
            cursor = super.query(sql);
            // The cursor starts before the first row, so the loop visits each row once, and an
            // empty table yields an empty list.
            while (cursor.moveToNext()) {
                FSKKDownloadEntity video = new FSKKDownloadEntity();
                video.setId(cursor.getLong(cursor.getColumnIndex(ID)));
                video.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEOID)));
                video.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                video.setStill(cursor.getString(cursor.getColumnIndex(STILL)));
                video.setSavePath(cursor.getString(cursor.getColumnIndex(SAVEPATH)));
                video.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                video.setCurSize(cursor.getInt(cursor.getColumnIndex(CURRENTSIZE)));
                video.setTotalSize(cursor.getInt(cursor.getColumnIndex(TOTALSIZE)));
                video.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
                video.setRelease(cursor.getString(cursor.getColumnIndex(RELEASE)));
                video.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATETIME)));

                String downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOADURL));
                if (downloadUrl != null) {
                    // String.split drops trailing empty strings, so "a#b#" gives ["a","b"]. An
                    // empty stored value gives [""], which the filter below removes, leaving an
                    // empty list. A null column skips this block and leaves downloadUrls unset on
                    // the entity.
                    String[] urlArray = downloadUrl.split(DIVIDER);

                    List<String> urlList = new ArrayList<String>();
                    for (String url : urlArray) {
                        if (url != null && !"".equals(url)) {
                            urlList.add(url);
                        }
                    }
                    video.setDownloadUrls(urlList);
                }

                info.add(video);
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
            // Errors are dropped; whatever was read so far is returned
            return info;
        }
    }

    public void update(FSKKDownloadEntity video) throws FSDbException {
        try {
            // Writes only status and the two sizes, and changes every row whose videoid matches.
            // Name, paths, URLs and createtime stay as they were inserted.
            StringBuilder sql = new StringBuilder("update " + TABLE_NAME + " set " + STATUS + "= "
                    + video.getStatus() + "," + CURRENTSIZE + " = " + video.getCurSize() + ","
                    + TOTALSIZE + " = " + video.getTotalSize() + " where " + VIDEOID + " = "
                    + quote(video.getVideoId()));
            super.execute(sql.toString());
        } catch (Exception ex) {
            throw new FSDbException(ex.getMessage());
        }
    }
}
