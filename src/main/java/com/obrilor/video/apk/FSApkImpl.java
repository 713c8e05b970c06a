/*
 * Downloads APK files through the system DownloadManager and starts installation once a file is on
 * disk. init stores the application context and the default directory, gets the DownloadManager
 * and registers a completion receiver, and destroy unregisters that receiver. download names each
 * file by the SHA-1 of its URL. If the ".apk" file already exists, it installs it at once. If a
 * tracked request for the same URL has not failed, it does nothing. Otherwise it enqueues a new
 * request. The receiver appends ".apk" to finished files inside the default directory and installs
 * them, so a later call for the same URL installs directly.
 */
package com.obrilor.video.apk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSFile;
import com.obrilor.video.util.FSSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FSApkImpl extends FSApk {

	private static final String TAG = "FSApkImpl";
	
	private DownloadManager downloadManager = null;
	/**
	 * Maps the URL digest to its DownloadManager id. Entries are only added or overwritten, never
	 * removed.
	 */
	private Map<String, Long> downloadTasks = new HashMap<String, Long>();
	
	private Context contextApp;
	private String defaultDir;
	
	private DownloadCompletedReceiver receiver;
	
	@Override
	public void init(Context context, String defaultDir) {
		try {
			contextApp = context.getApplicationContext();
			this.defaultDir = defaultDir;
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// 注册接收下载完成的广播通知
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
			
			// The receiver gets the default directory. Downloads sent to any other localDir are
			// therefore neither renamed nor installed by it.
			receiver = new DownloadCompletedReceiver(downloadManager, this.defaultDir);
			
			// Registered on the application context, and destroy unregisters it through the same
			// contextApp.
			contextApp.registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@Override
	public void download(String remoteApk, String title, boolean allowedMeteredNetwork) {
		download(remoteApk, title, defaultDir, allowedMeteredNetwork);
	}

	@Override
	public void download(String remoteApk, String title, String localDir, boolean allowedMeteredNetwork) {
		try {
			String localApkPrefix = FSDigest.sha1(remoteApk);
			
			// Example: localDir "/d" gives "/d/<digest>". The download is written there without an
			// extension, and ".apk" is added only after completion.
			String strLocal = localDir + "/" + localApkPrefix;
			
			File file = new File(strLocal + ".apk");
			if (file.exists()) {
				// 直接安装
				FSSystem.install(FSApp.getInstance().getContext(), file.getAbsolutePath());
			} else {
				// A pending, running, paused or successful request stops a duplicate here. A
				// failed request, a missing row or a query exception falls through and enqueues
				// again.
				if (downloadTasks.containsKey(localApkPrefix)) {
					try {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadTasks.get(localApkPrefix).longValue());
						Cursor c = downloadManager.query(query);
						// 如果下载任务存在，不在重复下载
						if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
							return;
						}
					} catch (Exception e) {}
				}
				
				DownloadManager.Request req = new DownloadManager.Request(Uri.parse(remoteApk));
				// This destination has no ".apk" suffix, so the exists check above only succeeds
				// after the receiver has renamed the file.
				req.setDestinationUri(Uri.fromFile(new File(strLocal)));
				req.setDescription(strLocal);
				
				req.setVisibleInDownloadsUi(true);
				if (title != null) {
					req.setTitle("正在下载" + title);
				} else {
					req.setTitle("正在下载");
				}
				
				// When metered networks are not allowed, the request is limited to Wi-Fi.
				// Otherwise the manager's default network types apply.
				if (!allowedMeteredNetwork) {
					req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
				}
				
				long id = downloadManager.enqueue(req);
				// A new id replaces any older one stored for the same URL.
				downloadTasks.put(FSDigest.sha1(remoteApk), id);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}
	
	@Override
	public void destroy() {
		try {
			// Any failure is ignored, for example when destroy runs after init failed.
			contextApp.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	private static class DownloadCompletedReceiver extends BroadcastReceiver {

		private static final String TAG = "DownloadCompletedReceiver";
		
		private DownloadManager downloadManager = null;
		private String downloadDir = null;
		
		public DownloadCompletedReceiver(DownloadManager downloadManager, String downloadDir) {
			this.downloadManager = downloadManager;
			this.downloadDir = downloadDir;
		}
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
			try {
				// Notification clicks are also delivered here, but only completion broadcasts are
				// handled.
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
					long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// -1 is the default returned when the intent carries no download id.
					if (downloadID == -1) {
						FSLogcat.e(TAG, "error download completed broadcast received.");
					} else {
						DownloadManager.Query query = new DownloadManager.Query();
						Cursor cursor = downloadManager.query(query.setFilterById(downloadID));
						if (cursor.moveToFirst()) {
							// 获取下载最终存储路径
							String downloadPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							Uri uri = Uri.parse(downloadPath);
							String path = uri.getPath();
							// Example: "/d/abc" under downloadDir "/d" is renamed to "/d/abc.apk"
							// and installed from that new path.
							if (path.startsWith(downloadDir)) {
								String destPath = path + ".apk";
								FSFile.forceRename(uri.getPath(), destPath);
								FSSystem.install(ctx, destPath);
							}
							FSLogcat.d(TAG, uri.getPath());
						} else {
							FSLogcat.e(TAG, "error download id: " + downloadID + ", no file found!");
						}
					}
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	}
}
