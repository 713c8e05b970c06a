/*
 * Wraps the app's local SQLite-backed storage behind one facade: favorites, play history, media
 * downloads, push records, app downloads, cookies, local videos, live orders, channels,
 * subscriptions and the KK tables. Nearly every public method follows one shape: ask the FSDb
 * singleton to open a DAO by its Dao key, cast it, make one DAO call, and log any exception
 * instead of throwing, so a failure comes back as null, false, 0 or no effect. Several add methods
 * check exist before they insert, and the favorite, history and download adds also trigger
 * FSRemote detail syncs. init initialises FSDb and then starts background syncs that spread remote
 * detail requests over time using delay and step values from FSConfig. The favorite update check
 * keeps its last check time in FSPreference between runs.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSAppDownloadDao;
import com.obrilor.video.db.FSChannelDao;
import com.obrilor.video.db.FSCookieDao;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDao.Dao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSDbPushEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.db.FSKKDbSubStanceEntity;
import com.obrilor.video.db.FSKKDownloadDao;
import com.obrilor.video.db.FSKKFavoriteDao;
import com.obrilor.video.db.FSKKHistoryDao;
import com.obrilor.video.db.FSKKSubStanceDao;
import com.obrilor.video.db.FSKKTagDao;
import com.obrilor.video.db.FSLiveOrderDao;
import com.obrilor.video.db.FSLocalVideoDao;
import com.obrilor.video.db.FSPushDao;
import com.obrilor.video.db.FSSubscriptionDAO;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity.KKVideo;
import com.obrilor.video.entity.FSKKSubStanceEntity.Tag;
import com.obrilor.video.entity.FSMediaUpdateEntity;
import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.local.FSLocalType.DTask;
import com.obrilor.video.local.FSLocalType.VHistory;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTask;

import java.util.List;

/**
 * 本地化接口的实现
 * 
 */
public class FSLocalImpl extends FSLocal {

    /**
     * Log tag passed to every FSLogcat call in this class, including those inside the anonymous
     * tasks and handlers.
     */
    private static final String TAG = "FSLocalImpl";

    /**
     * Sets up the database and then runs four sync helpers in sequence. Each helper catches its
     * own exceptions, so a failure in one does not stop the later ones. The three detail syncs
     * submit delayed tasks and return quickly. The update sync sends one FSDas request and handles
     * the reply in its callback.
     */
    @Override
    public void init(Context context) {
        // Must come first, because every sync helper below opens a DAO from this same FSDb
        // instance.
        FSDb.getInstance().init(context);
        //这里延迟线程开始后台同步老数据
        syncFavoriteMediaDetail();
        syncFavoriteMediaUpdate();
        syncHistoryMediaDetail();
        syncDownloadMediaDetail();
    }

    /**
     * Initialises the database only. Unlike init, it schedules no background tasks and makes no
     * remote request.
     */
    @Override
    public void initi(Context context) {
        FSDb.getInstance().init(context);
    }

    // =============================
    // Favorite methods
    // =============================
    @Override
    public void addMediaFavorite(String mediaID, String mediaName) {
        // Inserts a row only when no MEDIA row with this ID exists, so repeated calls leave a
        // single row. The remote detail sync below still runs on every call, including when the
        // row was already there. Any exception is logged at debug level and swallowed, so the
        // caller gets no signal that the add failed.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            // The existence check is keyed on type plus ID, so the same ID can have a MEDIA row
            // and a VIDEO row at the same time without conflict.
            if (!favoriteDao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID)) {
                FSDbFavoriteEntity e = new FSDbFavoriteEntity();
                e.setType(FSDbType.MediaType.MEDIA.getName());
                e.setMediaID(mediaID);
                e.setMediaName(mediaName);
                favoriteDao.insert(e);
            }

