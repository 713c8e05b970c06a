/*
 * Stores local video records in the fs_local_video table: name, path, thumbnail, size, play_tm and
 * duration. insert writes a whole batch inside one transaction, and deleteAllLocalVideos empties
 * the table. deleteVideoFiles removes the rows that match each given entity's path.
 * getAllLocalVideos reads every row sorted by name, using getVideo to map one cursor row into an
 * entity. The two synchronized methods lock on this DAO instance, so they exclude each other but
 * not the other methods.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSLocalVideoDao extends FSDao {

    public FSLocalVideoDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * All rows share one transaction, and setTransactionSuccessful is called only after every
     * statement in the loop has run. A failure on any entity leaves the loop before that call. A
     * null list throws inside the try and comes out as an FSDbException.
     */
    public void insert(List<FSDbLocalVideoEntity> entities) throws FSDbException {
        try {
            super.beginTransaction();
            for (FSDbLocalVideoEntity entity : entities) {
                StringBuilder sb = new StringBuilder();
                sb.append("insert into ")
                        .append("fs_local_video")
                        .append("(").append("name, ")
                        .append("path, ")
                        .append("thumbnail, ")
                        .append("size, ")
                        .append("play_tm, ")
                        .append("duration")
                        .append(") ")
                        .append("values").append("(")
                        .append(quote(entity.getName())).append(",")
                        .append(quote(entity.getPath())).append(",")
                        .append(quote(entity.getThumbnail())).append(",")
                        .append(entity.getSize()).append(",")
                        .append(entity.getPlayTm()).append(",")
                        .append(entity.getDuration())
                        .append(");");
                String sql = sb.toString();
                super.execute(sql);
            }
            super.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            super.endTransaction();
        }
    }

    public void deleteAllLocalVideos() throws FSDbException {
        try {
            super.beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_local_video");
            String sql = sb.toString();
            super.execute(sql);
            super.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Failures here are printed and not rethrown, so callers receive no exception. An empty list
     * returns before any transaction begins.
     */
    public synchronized void deleteVideoFiles(List<FSDbLocalVideoEntity> entities) {
        if (entities == null) {
            super.endTransaction();
            return;
        }
        try {
            int count = entities.size();
            if (count == 0) {
                return;
            }
            super.beginTransaction();
            String path;
            for (int i = 0; i < count; i++) {
                path = entities.get(i).getPath();
                // Entities with a null or empty path are skipped, because path is the only value
                // used to match rows.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // Each path is bound as a parameter and removes every row with exactly that path.
                super.execute("delete from " + "fs_local_video" + " where path = ?", new Object[]{path});
            }
            super.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.endTransaction();
        }
    }

    public synchronized List<FSDbLocalVideoEntity> getAllLocalVideos() throws FSDbException {
        List<FSDbLocalVideoEntity> entities = new ArrayList<>();
        FSDbLocalVideoEntity entity;
        Cursor cursor = null;
        try {
            // Only the six columns that getVideo reads are projected. The last argument sits in
            // the same place as sortOrder in FSPushDao.query, so rows come back ordered by name.
            cursor = super.query("fs_local_video",
                    new String[]{"name", "path", "thumbnail", "size", "play_tm", "duration"}, null, null, "name");
            while (cursor.moveToNext()) {
                entity = new FSDbLocalVideoEntity();
                this.getVideo(cursor, entity);
                entities.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            // isClosed is checked first so that an already-closed cursor is not closed a second
            // time.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return entities;
    }

    /**
     * Fills the entity from the cursor's current row by column name. Each of the six columns must
     * be in the cursor's projection, which getAllLocalVideos supplies.
     */
    private void getVideo(Cursor cursor, FSDbLocalVideoEntity entity) {
        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
        entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
        entity.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
        entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        entity.setPlayTm(cursor.getLong(cursor.getColumnIndex("play_tm")));
        entity.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
    }
}
