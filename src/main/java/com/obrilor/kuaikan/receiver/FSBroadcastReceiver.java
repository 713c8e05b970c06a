/*
 * Receives broadcasts and returns early on a null context or intent; otherwise it only reads the
 * action, logs any exception, and keeps a helper that logs a push entity's attribute debug text.
 */
package com.obrilor.kuaikan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.logger.FSLogcat;

public class FSBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "FSBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || context == null) {
			return;
		}
		try {
			intent.getAction();
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	private void showPushInfo(FSPushEntity pushData) {
		if (pushData != null) {
			FSLogcat.i(TAG, "pushData : " + pushData.getAttr().toDebugString());
		}
	}
}