            // Sits outside the if, so details are re-fetched even for a favorite that already
            // existed.
            FSRemote.syncMediaFavoriteDetail(mediaID);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public boolean hasMediaFavorite(String mediaID) {
        // Starts as false, so a database error reads the same as "not a favorite".
        boolean ret = false;

        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            ret = favoriteDao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void addVideoFavorite(String videoID, String videoName) {
        // Same flow as addMediaFavorite but keyed on the VIDEO type, and it uses the video detail
        // sync.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            if (!favoriteDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID)) {
                FSDbFavoriteEntity e = new FSDbFavoriteEntity();
                e.setType(FSDbType.MediaType.VIDEO.getName());
                e.setMediaID(videoID);
                e.setMediaName(videoName);
                favoriteDao.insert(e);
            }

            FSRemote.syncVideoFavoriteDetail(videoID);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public boolean hasVideoFavorite(String videoID) {
        // Returns false both when no VIDEO row matches and when the lookup throws.
        boolean ret = false;

        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            ret = favoriteDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public List<FSDbFavoriteEntity> getFavorites() {
        // Stays null if opening or selecting throws, so callers must handle null as well as an
        // empty list. Rows of both MEDIA and VIDEO type come back together.
        List<FSDbFavoriteEntity> ret = null;

        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            ret = favoriteDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void delMediaFavorite(String mediaID) {
        // Deletes by type and ID, so a VIDEO favorite that shares this ID is left untouched.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            favoriteDao.delete(FSDbType.MediaType.MEDIA.getName(), mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void delVideoFavorite(String videoID) {
        // The VIDEO counterpart of delMediaFavorite. A MEDIA row with the same ID survives.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            favoriteDao.delete(FSDbType.MediaType.VIDEO.getName(), videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public int getFavoriteNewUpdateNum() {
        // Returns getUncheckedNum from the favorite DAO, or 0 on error. The flag values it works
        // against are written by two callers: syncFavoriteMediaUpdate passes "1" for each updated
        // media, and updateFavoriteRecordCheckked passes "0".
        int ret = 0;

        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            ret = favoriteDao.getUncheckedNum();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void updateFavoriteRecordCheckked(int recordID) {
        // Addresses the row by record ID rather than by type and ID, and passes "0" to the DAO's
        // two-argument update.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            favoriteDao.update(recordID, "0");
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void delFavorite(int recordID) {
        // Removes one row by record ID, whatever its type. The type-and-ID delete methods above
        // are the alternative.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            favoriteDao.delete(recordID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void clearFavorites() {
        // Empties the whole favorite table, both MEDIA and VIDEO rows.
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            favoriteDao.clear();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    // =============================
    // History methods
    // =============================
    @Override
    public void addMediaHistory(FSLocalType.VHistory e) {
        // Looks up existing MEDIA history for this media ID with a null episode, then acts on the
        // result. With no row, it inserts and fetches remote details. With a row, it compares only
        // the first row's episode number and rewrites the episode when they differ; that branch
        // does no remote sync. For example, stored "3" and incoming "3" change nothing, while
        // incoming "4" triggers updateEpisode.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);
            List<FSDbHistoryEntity> list = historyDao.select(FSDbType.MediaType.MEDIA.getName(),
                    e.getMediaID(), null);

            // Built before the branch because the insert path and the episode-update path both use
            // it.
            FSDbHistoryEntity entity = new FSDbHistoryEntity(e);
            if (list.size() == 0) {
                historyDao.insert(entity);
                FSRemote.syncMediaHistoryDetail(e);
            } else {
                // Only the first returned row is compared, so any further rows for the same media
                // ID are not considered.
                String storedEpisodeNum = list.get(0).getEpisodeNum();
                if (!storedEpisodeNum.equals(e.getEpisodeNum()))
                    historyDao.updateEpisode(e.getMediaID(), entity);
            }
        } catch (Exception e1) {
            FSLogcat.d(TAG, e1.getMessage());
        }
    }

    @Override
    public FSDbHistoryEntity getMediaHistory(String mediaID, String episodeNum) {
        // Returns the first row matching type, media ID and episode, or null. Null means either no
        // match or a swallowed database error.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);
            List<FSDbHistoryEntity> e = historyDao.select(FSDbType.MediaType.MEDIA.getName(),
                    mediaID, episodeNum);

            return e.size() != 0 ? e.get(0) : null;
        } catch (Exception e1) {
            FSLogcat.d(TAG, e1.getMessage());
        }

        return null;
    }

    @Override
    public List<FSDbHistoryEntity> getMediaHistories() {
        // Null on error. Unlike most methods here, the throwable itself is logged rather than only
        // its message.
        List<FSDbHistoryEntity> ret = null;

        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            ret = historyDao.select(FSDbType.MediaType.MEDIA.getName(), null, null);
        } catch (Exception e) {
            FSLogcat.d(TAG, "e:", e);
        }

        return ret;
    }
    
    @Override
    public List<FSDbHistoryEntity> getVideoHistories() {
        // The VIDEO-type counterpart of getMediaHistories, with the same null-on-error contract.
        List<FSDbHistoryEntity> ret = null;
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);
            ret = historyDao.select(FSDbType.MediaType.VIDEO.getName(), null, null);
        } catch (Exception e) {
            FSLogcat.d(TAG, "e:", e);
        }

        return ret;
    }

    @Override
    public boolean hasMediaHistory(String mediaID) {
        // False when absent or when the lookup throws.
        boolean ret = false;

        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            ret = historyDao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void updateMediaHistory(String mediaID, String episodeNum, int playPos, int mediaTime) {
        // Saves the play position and media time for one media and episode pair. This
        // four-argument update overload differs from the three-argument overload used for videos,
        // which has no episode.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            historyDao.update(mediaID, episodeNum, playPos, mediaTime);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void addVideoHistory(String videoID, String videoName) {
        // Unlike addMediaHistory, an existing video row is left as it is, and the remote detail
        // sync runs only when a new row is inserted.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            if (!historyDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID)) {
                FSDbHistoryEntity e = new FSDbHistoryEntity(videoID, videoName);
                historyDao.insert(e);
                FSRemote.syncVideoHistoryDetail(videoID);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public FSDbHistoryEntity getVideoHistory(String videoID) {
        // Returns the first VIDEO row for this ID, or null when none exists or the lookup throws.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            List<FSDbHistoryEntity> e = historyDao.select(FSDbType.MediaType.VIDEO.getName(),
                    videoID, null);

            return e.size() != 0 ? e.get(0) : null;
        } catch (Exception e1) {
            FSLogcat.d(TAG, e1.getMessage());
        }

        return null;
    }

    @Override
    public void updateVideoHistory(String videoID, int playPos, int mediaTime) {
        // Video history has no episode, so only the ID, position and time are passed.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            historyDao.update(videoID, playPos, mediaTime);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public boolean hasVideoHistory(String videoID) {
        // False when absent or on error.
        boolean ret = false;

        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            ret = historyDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public List<FSDbHistoryEntity> getViewHistories() {
        // Returns all history rows of every type, or null on error.
        List<FSDbHistoryEntity> ret = null;

        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            ret = historyDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void delViewHistory(int recordID) {
        // Deletes one history row by record ID regardless of its type.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            historyDao.delete(recordID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void clearMediaHistory() {
        // Removes every MEDIA-type history row. VIDEO rows remain.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);
            historyDao.delete(FSDbType.MediaType.MEDIA.getName());
        } catch (Exception e) {
            FSLogcat.d(TAG, "e:", e);
        }
    }

    @Override
    public void clearVideoHistory() {
        // Removes every VIDEO-type history row. MEDIA rows remain.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);
            historyDao.delete(FSDbType.MediaType.VIDEO.getName());
        } catch (Exception e) {
            FSLogcat.d(TAG, "e:", e);
        }
    }

    @Override
    public void clearViewHistory() {
        // Empties the whole history table.
        try {
            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            historyDao.clear();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    // =============================
    // Download methods
    // =============================
    @Override
    public void addMediaDownload(final FSLocalType.DTask task,
            final FSLocalCallback.AddDTaskCallBack callBack) {
        // The duplicate key is media ID, episode number and definition code together. Downloading
        // the same episode at two definitions therefore makes two rows, while a repeat of the same
        // triple adds nothing. Both remote syncs run on every call. The callback is handed only to
        // syncMediaDownloadAddr, so if anything before that call throws, the callback is never
        // passed on from here.
        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);

            if (!downloadDao.exist(task.getMediaID(), task.getEpisodeNum(),
                    task.getDefinitionCode())) {
                FSDbDownloadEntity e = new FSDbDownloadEntity(task);
                downloadDao.insert(e);
            }

            // Runs before the address sync and regardless of whether a row was inserted.
            FSRemote.syncMediaDownloadDetail(task);

            FSRemote.syncMediaDownloadAddr(task, callBack);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Overload chosen by an int argument. It stores the download state for one record ID.
     */
    @Override
    public void updateMediaDownload(int recordID, int downloadState) {
        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);

            downloadDao.update(recordID, downloadState);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Overload chosen by a String argument. It stores the download path for one record ID.
     */
    @Override
    public void updateMediaDownload(int recordID, String downloadPath) {
        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);

            downloadDao.update(recordID, downloadPath);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public List<FSDbDownloadEntity> getMediaDownloads() {
        // All download rows, or null on error.
        List<FSDbDownloadEntity> ret = null;

        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);
            ret = downloadDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public List<FSDbDownloadEntity> getMediaDownloads(String mediaID) {
        // Download rows for one media ID, or null on error.
        List<FSDbDownloadEntity> ret = null;

        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);
            ret = downloadDao.select(mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void delMediaDownloads(int recordID) {
        // Deletes one download row by record ID.
        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);
            downloadDao.delete(recordID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void clearMediaDownloads() {
        // Empties the download table.
        try {
            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);
            downloadDao.clear();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    // =============================
    // Push methods
    // =============================
    @Override
    public boolean addPushRecord(String messageID) {
        // Inserts with no existence check, so callers that need one record per message ID check
        // existPushRecord first. Returns true only when the insert did not throw.
        boolean ret = false;

        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            FSDbPushEntity e = new FSDbPushEntity();
            e.setMessageID(messageID);
            // Stored in milliseconds since the epoch from the system clock.
            e.setPushTM(System.currentTimeMillis());
            pushDao.insert(e);

            ret = true;
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public boolean existPushRecord(String messageID) {
        // Also catches NoSuchMethodError, which is an Error and not an Exception, logging it at
        // error level. Either failure yields false, which reads the same as "no record".
        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            return pushDao.exist(messageID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        } catch (NoSuchMethodError e) {
            FSLogcat.e(TAG, e.getMessage());
        }

        return false;
    }

    @Override
    public void clearPushRecord(long beforeTM) {
        // Passes beforeTM straight to the DAO's clear. The stored push times are in milliseconds,
        // as set in addPushRecord.
        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            pushDao.clear(beforeTM);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public long insertPushRecord(ContentValues values) {
        // Takes the ContentValues, selection and argument style of an Android ContentProvider. It
        // returns the value of the DAO insert, or 0 if it threw.
        long ret = 0;

        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            ret = pushDao.insert(values);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public int deletePushRecord(String selection, String[] selectionArgs) {
        // Returns the DAO's delete result, or 0 on error, so a failure looks the same as zero rows
        // removed.
        int ret = 0;

        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            ret = pushDao.delete(selection, selectionArgs);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public int updatePushRecord(ContentValues values, String selection, String[] selectionArgs) {
        // Returns the DAO's update result, or 0 on error.
        int ret = 0;

        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            ret = pushDao.update(values, selection, selectionArgs);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public Cursor queryPushRecord(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Null on error. A non-null Cursor is handed to the caller, who is responsible for closing
        // it under Android's Cursor contract.
        Cursor cursor = null;

        try {
            FSPushDao pushDao = (FSPushDao) FSDb.getInstance().open(Dao.PUSH);

            cursor = pushDao.query(projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return cursor;
    }

    // =============================
    // App Downloading Entity
    // =============================
    @Override
    public void addAppDownloadRecord(FSDbAppDownloadEntity entity) {
        // The duplicate key is ID plus version. An existing record for the same pair is kept as is
        // and the new entity's other fields are dropped.
        try {
            FSAppDownloadDao appDownloadDao = (FSAppDownloadDao) FSDb.getInstance()
                    .open(Dao.APP_DOWNLOAD);

            if (!appDownloadDao.exist(entity.getId(), entity.getVersion())) {
                appDownloadDao.insert(entity);
            }

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void deleteAppDownloadRecord(String appID, String appVersion) {
        // Removes the record for one ID and version pair.
        try {
            FSAppDownloadDao appDownloadDao = (FSAppDownloadDao) FSDb.getInstance()
                    .open(Dao.APP_DOWNLOAD);

            appDownloadDao.delete(appID, appVersion);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void updateAppDownload(String appID, String appVersion, int downloadState) {
        // Overload chosen by an int argument. It writes the download state for the ID and version
        // pair.
        try {
            FSAppDownloadDao appDownloadDao = (FSAppDownloadDao) FSDb.getInstance()
                    .open(Dao.APP_DOWNLOAD);

            appDownloadDao.updateState(appID, appVersion, downloadState);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void updateAppDownload(String appID, String appVersion, String packageName) {
        // Overload chosen by a String argument. It writes the package name for the ID and version
        // pair.
        try {
            FSAppDownloadDao appDownloadDao = (FSAppDownloadDao) FSDb.getInstance()
                    .open(Dao.APP_DOWNLOAD);

            appDownloadDao.updatePackageName(appID, appVersion, packageName);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void updateAppSize(String appID, String appVersion, int appSize) {
        // Writes the app size for the ID and version pair.
        try {
            FSAppDownloadDao appDownloadDao = (FSAppDownloadDao) FSDb.getInstance()
                    .open(Dao.APP_DOWNLOAD);

            appDownloadDao.updateAppSize(appID, appVersion, appSize);

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public List<FSDbAppDownloadEntity> getAppDownloads() {
        // All app download records, or null on error.
        List<FSDbAppDownloadEntity> ret = null;

        try {
            FSAppDownloadDao appDownloadDao = (FSAppDownloadDao) FSDb.getInstance()
                    .open(Dao.APP_DOWNLOAD);

            ret = appDownloadDao.select();

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    // =============================
    // Cookie methods
    // =============================
    @Override
    public void addCookie(FSDbCookieEntity e) {
        // Works as a replace: whatever delete matches for this entity is removed, then the entity
        // is inserted. If the insert throws after the delete succeeded, the earlier cookie is gone
        // and nothing replaces it.
        try {
            FSCookieDao cookieDao = (FSCookieDao) FSDb.getInstance().open(Dao.COOKIE);

            cookieDao.delete(e);
            cookieDao.insert(e);
        } catch (Exception e1) {
            FSLogcat.d(TAG, e1.getMessage());
        }
    }

    @Override
    public List<FSDbCookieEntity> getCookies() {
        // All stored cookies, or null on error.
        List<FSDbCookieEntity> ret = null;

        try {
            FSCookieDao cookieDao = (FSCookieDao) FSDb.getInstance().open(Dao.COOKIE);

            ret = cookieDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void clearCookies(long beforeTM) {
        // Passes the cut-off time to the DAO's clear, which decides which cookies count as older.
        try {
            FSCookieDao cookieDao = (FSCookieDao) FSDb.getInstance().open(Dao.COOKIE);

            cookieDao.clear(beforeTM);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    //==============================
    // Local Videos
    //==============================
    @Override
    public List<FSDbLocalVideoEntity> getAllLocalVideos() {
        // All local video rows, or null on error.
        List<FSDbLocalVideoEntity> ret= null;

        try {
            FSLocalVideoDao localVideoDao = (FSLocalVideoDao) FSDb.getInstance().open(Dao.LOCAL_VIDEO);
            ret= localVideoDao.getAllLocalVideos();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return ret;
    }

    @Override
    public void addLocalVideos(List<FSDbLocalVideoEntity> entityList) {
        // Inserts the whole list in one DAO call.
        try{
            FSLocalVideoDao localVideoDao = (FSLocalVideoDao) FSDb.getInstance().open(Dao.LOCAL_VIDEO);
            localVideoDao.insert(entityList);
        }catch (Exception e){
           FSLogcat.d(TAG,e.getMessage());
        }
    }

    @Override
    public void deleteLocalVideos(List<FSDbLocalVideoEntity> entityList) {
        // Hands the list to the DAO's deleteVideoFiles.
        try{
            FSLocalVideoDao localVideoDao = (FSLocalVideoDao) FSDb.getInstance().open(Dao.LOCAL_VIDEO);
            localVideoDao.deleteVideoFiles(entityList);
        }catch (Exception e){
            FSLogcat.d(TAG,e.getMessage());
        }
    }

    @Override
    public void deleteAllVideos() {
        // Removes all local video rows through the DAO.
        try{
            FSLocalVideoDao localVideoDao = (FSLocalVideoDao) FSDb.getInstance().open(Dao.LOCAL_VIDEO);
            localVideoDao.deleteAllLocalVideos();
        }catch (Exception e){
            FSLogcat.d(TAG,e.getMessage());
        }
    }

    // =============================
    // Live order methods
    // =============================
    @Override
    public void addLiveOrder(FSDbLiveOrderEntity entity) {
        // The duplicate key is the EPG ID, so a second order for the same programme entry is
        // ignored.
        try {
            FSLiveOrderDao orderDao = (FSLiveOrderDao) FSDb.getInstance().open(Dao.LIVE_ORDER);
            if (!orderDao.exist(entity.getEpgId())) {
                orderDao.insert(entity);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public List<FSDbLiveOrderEntity> getAllLiveOrder() {
        // All live orders, or null on error.
        List<FSDbLiveOrderEntity> ret = null;

        try {
            FSLiveOrderDao orderDao = (FSLiveOrderDao) FSDb.getInstance().open(Dao.LIVE_ORDER);
            ret = orderDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public List<FSDbLiveOrderEntity> getAllLiveOrder(long nowTime) {
        // Overload that passes the given time to the DAO's select(long) to filter orders. It
        // returns null on error.
        List<FSDbLiveOrderEntity> ret = null;
        try {
            FSLiveOrderDao orderDao = (FSLiveOrderDao) FSDb.getInstance().open(Dao.LIVE_ORDER);
            ret = orderDao.select(nowTime);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    public void delAllLiveOrder() {
        // Removes every live order.
        try {
            FSLiveOrderDao orderDao = (FSLiveOrderDao) FSDb.getInstance().open(Dao.LIVE_ORDER);
            orderDao.deleteAll();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void delLiveOrder(FSDbLiveOrderEntity entity) {
        // Deletes by the entity's record ID, not by its EPG ID.
        try {
            FSLiveOrderDao orderDao = (FSLiveOrderDao) FSDb.getInstance().open(Dao.LIVE_ORDER);
            orderDao.delete(entity.getRecordID());
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    @Override
    public void delLiveOrder(String epdId) {
        // Deletes by EPG ID string, which is the counterpart of the exist check used in
        // addLiveOrder.
        try {
            FSLiveOrderDao orderDao = (FSLiveOrderDao) FSDb.getInstance().open(Dao.LIVE_ORDER);
            orderDao.delete(epdId);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    // =============================
    // Other methods
    // =============================
    @Override
    public void destroy() {
        // Called without a try block, so any exception from FSDb.destroy reaches the caller.
        FSDb.getInstance().destroy();
    }

    /**
     * Submits one delayed remote sync for each favorite that selectUncompleted returns. The first
     * task waits the configured delay and each later one waits step more. For example, delay 10
     * and step 2 with three rows give delays of 10, 12 and 14. Spacing the tasks this way keeps
     * the requests from all starting together at init.
     */
    private void syncFavoriteMediaDetail() {
        try {
            int delay = FSConfig.getInstance()
                    .getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
            int step = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);

            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);

            List<FSDbFavoriteEntity> medias = favoriteDao.selectUncompleted();
            for (final FSDbFavoriteEntity e : medias) {
                // The type and ID are copied into an Object array and read back from obj inside
                // proc, so proc does not use the loop entity itself.
                FSExecutor.getInstance().submit(new FSTask(new Object[]{e.getType(), e.getMediaID()}) {
                    @Override
                    public void proc() {
                        try {
                            String mediaType = (String) ((Object[]) obj)[0];
                            String mediaID = (String) ((Object[]) obj)[1];

                            // Dispatches on the stored type string. A type other than MEDIA or
                            // VIDEO is logged and not synced.
                            if (mediaType.equals(FSDbType.MediaType.MEDIA.getName())) {
                                FSRemote.syncMediaFavoriteDetail(mediaID);
                            } else if (mediaType.equals(FSDbType.MediaType.VIDEO.getName())) {
                                FSRemote.syncVideoFavoriteDetail(mediaID);
                            } else {
                                FSLogcat.e(TAG, "unknown media type: " + mediaType);
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }
                }, delay);

                // Advanced even if a later submit were to throw, because it follows the submit in
                // the loop body.
                delay += step;
            }

        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        } catch (NoSuchMethodError e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Asks the server for updates to favorites that selectNotEndsMedias returns, sending their IDs
     * and the last stored check time in one request. On success, each returned media is written
     * back with flag "1" and its update and isend values, and the response ts becomes the new
     * check time. With no such favorites it sends nothing and just stamps the current time in
     * seconds.
     */
    private void syncFavoriteMediaUpdate() {
        try {
            FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(Dao.FAVORITE);
            List<FSDbFavoriteEntity> medias = favoriteDao.selectNotEndsMedias();
            if (medias.size() > 0) {
                // Joined by hand into a comma-separated list. For example, IDs "12" and "34"
                // become "12,34".
                String mediaIDs = "";
                for (FSDbFavoriteEntity e : medias) {
                    // The first ID goes in without a leading comma, and every later one is
                    // prefixed with ",".
                    if (mediaIDs.equals("")) {
                        mediaIDs += e.getMediaID();
                    } else {
                        mediaIDs += "," + e.getMediaID();
                    }
                }

                // The "ts" parameter is the value saved by the previous successful run, or by the
                // empty-list branch below.
                FSDas.getInstance().get(FSDasReq.PM_MEDIA_UPDATE,
                        FSHttpParams.newParams().put("ids", mediaIDs).put("ts",
                                FSPreference.getInstance().getString(
                                        PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME)),
                        new FSHandler() {
                            @Override
                            public void onSuccess(SResp resp) {
                                // Runs in the handler callback, so it reopens the favorite DAO
                                // rather than capturing the outer local.
                                try {
                                    FSMediaUpdateEntity entity = (FSMediaUpdateEntity) resp
                                            .getEntity();

                                    FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb
                                            .getInstance().open(Dao.FAVORITE);

                                    for (FSBaseEntity.Media m : entity.getMedias()) {
                                        favoriteDao.update(m.getId(), "1", m.getUpdate(), m
                                                .getIsend());
                                    }

                                    // Written only after every media update has succeeded. If one
                                    // throws, the catch skips this line, the old check time stays,
                                    // and the next run asks again from that time.
                                    FSPreference.getInstance().putString(
                                            PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME,
                                            String.valueOf(entity.getTs()));
                                } catch (Exception e) {
                                    FSLogcat.e(TAG, e.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(EResp resp) {
                                // Failure only logs, so the stored check time is unchanged and the
                                // same range is requested next time.
                                FSLogcat.e(TAG, resp.getErrMsg());
                            }
                        });
            } else {
                // Dividing the millisecond clock by 1000 gives whole seconds. For example, 5,999
                // ms becomes 5.
                FSPreference.getInstance().putString(
                        PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME,
                        String.valueOf(System.currentTimeMillis() / 1000L));
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Same staggered scheduling as syncFavoriteMediaDetail, applied to rows that the history DAO's
     * selectUncompleted returns. Each row is wrapped in a VHistory before it is handed to the
     * task.
     */
    private void syncHistoryMediaDetail() {
        try {
            int delay = FSConfig.getInstance()
                    .getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
            int step = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);

            FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(Dao.HISTORY);

            List<FSDbHistoryEntity> medias = historyDao.selectUncompleted();
            for (final FSDbHistoryEntity m : medias) {
                final VHistory v = new VHistory(m);

                FSExecutor.getInstance().submit(new FSTask(v) {
                    @Override
                    public void proc() {
                        try {
                            VHistory v = (VHistory) obj;

                            // Media history syncs with the whole VHistory, including its episode,
                            // while video history sends only the ID.
                            if (v.getMediaType().equals(FSDbType.MediaType.MEDIA.getName())) {
                                FSRemote.syncMediaHistoryDetail(v);
                            } else if (v.getMediaType().equals(FSDbType.MediaType.VIDEO.getName())) {
                                FSRemote.syncVideoHistoryDetail(v.getMediaID());
                            } else {
                                FSLogcat.e(TAG, "unknown media type: " + v.getMediaType());
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }
                }, delay);

                delay += step;
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Same staggered scheduling for download rows that selectUncompleted returns. Each row is
     * wrapped in a DTask, and every task makes the single media download detail call whatever the
     * row's type.
     */
    private void syncDownloadMediaDetail() {
        try {
            int delay = FSConfig.getInstance()
                    .getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
            int step = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);

            FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(Dao.DOWNLOAD);

            List<FSDbDownloadEntity> medias = downloadDao.selectUncompleted();
            for (final FSDbDownloadEntity m : medias) {
                final DTask d = new DTask(m);

                FSExecutor.getInstance().submit(new FSTask(d) {
                    @Override
                    public void proc() {
                        try {
                            DTask d = (DTask) obj;
                            FSRemote.syncMediaDownloadDetail(d);
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }
                }, delay);

                delay += step;
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Upserts by channel code: it updates when a row with that code exists and inserts otherwise.
     * A null channel is ignored, but the DAO is still opened first.
     */
    @Override
    public void saveChannel(FSDbChannelEntity channel) {
        try {
            FSChannelDao channelDao = (FSChannelDao) FSDb.getInstance().open(Dao.CHANNEL);
            if (channel != null) {
                if (channelDao.exist(channel.getChannel_code())) {
                    channelDao.update(channel);
                } else {
                    channelDao.insert(channel);
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveChannel", e);
        }
    }

    @Override
    public void deleteChannel(FSDbChannelEntity channel) {
        // Deletes by channel code. A null channel does nothing.
        try {
            FSChannelDao channelDao = (FSChannelDao) FSDb.getInstance().open(Dao.CHANNEL);
            if (channel != null) {
                channelDao.delete(channel.getChannel_code());
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "deleteChannel", e);
        }
    }

    @Override
    public boolean existChannel(FSDbChannelEntity channel) {
        // False for a null channel, for a missing code, and on error.
        try {
            FSChannelDao channelDao = (FSChannelDao) FSDb.getInstance().open(Dao.CHANNEL);
            if (channel != null) {
                return channelDao.exist(channel.getChannel_code());
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "existChannel", e);
        }
        return false;
    }

    @Override
    public void saveChannels(List<FSDbChannelEntity> channels) {
        // Delegates to saveChannel, which catches its own exceptions, so one failing channel does
        // not stop the rest. The DAO is opened again for each channel. A null or empty list does
        // nothing.
        try {
            if (channels != null && !channels.isEmpty()) {
                for (FSDbChannelEntity channel : channels) {
                    saveChannel(channel);
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveChannels", e);
        }
    }

    @Override
    public boolean isDbChannelsEmpty() {
        // Defaults to true, so a database error reports the channel table as empty.
        // isDbSubscriptionEmpty does the opposite and defaults to false.
        boolean ret = true;

        try {
            FSChannelDao channelDao = (FSChannelDao) FSDb.getInstance().open(Dao.CHANNEL);

            ret = channelDao.isDbChannelsEmpty();
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveChannels", e);
        }

        return ret;
    }

    @Override
    public List<FSDbChannelEntity> getDbChannels(Boolean isCommon) {
        // The boxed Boolean is passed to the DAO unchanged, including null. The result is null on
        // error.
        List<FSDbChannelEntity> channels = null;

        try {
            FSChannelDao channelDao = (FSChannelDao) FSDb.getInstance().open(Dao.CHANNEL);
            channels = channelDao.select(isCommon);
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveChannels", e);
        }

        return channels;
    }

    @Override
    public void deleteAllChannels() {
        // The null check guards the cast result. It does nothing for a failed open, which throws
        // into the catch instead.
        try {
            FSChannelDao channelDao = (FSChannelDao) FSDb.getInstance().open(Dao.CHANNEL);
            if (channelDao != null) {
                channelDao.deleteAll();
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "deleteAllChannels", e);
        }
    }

    /**
     * The subscription methods catch Throwable, so Errors are also logged at debug level and
     * swallowed.
     */
    @Override
    public void addSubscription(FSBaseEntity.Site site) {
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                dao.insert(site);
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "addSubscription", e);
        }
    }

    @Override
    public void updateSubscription(String id, String upinfo, String uptime) {
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                dao.update(id, upinfo, uptime);
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "updateSubscription", e);
        }
    }

    @Override
    public void updateSubscriptionNum(String id, String subscriptionNum) {
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                dao.update(id, subscriptionNum);
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "updateSubscriptionNum", e);
        }
    }

    @Override
    public List<FSBaseEntity.Site> selectAllSubscriptions() {
        // Null when the DAO is null or anything is thrown. Otherwise it returns the DAO's
        // selectAll result.
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                return dao.selectAll();
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "selectAllSubscriptions", e);
        }
        return null;
    }

    @Override
    public void deleteSubscription(String id) {
        // Removes one subscription by ID.
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                dao.delete(id);
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "deleteSubscription", e);
        }
    }

    @Override
    public void deleteAllSubscriptions() {
        // Removes every subscription.
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                dao.deleteAll();
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "deleteAllSubscriptions", e);
        }
    }

    @Override
    public boolean existSubscription(String id) {
        // False when the DAO is null, the ID is absent, or anything is thrown.
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                return dao.exist(id);
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "existSubscription", e);
        }
        return false;
    }

    @Override
    public boolean isDbSubscriptionEmpty() {
        // Returns false on failure, so an error reads as "not empty". This is the opposite default
        // from isDbChannelsEmpty.
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                return dao.isEmpty();
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "isDbSubscriptionEmpty", e);
        }
        return false;
    }

    @Override
    public List<FSBaseEntity.Site> select(int from, int end) {
        // The from and end bounds go to the DAO unchanged, with no checks here. The result is null
        // on failure.
        try {
            FSSubscriptionDAO dao = (FSSubscriptionDAO) FSDb.getInstance().open(Dao.SUBSCRIPTION);
            if (dao != null) {
                return dao.select(from, end);
            }
        } catch (Throwable e) {
            FSLogcat.d(TAG, "select", e);
        }
        return null;
    }

    @Override
    public void saveSubStance(FSKKDbSubStanceEntity entity) {
        // Upserts by subtitle ID: it updates when a row exists and inserts otherwise. A null
        // entity is ignored.
        try {
            FSKKSubStanceDao dao = (FSKKSubStanceDao) FSDb.getInstance().open(Dao.KK_SUBSTANCE);

            if (entity != null) {
                if (dao.exist(entity.getSubtitle_id())) {
                    dao.update(entity);
                } else {
                    dao.insert(entity);
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveSubStance", e);
        }
    }

    @Override
    public FSKKDbSubStanceEntity getDbSubStance(String subtitle_id) {
        // The stored entity for the subtitle ID, or null on error. The DAO's select decides what a
        // missing ID returns.
        FSKKDbSubStanceEntity entity = null;

        try {
            FSKKSubStanceDao dao = (FSKKSubStanceDao) FSDb.getInstance().open(Dao.KK_SUBSTANCE);
            entity = dao.select(subtitle_id);
        } catch (Exception e) {
            FSLogcat.d(TAG, "getDbSubStance", e);
        }

        return entity;
    }

    @Override
    public void saveKKTag(Tag tag) {
        // Inserts with no existence check. Callers can test existKKTag first to avoid a repeat
        // insert.
        try {
            FSKKTagDao tagDao = (FSKKTagDao) FSDb.getInstance().open(Dao.KK_TAG);

            if (tag != null) {
                tagDao.insert(tag);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveKKTag", e);
        }
    }

    @Override
    public boolean existKKTag(String tag_id) {
        // False when absent or on error.
        boolean ret = false;

        try {
            FSKKTagDao tagDao = (FSKKTagDao) FSDb.getInstance().open(Dao.KK_TAG);

            ret = tagDao.exist(tag_id);
        } catch (Exception e) {
            FSLogcat.d(TAG, "existKKTag", e);
        }

        return ret;
    }

    @Override
    public void deleteKKTag(String tagId) {
        // Deletes by tag ID without checking existence first. Its failure log reuses the
        // existKKTag label.
        try {
            FSKKTagDao tagDao = (FSKKTagDao) FSDb.getInstance().open(Dao.KK_TAG);
            tagDao.delete(tagId);
        } catch (Exception e) {
            FSLogcat.d(TAG, "existKKTag", e);
        }
    }

    @Override
    public List<Tag> getKKTags() {
        // All tags, or null on error.
        List<Tag> list = null;
        try {
            FSKKTagDao tagDao = (FSKKTagDao) FSDb.getInstance().open(Dao.KK_TAG);
            list = tagDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, "getKKTags", e);
        }

        return list;
    }

    @Override
    public void saveKKFavorite(KKVideo video) {
        // Inserts with no existence check. A null video is ignored.
        try {
            FSKKFavoriteDao favoriteDao = (FSKKFavoriteDao) FSDb.getInstance().open(Dao.KK_FAVORITE);

            if (video != null) {
                favoriteDao.insert(video);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveKKDbFavorite", e);
        }
    }

    @Override
    public List<KKVideo> getKKFavorites() {
        // All KK favorites, or null on error.
        List<KKVideo> favorites = null;
        try {
            FSKKFavoriteDao favoriteDao = (FSKKFavoriteDao) FSDb.getInstance().open(Dao.KK_FAVORITE);

            favorites = favoriteDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, "getKKFavorites", e);
        }

        return favorites;
    }

    @Override
    public void deleteKKFavorite(String id) {
        // Calls delete only after exist confirms the ID, so deleting a missing ID does nothing.
        try {
            FSKKFavoriteDao favoriteDao = (FSKKFavoriteDao) FSDb.getInstance().open(Dao.KK_FAVORITE);
            if (favoriteDao.exist(id)) {
                favoriteDao.delete(id);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "deleteKKFavorite", e);
        }
    }

    @Override
    public boolean existKKFavorite(String id) {
        // False when absent or on error.
        boolean exist = false;
        try {
            FSKKFavoriteDao favoriteDao = (FSKKFavoriteDao) FSDb.getInstance().open(Dao.KK_FAVORITE);
            exist = favoriteDao.exist(id);
        } catch (Exception e) {
            FSLogcat.d(TAG, "existKKFavorite", e);
        }

        return exist;
    }

    @Override
    public void saveKKHistory(final KKVideo video) {
        // Upserts by video ID: it inserts when absent and updates the existing row otherwise. A
        // null video is ignored.
        try {
            FSKKHistoryDao historyDao = (FSKKHistoryDao) FSDb.getInstance().open(FSDao.Dao.KK_HISTORY);
            if (video != null) {
                if (!historyDao.exist(video.getId())) {
                    historyDao.insert(video);
                } else {
                    historyDao.update(video);
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "saveKKHistory", e);
        }
    }

    @Override
    public void deleteKKHistory(String id) {
        // Deletes only when the ID exists.
        try {
            FSKKHistoryDao historyDao = (FSKKHistoryDao) FSDb.getInstance().open(FSDao.Dao.KK_HISTORY);
            if (historyDao.exist(id)) {
                historyDao.delete(id);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "deleteKKHistory", e);
        }
    }

    @Override
    public boolean existKKHistory(String sub_id) {
        // False when absent or on error.
        boolean exist = false;
        try {
            FSKKHistoryDao historyDao = (FSKKHistoryDao) FSDb.getInstance().open(FSDao.Dao.KK_HISTORY);
            exist = historyDao.exist(sub_id);
        } catch (Exception e) {
            FSLogcat.d(TAG, "existKKHistory", e);
        }

        return exist;
    }

    @Override
    public List<KKVideo> getKKHistory() {
        // All KK history videos, or null on error.
        List<KKVideo> videos = null;
        try {
            FSKKHistoryDao historyDao = (FSKKHistoryDao) FSDb.getInstance().open(FSDao.Dao.KK_HISTORY);
            videos = historyDao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, "getKKHistory", e);
        }
        return videos;
    }

    @Override
    public long addKKDownlod(FSKKDownloadEntity kkDownload) {
        // Returns the value insert produces, or 0 when the entity is null, a row for its video ID
        // already exists, or anything throws.
        long ret = 0;
        try {
            FSKKDownloadDao kkDownloadDao = (FSKKDownloadDao) FSDb.getInstance().open(Dao.KK_DOWNLOAD);
            if (kkDownload != null) {
                if (!kkDownloadDao.exist(kkDownload.getVideoId())) {
                    ret = kkDownloadDao.insert(kkDownload);
                } else {
                    FSLogcat.d(TAG, "addKKDownlod entity has exist");
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "addKKDownlod", e);
        }
        return ret;
    }

    @Override
    public void updateKKDownlod(FSKKDownloadEntity kkDownload) {
        // Only FSDbException is caught here. Any other exception, such as a failed cast,
        // propagates to the caller, unlike the catch-all methods above.
        try {
            FSKKDownloadDao kkDownloadDao = (FSKKDownloadDao) FSDb.getInstance().open(Dao.KK_DOWNLOAD);
            kkDownloadDao.update(kkDownload);
        } catch (FSDbException e) {
            FSLogcat.d(TAG, "updateKKDownlod", e);
            e.printStackTrace();
        }
    }

    @Override
    public void deleteKKDownlod(long ids) {
        // Deletes by a long key, catching only FSDbException.
        try {
            FSKKDownloadDao kkDownloadDao = (FSKKDownloadDao) FSDb.getInstance().open(Dao.KK_DOWNLOAD);
            kkDownloadDao.delete(ids);
        } catch (FSDbException e) {
            FSLogcat.d(TAG, "deleteKKDownlod", e);
            e.printStackTrace();
        }
    }

    @Override
    public List<FSKKDownloadEntity> getKKDownloads() {
        // Null on FSDbException. Other exceptions propagate. Its failure log reuses the
        // updateKKDownlod label.
        List<FSKKDownloadEntity> videos = null;
        try {
            FSKKDownloadDao kkDownloadDao = (FSKKDownloadDao) FSDb.getInstance().open(Dao.KK_DOWNLOAD);
            videos = kkDownloadDao.select();
        } catch (FSDbException e) {
            FSLogcat.d(TAG, "updateKKDownlod", e);
            e.printStackTrace();
        }

        return videos;
    }

    @Override
    public boolean existFSKKDownloadEntity(String videoId) {
        // False when absent or on FSDbException. Other exceptions propagate to the caller.
        boolean exist = false;

        try {
            FSKKDownloadDao kkDownloadDao = (FSKKDownloadDao) FSDb.getInstance().open(Dao.KK_DOWNLOAD);
            exist = kkDownloadDao.exist(videoId);
        } catch (FSDbException e) {
            FSLogcat.d(TAG, "existFSKKDownloadEntity", e);
            e.printStackTrace();
        }

        return exist;
    }
}
