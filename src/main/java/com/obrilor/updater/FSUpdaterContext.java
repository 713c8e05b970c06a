/*
 * Holds the updater's shared state: save directory, context, DownloadManager, both callbacks, a
 * checking flag and a record of the last download (ID, version, APK path, MD5).
 * saveLastDownloadInfo persists that record as one JSON string under PREF_UPDATE_INFO, and
 * loadLastDownloadInfo reads it back. getLastDownloadStatus and deleteLastDownload look up its ID
 * in the DownloadManager, so setDownloadManager must come first. Each of these methods swallows
 * its exceptions and ends silently.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.config.FSPreference;

import java.io.File;

import org.json.JSONObject;

public class FSUpdaterContext {
	public static enum DownloadStatus{
		NULL,
		DOWNLOADING,
		DOWNLOAD_COMPLETE,
		ERROR
	};
	
	private String savePath = ""; 
	private Context context;
	private DownloadManager downloadManager;
	private FSUpdaterCallback.CheckUpdateCallback checkCallback;
	private FSUpdaterCallback.DownloadCallback downloadCallback;
	private boolean checking = false;
	/**
	 * -1 marks no recorded download; getLastDownloadStatus returns NULL for any negative ID
	 * without querying.
	 */
	private long lastDownloadID = -1;
	private String lastVersion = "";
	private String lastApkPath = "";
	private String lastApkMD5 = "";
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}
	public void setDownloadManager(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}
	public FSUpdaterCallback.CheckUpdateCallback getCheckCallback() {
		return checkCallback;
	}
	public void setCheckCallback(FSUpdaterCallback.CheckUpdateCallback checkCallback) {
		this.checkCallback = checkCallback;
	}
	public FSUpdaterCallback.DownloadCallback getDownloadCallback() {
		return downloadCallback;
	}
	public void setDownloadCallback(FSUpdaterCallback.DownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
	}
	public boolean isChecking() {
		return checking;
	}
	public void setChecking(boolean checking) {
		this.checking = checking;
	}
	public long getLastDownloadID() {
		return lastDownloadID;
	}
	public void setLastDownloadID(long lastDownloadID) {
		this.lastDownloadID = lastDownloadID;
	}
	public String getLastVersion() {
		return lastVersion;
	}
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	public String getLastApkPath() {
		return lastApkPath;
	}
	public void setLastApkPath(String lastApkPath) {
		this.lastApkPath = lastApkPath;
	}
	public String getLastApkMD5(){ return lastApkMD5;}
	public void setLastApkMD5(String lastApkMD5) {this.lastApkMD5 = lastApkMD5; }
	/**
	 * Adopts the stored record only when it parses and all four fields are valid: a non-negative
	 * ID and a non-empty version, path and MD5.
	 */
	public void loadLastDownloadInfo() {
		String content = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UPDATE_INFO);
		if(content == null || content.isEmpty()) return;
		try {
			JSONObject jo = new JSONObject(content);
			long tmpLastDownloadID = jo.getLong("id");
		    String tmpLastVersion = jo.getString("version");
		    String tmpLastApkPath = jo.getString("path");
			String tmpLastApkMd5 = jo.getString("md5");
		    // One bad field rejects the whole record; for example, an empty md5 leaves all four
		    // fields unchanged. A missing key throws instead and is swallowed.
		    if(tmpLastDownloadID < 0
		    		|| tmpLastVersion == null
		    		|| tmpLastVersion.isEmpty()
		    		|| tmpLastApkPath == null
		    		|| tmpLastApkPath.isEmpty()
					|| tmpLastApkMd5 == null
					|| tmpLastApkMd5.isEmpty()
					) return;
		    lastDownloadID = tmpLastDownloadID;
		    lastVersion = tmpLastVersion;
		    lastApkPath = tmpLastApkPath;
			lastApkMD5 = tmpLastApkMd5;
		}catch (Exception e) {
		}
	}
	/**
	 * Writes the current fields even when they are still defaults; a saved ID of -1 is later
	 * rejected by loadLastDownloadInfo.
	 */
	public void saveLastDownloadInfo() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", lastDownloadID);
			jo.put("version", lastVersion);
			jo.put("path", lastApkPath);
			jo.put("md5",lastApkMD5);
			FSPreference.getInstance().putString(FSPreference.PrefID.PREF_UPDATE_INFO, jo.toString());
		}catch (Exception e) {
		}
	}
	/**
	 * Removes the recorded download from the DownloadManager and clears the record, then deletes
	 * the plain files directly in savePath and leaves subdirectories.
	 */
	public void deleteLastDownload() {
		try {
			// Only positive IDs reach remove. If remove throws, the record stays and the file
			// sweep is skipped.
			if(lastDownloadID > 0){
				downloadManager.remove(lastDownloadID);
				lastDownloadID = 0;
				lastVersion = "";
				lastApkPath = "";
				lastApkMD5 = "";
			}
			File file = new File(savePath);
			// listFiles returns null when savePath is not a directory, which ends the method with
			// nothing deleted.
			File[] tempList = file.listFiles();
			for(int i=0;i<tempList.length;i++){
				if(tempList[i].isFile()){
					tempList[i].delete();
				}
			}					
		}catch (Exception e) {
		}
	}
	/**
	 * Maps the DownloadManager status of the recorded ID onto DownloadStatus, reading only the
	 * first cursor row.
	 */
	public DownloadStatus getLastDownloadStatus(){
		DownloadStatus status = DownloadStatus.NULL;
		if(lastDownloadID < 0) return status;
		DownloadManager.Query query = new DownloadManager.Query();  
		try {
			query.setFilterById(lastDownloadID);  
			Cursor cursor = downloadManager.query(query);  
			// No cursor or no row, as after the entry was removed, leaves the result NULL.
			if(cursor != null && cursor.moveToFirst()){
				int downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));  
				switch(downloadStatus){
					case DownloadManager.STATUS_PENDING: 
					case DownloadManager.STATUS_PAUSED: 
					case DownloadManager.STATUS_RUNNING:
						status = DownloadStatus.DOWNLOADING;
						break;
					// A successful download whose file is gone is reported as ERROR, so
					// DOWNLOAD_COMPLETE means the file existed when queried.
					case DownloadManager.STATUS_SUCCESSFUL:
						File file = new File(lastApkPath);
						if(file.exists()) {
							status = DownloadStatus.DOWNLOAD_COMPLETE;
						}else{
							status = DownloadStatus.ERROR;
						}
						break;
					case DownloadManager.STATUS_FAILED:
						status = DownloadStatus.ERROR;
						break;
				}
			}
		}catch (Exception e) {
		}
		return status;
	}
}
