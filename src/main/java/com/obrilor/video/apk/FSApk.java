/*
 * Declares the download operations on ad APKs behind one shared instance, an FSApkImpl created
 * without locking on the first getInstance call and returned by every later call.
 */
package com.obrilor.video.apk;

import android.content.Context;

/**
 * The ad APK manager: downloads APKs that ads offer.
 */
public abstract class FSApk {

	private static FSApk instance = null;

	public static FSApk getInstance() {
		if (instance == null) {
			instance = new FSApkImpl();
		}
		return instance;
	}

	public abstract void init(Context context, String defaultDir);

	public abstract void download(String url, String title, boolean allowMetered);

	public abstract void download(String url, String title, String localDir, boolean allowMetered);

	public abstract void destroy();
}
