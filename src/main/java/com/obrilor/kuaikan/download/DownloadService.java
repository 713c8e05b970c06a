/*
 * Runs video downloads in the background, keyed by each entity's database id. DownloadManager
 * sends every command as a started-service intent, and onStartCommand hands it to add, pause,
 * resume, delete or poll. At most maxDownloadTaskSize tasks sit in mDownloadingTasks, and the rest
 * wait in a FIFO queue. Each task reports through mHandler, which saves the status and tells
 * DownloadManager's observers. When a task ends by pause, error or finish, the handler frees its
 * slot and starts the next waiting entity.
 */
package com.obrilor.kuaikan.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.local.FSLocal;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadService extends Service {
    public static final String TAG = "DownloadService";

    private DownloadManager mDownloadManager;
    private FSLocal mDownloadDao;
    /**
     * Task pool
     */
    private LongSparseArray<DownloadTask> mDownloadingTasks;
    /**
     * Waitting for downloading queue
     */
    private Queue<FSKKDownloadEntity> mWaittingDownloadEntitys;

    /**
     * max concurrent download task count
     */
    private int maxDownloadTaskSize;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service, the main thread; task threads post here so status handling happens there rather
     * than on the download threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tasks always put their entity in obj; a message without one is dropped.
            if (msg.obj == null) {
                return;
            } else {
                FSKKDownloadEntity entity = (FSKKDownloadEntity) msg.obj;
                switch (entity.getStatus()) {
                case DownloadConstants.PAUSED:
                    mDownloadManager.notifyPause(entity);
                    // Removing the task before polling frees its slot, so canDownload inside
                    // pollDownloadEntity can let the next waiting entity start.
                    mDownloadingTasks.remove(entity.getId());
                    mDownloadDao.updateKKDownlod(entity);
                    pollDownloadEntity();
                    break;
                case DownloadConstants.ERROR:
                    entity.setStatus(DownloadConstants.ERROR);
                    mDownloadManager.notifyError(entity);
                    mDownloadDao.updateKKDownlod(entity);
                    mDownloadingTasks.remove(entity.getId());
                    pollDownloadEntity();
                    break;
                // Progress only updates observers here; the task itself writes the database when
                // the percent rises.
                case DownloadConstants.DOWNLOADING:
                    mDownloadManager.notifyProgress(entity);
                    break;
                case DownloadConstants.FINISH:
                    entity.setStatus(DownloadConstants.FINISH);
                    // The finished status is saved before observers hear of it, and a last
                    // progress event carries the final size and percent.
                    mDownloadDao.updateKKDownlod(entity);
                    mDownloadManager.notifyProgress(entity);
                    mDownloadManager.notifyFinish(entity);
                    mDownloadingTasks.remove(entity.getId());
                    pollDownloadEntity();
                    break;
                // WAITING, DELETED and unknown codes are only logged.
                default:
                    Log.e(TAG, "handleMessage wrong download status:" + entity.getStatus());
                    break;
                }

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDownloadParams();
        initNetObserver();
    }

    private void initDownloadParams() {

        mDownloadManager = DownloadManager.getInstance();
        mDownloadDao = FSLocal.getInstance();
        mDownloadingTasks = new LongSparseArray<DownloadTask>();
        mWaittingDownloadEntitys = new LinkedList<FSKKDownloadEntity>();
        // A preference value of -1 falls back to MAX_DOWNLOAD_THREAD_SIZE, which is 1.
        maxDownloadTaskSize = FSPreference.getInstance().getInt(FSPreference.PrefID.KK_PREF_DOWNLOAD_MAX_SIZE);
        if (maxDownloadTaskSize == -1) {
            maxDownloadTaskSize = DownloadConstants.MAX_DOWNLOAD_THREAD_SIZE;
        }
        // Put the jobs that were still waiting last time back into the
        // waiting queue.
        List<FSKKDownloadEntity> list = mDownloadDao.getKKDownloads();
        if (list != null) {
            // Walking the list backwards queues the last stored waiting entity first, so queue
            // order is the reverse of the database list order.
            for (int i = list.size() - 1; i >= 0; i--) {
                FSKKDownloadEntity e = list.get(i);
                if (DownloadConstants.WAITING == (e.getStatus())) {
                    mWaittingDownloadEntitys.offer(e);
                }
            }

        }
    }

    private void initNetObserver() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getExtras() != null) {
            // The action travels as its enum name and valueOf rebuilds it; the entity is read back
            // from a Serializable extra.
            DownloadAction action = DownloadAction.valueOf(intent.getStringExtra(DownloadConstants.KEY_DOWNLOAD_ACTION));
            FSKKDownloadEntity entity = (FSKKDownloadEntity) intent.getSerializableExtra(DownloadConstants.KEY_DOWNLOAD_ENTITY);

            switch (action) {
            case ADD:
                addDownload(entity);
                break;
            case PAUSE:
                pauseDownload(entity);
                break;
            case RESUME:
                resumeDownload(entity);
                break;
            case DELETE:
                deleteDownload(entity);
                break;
            case POLL_BY_SYSTEM:
                pollDownloadEntity();
                break;
            default:
                break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Check if we could start a new download task. It's allowed only while
     * the number of downloading tasks stays within maxDownloadTaskSize.
     * 
     * @return
     */
    private synchronized boolean canDownload(FSKKDownloadEntity entity) {
        // Downloading tasks number
        int size = mDownloadingTasks.size();
        // Example: with the default limit of 1 and one task running, 1 + 1 > 1, so the entity must
        // wait; with none running, 0 + 1 is allowed. The entity argument is not consulted.
        if ((size + 1) > maxDownloadTaskSize) {
            return false;
        }
        return true;
    }

    /**
     * Start to download a specific entity
     * 
     * @param entity
     */
    private DownloadTask download(FSKKDownloadEntity entity) {
        entity.setStatus(DownloadConstants.DOWNLOADING);

        // A task already pooled under this id is returned as is and not restarted; otherwise a new
        // thread begins at once. Callers put the returned task into mDownloadingTasks themselves.
        DownloadTask task = mDownloadingTasks.get(entity.getId());
        if (task == null) {
            task = DownloadTask.getNewTask(this, entity, mHandler);
            task.start();
        }
        return task;
    }

    /**
     * Add a new download task, start downloading if possible.
     * 
     * @param entity
     */
    private void addDownload(FSKKDownloadEntity entity) {
        entity.setStatus(DownloadConstants.DOWNLOADING);

        // The database id becomes the key for mDownloadingTasks and the handler's removals; 0
        // means the row was not added, and then nothing else happens and observers are not told.
        long id = mDownloadDao.addKKDownlod(entity);
        if (id != 0) {
            entity.setId(id);
            if (canDownload(entity)) {
                DownloadTask task = download(entity);
                mDownloadingTasks.put(entity.getId(), task);
                mDownloadManager.notifyAdd(entity);
            } else {
                // With no free slot the entity is saved as WAITING, and observers get onAdd and
                // then onWaiting; the contains check, which relies on the entity's equals, keeps a
                // duplicate out of the queue.
                entity.setStatus(DownloadConstants.WAITING);
                if (!mWaittingDownloadEntitys.contains(entity))
                    mWaittingDownloadEntitys.offer(entity);
                mDownloadDao.updateKKDownlod(entity);
                mDownloadManager.notifyAdd(entity);
                mDownloadManager.notifyWait(entity);
            }
        }
    }

    /**
     * @param entity
     */
    private void pauseDownload(FSKKDownloadEntity entity) {
        // Only a running, unfinished task is paused; its thread later reports PAUSED through
        // mHandler, which frees the slot. A waiting entity is not touched here and stays queued.
        DownloadTask task = mDownloadingTasks.get(entity.getId());
        if (task != null && !task.isCompleted()) {
            task.pause();
        }

    }

    /**
     * @param entity
     */
    private void deleteDownload(FSKKDownloadEntity entity) {
        DownloadTask task = mDownloadingTasks.get(entity.getId());

        // A running task is stopped and removed, and its slot is given to the next waiting entity
        // before the file and row are removed.
        if (task != null && !task.isCompleted()) {
            task.pause();
            mDownloadingTasks.remove(entity.getId());
            pollDownloadEntity();
        }

        // The entity may also be waiting in the queue; removal there relies on equals.
        mWaittingDownloadEntitys.remove(entity);

        // The partial or complete file at the save path is removed along with the database row.
        File file = new File(entity.getSavePath());
        file.delete();
        mDownloadDao.deleteKKDownlod(entity.getId());
        mDownloadManager.notifyDelete(entity);

    }

    /**
     * @param entity
     */
    private void resumeDownload(FSKKDownloadEntity entity) {
        // try to start new download task if there's any vacancy.
        if (canDownload(entity)) {
            // Same start path as addDownload, but observers get resumeByUser, which also sets the
            // entity's status to DOWNLOADING.
            DownloadTask task = download(entity);
            mDownloadingTasks.put(entity.getId(), task);
            mDownloadManager.notifyResumeByUser(entity);
        } else {
            // With no free slot the entity goes to the back of the queue as WAITING and is saved,
            // so initDownloadParams requeues it when the service is next created.
            entity.setStatus(DownloadConstants.WAITING);
            if (!mWaittingDownloadEntitys.contains(entity))
                mWaittingDownloadEntitys.offer(entity);
            mDownloadDao.updateKKDownlod(entity);
            mDownloadManager.notifyWait(entity);
        }
    }

    private void pollDownloadEntity() {
        // Takes the head of the queue through resumeDownload; if no slot is free it goes back to
        // the tail, so one call starts at most one entity.
        if (mWaittingDownloadEntitys.size() > 0) {
            FSKKDownloadEntity e;
            e = mWaittingDownloadEntitys.poll();
            resumeDownload(e);
        }
    }

}
