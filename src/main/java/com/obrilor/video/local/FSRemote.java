/*
 * Each static method here sends a GET through the FSDas singleton for one media or video id, and
 * its anonymous FSHandler writes the returned details into the favorite, history or download
 * table, only when a matching row already exists, so none of them inserts rows. Context the
 * handler needs later (a history record, a download task, or a task with its callback) is passed
 * to the FSHandler constructor and read back from its obj field. Request failures and handler
 * exceptions are logged under TAG; only syncMediaDownloadAddr also reports the outcome to a
 * caller-supplied callback.
 */
package com.obrilor.video.local;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
* Fetches remote details and syncs them into the local database
* */
public class FSRemote {
    /**
     * Log tag shared by every error log written from these handlers.
     */
    private static final String TAG = "FSRemote";

    /**
     * Requests PM_MEDIA for the id and overwrites the MEDIA-typed favorite row with the returned
     * details. The row is found by the media id of the converted response, not by the id argument.
     * If no such favorite exists, nothing is written.
     */
    public static void syncMediaFavoriteDetail(String id) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", id), new FSHandler() {
            @Override
            public void onSuccess(SResp resp) {
                try {
                    // The cast assumes a PM_MEDIA response carries an FSMediaEntity; a
                    // ClassCastException here falls into the catch below and is only logged.
                    FSMediaEntity entity = (FSMediaEntity) resp.getEntity();
                    FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
                    FSDbFavoriteEntity dbEntity = new FSDbFavoriteEntity(entity);
                    // The existence check makes this an update-only sync, so a favorite the user
                    // has removed is not recreated by a late response.
                    if (dao.exist(FSDbType.MediaType.MEDIA.getName(), dbEntity.getMediaID())) {
                        dao.update(FSDbType.MediaType.MEDIA.getName(), dbEntity.getMediaID(), dbEntity);
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(EResp resp) {
                FSLogcat.e(TAG, resp.getErrMsg());
            }
        });
    }

