/*
 * Downloads an entity's first URL on a thread of its own, resuming from the saved byte count with
 * an HTTP Range request and writing into the save file by random access. Progress goes into the
 * entity, is saved to the database and is sent to the service's handler whenever the whole percent
 * grows. pause only sets fields that the read loop checks. The finally block in download then
 * sends one final status: PAUSED, ERROR or FINISH.
 */
package com.obrilor.kuaikan.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.local.FSLocal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadTaskImpl extends DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    private Handler mHandler;
    private long mTotalSize;
    private long mCurSize = 0;
    private FSKKDownloadEntity mEntity;
    /**
     * Set by pause, by the already-complete check and when download ends; the read loop stops once
     * it is true.
     */
    private boolean mIsCompleted;
    private HttpURLConnection connection;
    private int mCurPercent;
    private int mStatus;

    public DownloadTaskImpl(Context context,FSKKDownloadEntity entity,Handler handler) {
        mEntity = entity;
        mHandler = handler;
        mTotalSize = entity.getTotalSize();
        mCurSize = entity.getCurSize();
    }

    @Override
    public void run() {
        try {
            mStatus = DownloadConstants.DOWNLOADING;
            // 判断文件是否存在
            File mFile = new File(mEntity.getSavePath());
            // With the file gone, saved progress cannot be used, so the download starts over from
            // byte 0.
            if (!mFile.exists()) {
                mCurSize = 0;
                mEntity.setPercent(0);
                mEntity.setCurSize(mCurSize);
            }
            download();

        } catch (Exception e) {
            // Reached when run's own steps throw, such as a null save path, since download catches
            // its own exceptions.
            Log.e(TAG, e.getMessage());
            mEntity.setStatus(DownloadConstants.ERROR);
            sendMessage();
        }
    }

    private void download() {
        RandomAccessFile thread_file = null;
        InputStream inputStream = null;
        try {
            // 如果文件已经下载完毕
            if (mTotalSize != 0 && mCurSize >= mTotalSize) {
                mIsCompleted = true;
                return;
            }
            // 设置输入输出参数
            String downloadUrl = mEntity.getDownloadUrls().get(0);
            connection = DownloadUtil.getConnection(downloadUrl);
            // Example: with 1,000 bytes saved and a total of 5,000, the request asks for
            // bytes=1000-4999 and writing resumes at file offset 1000.
            connection.addRequestProperty("Range", "bytes=" + mCurSize + "-" + (mTotalSize - 1));
            thread_file = new RandomAccessFile(mEntity.getSavePath(), "rw");
            thread_file.seek(mCurSize);
            // 获取输入流
            inputStream = connection.getInputStream();
            // A server that ignores Range answers 200 with the whole body; a 206 answer keeps the
            // resume position.
            if (mCurSize > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The whole body is being sent, so the file is rewritten from the start.
                mCurSize = 0;
                mEntity.setCurSize(mCurSize);
                thread_file.setLength(0);
                thread_file.seek(0);
            }
            byte[] buffer = new byte[DownloadConstants.SIZE_OF_PIECE];
            int bytesRead = -1;
            // The flag is checked before each read, so a pause takes effect after at most one more
            // buffer is written.
            while (!mIsCompleted && (bytesRead = inputStream.read(buffer)) != -1) {
                thread_file.write(buffer, 0, bytesRead);
                if (!mIsCompleted) {
                    onProgressChanged(bytesRead);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            mStatus = DownloadConstants.ERROR;
        } finally {
            // 无论结果如何都上报状态并释放资源
            mIsCompleted = true;
            // Every ending, including a pause or an exception caught above, sends one final status
            // message before the streams and connection are closed.
            checkDownloadComplete();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (thread_file != null) {
                    thread_file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }

        }
    }

    /**
     * 上报最终的下载状态
     */
    private void checkDownloadComplete() {
        // Any status other than PAUSED or ERROR, normally DOWNLOADING, means the stream ended, so
        // it is reported as FINISH.
        if (mStatus != DownloadConstants.PAUSED && mStatus != DownloadConstants.ERROR) {
            mStatus = DownloadConstants.FINISH;
        }
        mEntity.setStatus(mStatus);
        sendMessage();
    }

    private void sendMessage() {
        // The message carries the entity object itself, so the handler sees the task's latest
        // fields.
        Message msg = mHandler.obtainMessage();
        msg.obj = mEntity;
        mHandler.sendMessage(msg);
    }

    @Override
    public void pause() {
        // PAUSED makes the final report from download say paused rather than finished.
        mStatus = DownloadConstants.PAUSED;
        mIsCompleted = true;
    }

    private synchronized void onProgressChanged(int bytesRead) {
        mEntity.setStatus(DownloadConstants.DOWNLOADING);
        mCurSize += bytesRead;
        mEntity.setCurSize(mCurSize);
        int percent;
        if (mTotalSize != 0) {
            // Example: 5,242,880 of 10,485,760 bytes gives 50. The product is a long, so large
            // files do not overflow an int.
            percent = (int) (mCurSize * 100 / mTotalSize);
        } else {
            percent = 0;
        }
        // Only a rise in the whole percent saves to the database and messages the handler, so at
        // most 100 such updates are sent, and none when the total size is 0. mCurPercent starts at
        // 0 for each task, whatever percent the entity had saved.
        if (percent > mCurPercent) {
            mCurPercent = percent;
            mEntity.setPercent(mCurPercent);
            // 更新数据库
            FSLocal.getInstance().updateKKDownlod(mEntity);
            // After a pause the database still gets the new size, but the handler hears only the
            // final PAUSED report.
            if (mIsCompleted) {
                return;
            }
            sendMessage();
        }
    }

    @Override
    public boolean isCompleted() {
        return mIsCompleted;
    }

    @Override
    public void start() {
        Thread thread = new Thread(this);
        thread.start();
    }
}
