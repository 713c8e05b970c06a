package com.obrilor.kuaikan.utils;

import android.content.Context;

import com.obrilor.video.logger.FSLogcat;
import com.umeng.analytics.MobclickAgent;

/**
 * Page and session tracking over Umeng; nothing is sent before init, so processes that skip the
 * app init (the notification process) report nothing.
 */
public class FSUMeng {
	private static final String TAG = "FSUMeng";
	private static FSUMeng mInstance = null;
	private boolean mInited = false;

	public static FSUMeng getInstance() {
		if (mInstance == null) {
			mInstance = new FSUMeng();
		}
		return mInstance;
	}

	/**
	 * Only opens the gate for the calls below; ctx is not used here.
	 */
	public void init(Context ctx) {
		mInited = true;
		FSLogcat.d(TAG, "init");
	}

	public void onPageStart(String page) {
		// Before init every call does nothing, and nothing is queued to send later.
		if (mInited) {
			MobclickAgent.onPageStart(page);
		}
	}

	public void onPageEnd(String page) {
		if (mInited) {
			MobclickAgent.onPageEnd(page);
		}
	}

	public void onResume(Context ctx) {
		if (mInited) {
			MobclickAgent.onResume(ctx);
		}
	}

	public void onPause(Context ctx) {
		if (mInited) {
			MobclickAgent.onPause(ctx);
		}
	}
}
