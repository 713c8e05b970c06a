/*
 * Abstract download job used by DownloadService: getNewTask always builds a DownloadTaskImpl, and
 * the service drives it through start, pause and isCompleted.
 */
package com.obrilor.kuaikan.download;

import android.content.Context;
import android.os.Handler;

import com.obrilor.video.entity.FSKKDownloadEntity;

public abstract class DownloadTask {
    private static final String TAG = "DownloadTask";

    public static DownloadTask getNewTask(Context context, FSKKDownloadEntity entity, Handler handler) {
        return new DownloadTaskImpl(context, entity, handler);
    }

    public DownloadTask() {
    }

    /**
     * The arguments are ignored here; the subclass keeps what it needs.
     */
    public DownloadTask(Context context, FSKKDownloadEntity entity, Handler handler) {
    }

    public abstract void pause();

    public abstract boolean isCompleted();

    public abstract void start();

}
