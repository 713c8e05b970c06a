package com.obrilor.kuaikan.appdld;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * One APK download task. Its state is the entity's state (1 waiting, 2 downloading, 3/4/6 stopped with
 * 4 = not on Wi-Fi and 6 = failed, 5 downloaded, 9 installed); changes go through AppDld.setTaskState.
 */
public class AppTaskEntity {

    private static final String TAG = "AppTaskEntity";

    /** Bytes received by the current download run. */
    public long mAppDownloadFlux;

    private Context mContext;
    private FSDbAppDownloadEntity mAppInfo;
    private RequestHandle mRequestHandle;
    private volatile boolean mStopped;

    public AppTaskEntity(Context context, FSDbAppDownloadEntity appInfo) {
        mContext = context;
        mAppInfo = appInfo;
    }

    public FSDbAppDownloadEntity getAppInfo() {
        return mAppInfo;
    }

    // A task stored as downloaded whose APK is gone downloads again.
    public void init() {
        if (mAppInfo.getState() == 5 && (mAppInfo.getPath() == null || !new File(mAppInfo.getPath()).exists())) {
            mAppInfo.setState(1);
        }
    }

    // Timer check: a running task refreshes its observers; a downloaded APK that got installed becomes
    // installed, and an installed app that was removed becomes downloaded again.
    public void check() {
        int state = mAppInfo.getState();
        if (state == 2) {
            AppDld.getInstance().notifyObserver(AppConstants.DOWANLOAD_INFO_CHANGE_MSG);
        } else if (state == 5 || state == 9) {
            boolean installed = mAppInfo.getPackageName() != null
                    && AppDownloadUtil.isAppInstalled(mContext, mAppInfo.getPackageName(), mAppInfo.getVersion());
            if (installed != (state == 9)) {
                AppDld.getInstance().setTaskState(mAppInfo.getId(), mAppInfo.getVersion(), installed ? 9 : 5);
            }
        }
    }

    public void startDowanload(AsyncHttpClient client) {
        mStopped = false;
        mAppDownloadFlux = 0;
        // The client's HttpClient does not read the JVM proxy settings by itself.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            client.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
        }
        File target = new File(mAppInfo.getPath());
        mRequestHandle = client.get(mContext, mAppInfo.getDownloadURL(), new FileAsyncHttpResponseHandler(target, false, false, true) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                mAppDownloadFlux = bytesWritten;
                if (totalSize > 0 && totalSize != mAppInfo.getSize()) {
                    mAppInfo.setSize((int) totalSize);
                    FSLocal.getInstance().updateAppSize(mAppInfo.getId(), mAppInfo.getVersion(), (int) totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (mStopped) {
                    return;
                }
                FSLogcat.d(TAG, "download done " + mAppInfo.getId());
                mAppInfo.setPackageName(AppDownloadUtil.getPackageName(mContext, file.getPath()));
                AppDld.getInstance().setTaskState(mAppInfo.getId(), mAppInfo.getVersion(), 5);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (mStopped) {
                    return;
                }
                FSLogcat.e(TAG, "download failed " + mAppInfo.getId() + " status " + statusCode, throwable);
                AppDld.getInstance().setTaskState(mAppInfo.getId(), mAppInfo.getVersion(), 6);
            }
        });
    }

    public void stopDownload() {
        mStopped = true;
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }

    public void deleteLocalFile() {
        if (mAppInfo.getPath() != null) {
            new File(mAppInfo.getPath()).delete();
        }
    }
}
