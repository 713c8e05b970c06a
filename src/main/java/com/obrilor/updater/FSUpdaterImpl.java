/*
 * Checks a server for a newer app build, downloads its APK through Android's DownloadManager and
 * opens the package installer once the file's MD5 matches the expected one. init must run first,
 * because it fills the FSUpdaterContext that check, download, install, the response handler and
 * the completion receiver all read and write. check sends a request whose answer reaches
 * UpdateDasHandler, which reports the offered entity and, if that version has already finished
 * downloading, its APK path. download enqueues the file and records its id, version, path and MD5.
 * UpdateBroadcastReceiver reports completion only for that id and only when the digest matches.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSSystem;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class FSUpdaterImpl extends FSUpdater{
	/**
	 * Each constant is the object_id that check sends for one client type; for any other client
	 * type, check returns without sending a request.
	 */
	public final static int APHONE_ID = 7;
	public final static int APAD_ID = 5; 
	public final static int KUAIKAN_ID = 31; 
    private FSUpdaterContext mModuleContext = new FSUpdaterContext();
    private UpdateDasHandler mDasHandler;
    private BroadcastReceiver mReceiver;

	@Override
	public void init(Context context, String savePath
			, FSUpdaterCallback.CheckUpdateCallback checkCallback, FSUpdaterCallback.DownloadCallback downloadCallback) {
		mModuleContext.setSavePath(savePath);
		mModuleContext.setContext(context);	
		mModuleContext.setCheckCallback(checkCallback);
		mModuleContext.setDownloadCallback(downloadCallback);
		// The receiver registered here stays active until destroy unregisters it.
		mModuleContext.setDownloadManager((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		mReceiver = new UpdateBroadcastReceiver(mModuleContext);
		IntentFilter filter = new IntentFilter(
		     DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(mReceiver, filter);
		mDasHandler = new UpdateDasHandler(mModuleContext);
		// Restores the previous download record so download and onSuccess can recognize a version
		// that is already downloaded or still downloading.
		mModuleContext.loadLastDownloadInfo();
	}

	@Override
	public void destroy() {
		// The null check makes a second destroy call do nothing.
		if(mReceiver != null){
			mModuleContext.getContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
   	
	}

	@Override
	public void check(String version, String clientType, String id, String osVersion) {
		// Allows only one check at a time; the flag is cleared by UpdateDasHandler on success or
		// failure, or by the catch below.
		if(mModuleContext.isChecking()) return;
		int object_id = 0;
		// Client types are matched without regard to case.
		if(clientType.equalsIgnoreCase(FSAppType.APHONE.getName())){
			object_id = APHONE_ID;
		}else if(clientType.equalsIgnoreCase(FSAppType.APAD.getName())){
			object_id = APAD_ID;
		}else if(clientType.equalsIgnoreCase(FSAppType.KUAIKAN.getName())){
			object_id = KUAIKAN_ID;
		}else{
			return;
		}
		// The flag is set before sending, so a call made while the response is pending returns at
		// the first check.
		mModuleContext.setChecking(true);
		try {
			FSHttpParams params = new FSHttpParams();
			params.put("object_id", String.valueOf(object_id))
				.put("v", version)
				.put("id", id)
				.put("uid",FSDevice.Wifi.getMacAddress(mModuleContext.getContext()))
				.put("os_ver", osVersion);
			FSDas.getInstance().get(FSDasReq.UD_UPDATE1
					, params, mDasHandler);
		}catch (Exception e) {
			// If building or sending the request throws, the flag is cleared so a later check can
			// run; an exception from the callback itself is ignored.
			mModuleContext.setChecking(false);
			try {
				mModuleContext.getCheckCallback().onError();
			}catch (Exception e1) {
			}
		}
	}
	
	@Override
	public void download(FSUpdateObrilorAppEntity info, boolean allow3G) {
		try {
			// For the recorded version, a finished download is reported at once with its stored
			// path, and one in progress is left running; any other status falls through and starts
			// a fresh download.
			if(info.getVersion().equals(mModuleContext.getLastVersion())){
				FSUpdaterContext.DownloadStatus status = mModuleContext.getLastDownloadStatus();
				if(status == FSUpdaterContext.DownloadStatus.DOWNLOAD_COMPLETE){
					mModuleContext.getDownloadCallback().onComplete(mModuleContext.getLastVersion(), mModuleContext.getLastApkPath());
					return;
				}else if(status == FSUpdaterContext.DownloadStatus.DOWNLOADING){
					return;
				}
			}
			//clear last download
			mModuleContext.deleteLastDownload();
			//begin new download
			File saveFile = new File(mModuleContext.getSavePath()+"/"+ info.getName());
			// Rejects a name that resolves outside the save folder, such as "../x.apk".
			if(!isInsideFolder(new File(mModuleContext.getSavePath()+"/"), saveFile)){
				return;
			}
			Uri updateUri = Uri.parse(URLDecoder.decode(info.getUrl()));
			DownloadManager.Request request = new DownloadManager.Request(updateUri);	  
			request.setDestinationUri(Uri.fromFile(saveFile));
			request.setTitle(info.getName());
			request.setMimeType("application/vnd.android.package-archive");
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// Without allow3G, DownloadManager may fetch the file only over Wi-Fi.
			if(!allow3G){
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			// UpdateBroadcastReceiver compares completion broadcasts against this id.
			long downloadId = mModuleContext.getDownloadManager().enqueue(request);
			mModuleContext.setLastDownloadID(downloadId);
			mModuleContext.setLastVersion(info.getVersion());
			mModuleContext.setLastApkPath(saveFile.getAbsolutePath());
			mModuleContext.setLastApkMD5(info.getMd5());
			// Persists the record so loadLastDownloadInfo in init can restore it.
			mModuleContext.saveLastDownloadInfo();
		}catch (Exception e) {
		}
	}
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling such as /a/bc/x.apk from matching a base of /a/b.
		if(!basePath.endsWith(File.separator)){
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	@Override
	public boolean install(String version, String apkPath) {
		boolean bRet = false;
		try {
			// Installs only the last recorded download, and only if its MD5 still matches; returns
			// true only once the installer activity has been started.
			if(mModuleContext.getLastApkPath().equals(apkPath)){
				File file = new File(apkPath);
				String md5String = FSDigest.md5(file);
				if(md5String.equalsIgnoreCase(mModuleContext.getLastApkMD5())) {
					String cmd = "chmod 755 " + apkPath;
					Runtime.getRuntime().exec(cmd);
					Uri uri = FSSystem.contentUri(mModuleContext.getContext(), apkPath);
					Intent updateIntent = new Intent(Intent.ACTION_VIEW);
					updateIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the installer, and
					// the read grant lets the installer open the content URI.
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mModuleContext.getContext().startActivity(updateIntent);
					bRet = true;
				}
			}
		}catch (Exception e) {
		}
		return bRet;
	}


	static class UpdateDasHandler extends FSHandler{
		FSUpdaterContext mUpdaterContext;
		public UpdateDasHandler(FSUpdaterContext context){
			mUpdaterContext = context;
		}
		@Override
		public void onSuccess(SResp sresp) {
			try {
				FSUpdateObrilorAppEntity info = (FSUpdateObrilorAppEntity) sresp.getEntity();
				// The stored path is passed only when the offered version equals the recorded one
				// and that download is complete; otherwise an empty string is passed.
				if(TextUtils.isEmpty(info.getVersion()) || !info.getVersion().equals(mUpdaterContext.getLastVersion())
						|| mUpdaterContext.getLastDownloadStatus() != FSUpdaterContext.DownloadStatus.DOWNLOAD_COMPLETE){
					mUpdaterContext.getCheckCallback().onSuccess(info, "");
				}else{
					mUpdaterContext.getCheckCallback().onSuccess(info, mUpdaterContext.getLastApkPath());
				}
			}catch (Exception e) {
			}finally {
				// Runs even if the cast or the callback throws, so checking never stays stuck.
				mUpdaterContext.setChecking(false);
			}
		}
		@Override
		public void onFailed(EResp eresp) {
			try {
				mUpdaterContext.getCheckCallback().onError();
			}catch (Exception e1) {
			}finally {
				mUpdaterContext.setChecking(false);
			}
		}
	}
	
	static class UpdateBroadcastReceiver extends BroadcastReceiver{
		FSUpdaterContext mContext;
		UpdateBroadcastReceiver(FSUpdaterContext context) {
			mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				FSLogcat.i("recieve download complete broadcase");
				long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
				// Broadcasts for other download ids are ignored, and a digest mismatch produces no
				// callback.
				if (downloadId == mContext.getLastDownloadID()) {
					File file = new File(mContext.getLastApkPath());
					String md5String = FSDigest.md5(file);
					if(md5String.equalsIgnoreCase(mContext.getLastApkMD5())) {
						mContext.getDownloadCallback().onComplete(mContext.getLastVersion(), mContext.getLastApkPath());
					}
				}
			} catch (Exception e) {

			}
		}

	} 

}
