package com.obrilor.kuaikan.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton front end: checks the local store, then forwards each request to DownloadService as an
 * Intent, and fans status events out to observers.
 */
public class DownloadManager {
    /**
     * TAG
     */
    private static final String TAG = "DownloadManager";
    /**
     * Single instance of DownloadManager
     */
    private static DownloadManager mInstance = new DownloadManager();

    /**
     * Context
     */
    private Context mContext;

    /**
     * All Observers that should be notified when some DownloadJob needs to be
     * updated in UI.
     */
    private List<DownloadObserver> mObservers;

    /**
     * Come from <i>FSLocal</i>
     */
    private FSLocal mDownloadDao;

    /**
     * Prevent from contructing from outside
     */
    private DownloadManager() {
    }

    /**
     * DownloadManager singleton
     * 
     * @return
     */
    public static DownloadManager getInstance() {
        return mInstance;
    }

    /**
     * User should always call this method to init DownloadManager.
     * 
     * @param context
     */
    public void init(Context context) {
        // Every other method dereferences these fields, so init must run before any of them.
        mContext = context;
        mObservers = new ArrayList<DownloadObserver>();
        mDownloadDao = FSLocal.getInstance();
        context.startService(new Intent(context, DownloadService.class));
        // Jobs left in the downloading state are handed back to the service as resume requests on
        // every init.
        List<FSKKDownloadEntity> entitys = FSLocal.getInstance().getKKDownloads();
        if (entitys != null) {
            for (FSKKDownloadEntity entity : entitys) {
                if (DownloadConstants.DOWNLOADING == entity.getStatus()) {
                    resume(entity);
                }
            }
        }
    }

    /**
     * The entity is put in as a Serializable extra, so the service gets a copy, not this instance.
     */
    private Intent getIntent(FSKKDownloadEntity entity, DownloadAction action) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadConstants.KEY_DOWNLOAD_ENTITY, entity);
        intent.putExtra(DownloadConstants.KEY_DOWNLOAD_ACTION, action.name());

        return intent;
    }

    /**
     * User could add a new Download Job to DownloadManager with this method.
     * 
     * @param entity
     */
    public void addDownload(FSKKDownloadEntity entity) {
        // Jobs without any URL are refused with a toast, since the task always downloads the first
        // URL.
        if (entity.getDownloadUrls() == null || entity.getDownloadUrls().size() == 0) {
            Toast.makeText(mContext, R.string.null_download_address, Toast.LENGTH_SHORT).show();
            return;
        }

        // Duplicates are detected by video id; an existing id only shows a toast.
        if (!mDownloadDao.existFSKKDownloadEntity(entity.getVideoId())) {
            mContext.startService(getIntent(entity, DownloadAction.ADD));
        } else {
            Toast.makeText(mContext, R.string.file_has_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param video
     */
    public void addDownload(FSKKSubStanceEntity.KKVideo video) {
        // 根据video转成FSKKDownloadEntity
        FSKKDownloadEntity entity = new FSKKDownloadEntity();
        entity.setVideoId(video.getId());
        entity.setName(video.getName());
        entity.setDownloadUrls(video.getPlayUrl().getUrls());
        entity.setDuration(video.getDuration());
        entity.setTotalSize(video.getSize());
        // The save path is built from the video name, so names containing path segments are
        // checked against the media directory.
        String mediaDir = FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA);
        String savePath = mediaDir + File.separator + entity.getName();
        // Paths that resolve outside the media directory are dropped without any message.
        if (!isInsideDir(mediaDir, savePath)) {
            return;
        }
        entity.setSavePath(savePath);
        // Sets release to its own current value, so it stays at whatever the new entity defaults
        // to.
        entity.setRelease(entity.getRelease());
        entity.setStill(video.getStill());

        addDownload(entity);
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as "media2" does not
     * count as inside "media". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean existDownload(FSKKSubStanceEntity.KKVideo video) {
        if (mDownloadDao.existFSKKDownloadEntity(video.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Delete, pause and resume do nothing for video ids that are not in the local store.
     */
    public void delete(FSKKDownloadEntity entity) {
        if (mDownloadDao.existFSKKDownloadEntity(entity.getVideoId())) {
            mContext.startService(getIntent(entity, DownloadAction.DELETE));
        }
    }

    public void pause(FSKKDownloadEntity entity) {
        if (mDownloadDao.existFSKKDownloadEntity(entity.getVideoId())) {
            mContext.startService(getIntent(entity, DownloadAction.PAUSE));
        }
    }

    public void resume(FSKKDownloadEntity entity) {
        if (mDownloadDao.existFSKKDownloadEntity(entity.getVideoId())) {
            mContext.startService(getIntent(entity, DownloadAction.RESUME));
        }
    }

    /**
     * Duplicate observers are ignored, so each one gets a given event only once.
     */
    public void addObserver(DownloadObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(DownloadObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    public void removeAllObsevers() {
        mObservers.clear();
    }

    /**
     * Notify all the observers that some download job has been added.
     * 
     * @param entity
     */
    public void notifyAdd(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onAdd(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has been paused.
     * 
     * @param entity
     */
    public void notifyPause(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onPause(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has been paused by user.
     * 
     * @param entity
     */
    public void notifyPauseByUser(FSKKDownloadEntity entity) {
        // These two notifications also set the entity status before observers see it.
        if (entity != null) {
            entity.setStatus(DownloadConstants.PAUSED);
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.pauseByUser(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has been resumed by user.
     * 
     * @param entity
     */
    public void notifyResumeByUser(FSKKDownloadEntity entity) {
        if (entity != null) {
            entity.setStatus(DownloadConstants.DOWNLOADING);
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.resumeByUser(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has made some progress.
     * 
     * @param entity
     */
    public void notifyProgress(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onProgress(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has gone wrong.
     * 
     * @param entity
     */
    public void notifyError(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onError(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has finished
     * 
     * @param entity
     */
    public void notifyFinish(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onFinish(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job has deleted.
     * 
     * @param entity
     */
    public synchronized void notifyDelete(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onDeleted(entity);
            }
        }
    }

    /**
     * Notify all the observers that some download job is waitting for being
     * downloaded
     * 
     * @param entity
     */
    public void notifyWait(FSKKDownloadEntity entity) {
        if (entity != null) {
            int len = mObservers.size();
            for (int i = 0; i < len; i++) {
                DownloadObserver observer = mObservers.get(i);
                observer.onWaiting(entity);
            }
        }
    }

    /**
     * Reads straight from the store, so it reflects the last persisted state, not in-memory
     * progress.
     */
    public List<FSKKDownloadEntity> getAllDownloadEntitys() {
        List<FSKKDownloadEntity> entitys = FSLocalImpl.getInstance().getKKDownloads();
        return entitys;
    }

    public void finish() {
        //暂不实现
    }

}