    /**
     * Same flow as syncMediaFavoriteDetail, but uses the PV_VIDEO request, FSVideoEntity and the
     * VIDEO media type.
     */
    public static void syncVideoFavoriteDetail(String id) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PV_VIDEO, FSHttpParams.newParams().put("id", id), new FSHandler() {
            @Override
            public void onSuccess(SResp resp) {
                try {
                    FSVideoEntity entity = (FSVideoEntity) resp.getEntity();
                    FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
                    FSDbFavoriteEntity dbEntity = new FSDbFavoriteEntity(entity);
                    if (dao.exist(FSDbType.MediaType.VIDEO.getName(), dbEntity.getMediaID())) {
                        dao.update(FSDbType.MediaType.VIDEO.getName(), dbEntity.getMediaID(), dbEntity);
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(EResp resp) {
                FSLogcat.e(TAG, resp.getErrMsg());
            }
        });
    }

    /**
     * Refreshes the history row of a media item. The history record is handed to the handler so
     * the update can use the record's own media id.
     */
    public static void syncMediaHistoryDetail(FSLocalType.VHistory vh) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", vh.getMediaID()),
                new FSHandler(vh) {
                    @Override
                    public void onSuccess(SResp resp) {
                        try {
                            FSMediaEntity entity = (FSMediaEntity) resp.getEntity();
                            // obj holds the vh passed to the FSHandler constructor above.
                            FSLocalType.VHistory h = (FSLocalType.VHistory) obj;
                            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
                            FSDbHistoryEntity dbEntity = new FSDbHistoryEntity(entity);
                            // Existence is checked with the id from the response, while the update
                            // below uses the id stored in the history record, so both ids must
                            // match for the sync to take effect.
                            if (dao.exist(FSDbType.MediaType.MEDIA.getName(), dbEntity.getMediaID())) {
                                dao.updateMedia(h.getMediaID(), dbEntity);
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(EResp resp) {
                        FSLogcat.e(TAG, resp.getErrMsg());
                    }
                });
    }

    /**
     * Refreshes the history row of a video. The requested id travels to the handler through the
     * FSHandler constructor and is read back as vID.
     */
    public static void syncVideoHistoryDetail(String id) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PV_VIDEO, FSHttpParams.newParams().put("id", id), new FSHandler(id) {
            @Override
            public void onSuccess(SResp resp) {
                try {
                    FSVideoEntity entity = (FSVideoEntity) resp.getEntity();
                    String vID = (String) obj;
                    FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
                    FSDbHistoryEntity dbEntity = new FSDbHistoryEntity(entity);
                    // The check uses the id returned by the server, but updateVideo is keyed by
                    // the requested id vID.
                    if (dao.exist(FSDbType.MediaType.VIDEO.getName(), entity.getId())) {
                        dao.updateVideo(vID, dbEntity);
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(EResp resp) {
                FSLogcat.e(TAG, resp.getErrMsg());
            }
        });
    }

    /**
     * Refreshes a download row with the media's current details. The row is identified by the
     * task's media id, episode number and definition code, all taken from the task rather than the
     * response.
     */
    public static void syncMediaDownloadDetail(FSLocalType.DTask dt) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", dt.getMediaID()),
                new FSHandler(dt) {
                    @Override
                    public void onSuccess(SResp resp) {
                        try {
                            FSMediaEntity entity = (FSMediaEntity) resp.getEntity();
                            FSLocalType.DTask dt = (FSLocalType.DTask) obj;
                            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
                            FSDbDownloadEntity dbEntity = new FSDbDownloadEntity(entity);
                            if (dao.exist(dt.getMediaID(), dt.getEpisodeNum(), dt.getDefinitionCode())) {
                                dao.update(dt.getMediaID(), dt.getEpisodeNum(), dt.getDefinitionCode(), dbEntity);
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(EResp resp) {
                        FSLogcat.e(TAG, resp.getErrMsg());
                    }
                });
    }

    /**
     * Resolves a download address for one episode. On success the chosen mp4 entry is written to
     * the task's row and passed to cb.onSuccess. An empty address list gives cb.onFailed with code
     * 101, and a failed request gives cb.onFailed with the server's code and message.
     */
    public static void syncMediaDownloadAddr(FSLocalType.DTask dt, FSLocalCallback.AddDTaskCallBack cb)
            throws FSDasException {
        // The task and callback are packed into one array, task at index 0 and callback at index
        // 1; both handlers below unpack them in that order.
        FSDas.getInstance().get(FSDasReq.PM_MEDIA_MDOWNLOAD, FSHttpParams.newParams().put("id", dt.getMediaID())
                .put("num", dt.getEpisodeNum()), new FSHandler(new Object[] {dt, cb}) {
            @Override
            public void onSuccess(SResp resp) {
                try {
                    FSLocalType.DTask dt = (FSLocalType.DTask) (((Object[]) obj)[0]);
                    FSLocalCallback.AddDTaskCallBack cb = (FSLocalCallback.AddDTaskCallBack) (((Object[]) obj)[1]);
                    FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
                    FSMediaDownloadEntity entity = (FSMediaDownloadEntity) resp.getEntity();
                    List<FSBaseEntity.Download> list = entity.getMp4();
                    // A missing list and an empty list are treated alike and reported as code 101
                    // before any database write.
                    if (null == list || list.size() == 0) {
                        cb.onFailed(dt, 101, "no download address");
                        return;
                    }
                    // prefer the address matching the task's definition, else take the first one
                    FSBaseEntity.Download d = null;
                    // Example: if the entries have codes A, B and C and the task's code is B,
                    // entry B is chosen. If the task's code is D or null, the loop finds nothing
                    // and entry A is used.
                    if (null != dt.getDefinitionCode()) {
                        for (FSBaseEntity.Download dd : list) {
                            if (dt.getDefinitionCode().equals(dd.getCode())) {
                                d = dd;
                                break;
                            }
                        }
                    }
                    if (null == d) {
                        d = list.get(0);
                    }
                    // The row is located with the task's own definition code even when the
                    // fallback picked an entry with a different code.
                    dao.update1(dt.getMediaID(), dt.getEpisodeNum(), dt.getDefinitionCode(),
                            new FSDbDownloadEntity(d));
                    // The callback runs only after the database write; if update1 throws, the
                    // catch logs the error and cb is never called.
                    cb.onSuccess(dt, d);
                } catch (Exception e) {
                    FSLogcat.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(EResp resp) {
                // The request failed, so the same array is unpacked and the server's error code
                // and message go straight to the caller's callback.
                try {
                    FSLocalType.DTask dt = (FSLocalType.DTask) (((Object[]) obj)[0]);
                    FSLocalCallback.AddDTaskCallBack cb = (FSLocalCallback.AddDTaskCallBack) (((Object[]) obj)[1]);
                    cb.onFailed(dt, resp.getErrCode(), resp.getErrMsg());
                } catch (Exception e) {
                    FSLogcat.e(TAG, e.getMessage());
                }
            }
        });
    }
}
