/*
 * Declares the update API as an abstract singleton. getInstance hands out the one FSUpdaterImpl,
 * and init supplies the save path and the callbacks that receive check and download results.
 */
package com.obrilor.updater;

import android.content.Context;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

public abstract class FSUpdater {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static FSUpdater mInstance = new FSUpdaterImpl();
	public abstract void init(Context context, String savePath
			, FSUpdaterCallback.CheckUpdateCallback checkCallback, FSUpdaterCallback.DownloadCallback downloadCallback);
	public abstract void destroy();
	public abstract void check(String version, String clientType, String id, String osVersion);
	public abstract void download(FSUpdateObrilorAppEntity info, boolean allow3G);
	public abstract boolean install(String version, String apkPath);
	public static FSUpdater getInstance(){
	    return mInstance;
	}
}
