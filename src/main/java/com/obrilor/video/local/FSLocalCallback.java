package com.obrilor.video.local;

import com.obrilor.video.entity.FSBaseEntity;

/**
 * Answers of the asynchronous FSLocal requests.
 */
public class FSLocalCallback {

	/**
	 * Answer of FSLocal.addMediaDownload: the download address the server gave for the task, or
	 * the error code and message of the failed request.
	 */
	public static abstract class AddDTaskCallBack {

		/**
		 * The task being answered is passed back, so one callback can serve several tasks.
		 */
		public abstract void onSuccess(FSLocalType.DTask task, FSBaseEntity.Download download);

		public abstract void onFailed(FSLocalType.DTask task, int errCode, String errMsg);
	}
}
