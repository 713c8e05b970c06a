/*
 * Hands the results of ad strategy and material loading to abstract callbacks. Each notify* method
 * posts a task to one shared main-thread Handler, so onSuccess and onFailed run on the main thread
 * whichever thread made the call. SLMResp and ELMResp carry the material results.
 */
package com.obrilor.video.ad;

import android.os.Handler;
import android.os.Looper;

import com.obrilor.video.entity.FSAdEntity;

/**
 * Callbacks for ad strategy and material loading; notify* hands the answer to the main thread.
 */
public class FSAdCallBack {

	/**
	 * Bound to the main looper when the class loads, so every notify* call, from any thread,
	 * queues its callback on the main thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static abstract class OnLoadStrategy {
		public abstract void onSuccess(FSAdEntity entity);

		public abstract void onFailed(String errMsg);

		/**
		 * Returns at once; onSuccess runs on a later turn of the main loop, not before
		 * notifySuccess returns.
		 */
		public void notifySuccess(final FSAdEntity entity) {
			MAIN.post(new Runnable() {
				public void run() {
					onSuccess(entity);
				}
			});
		}

		public void notifyFailed(final String errMsg) {
			MAIN.post(new Runnable() {
				public void run() {
					onFailed(errMsg);
				}
			});
		}
	}

	public static abstract class OnLoadMaterial {
		public abstract void onSuccess(SLMResp resp);

		public abstract void onFailed(ELMResp resp);

		public void notifySuccess(final SLMResp resp) {
			MAIN.post(new Runnable() {
				public void run() {
					onSuccess(resp);
				}
			});
		}

		public void notifyFailed(final ELMResp resp) {
			MAIN.post(new Runnable() {
				public void run() {
					onFailed(resp);
				}
			});
		}

		/**
		 * Result of a material load that succeeded: the url, where the material now lies locally
		 * and the time the load took.
		 */
		public static class SLMResp {
			private String url;
			private String localPath;
			private long timeUsed;

			public SLMResp(String url, String localPath, long timeUsed) {
				this.url = url;
				this.localPath = localPath;
				this.timeUsed = timeUsed;
			}

			public String getUrl() {
				return url;
			}

			public String getLocalPath() {
				return localPath;
			}

			public long getTimeUsed() {
				return timeUsed;
			}
		}

		/**
		 * Failure counterpart of SLMResp, with an error message in place of the local path.
		 */
		public static class ELMResp {
			private String url;
			private String errMsg;
			private long timeUsed;

			public ELMResp(String url, String errMsg, long timeUsed) {
				this.url = url;
				this.errMsg = errMsg;
				this.timeUsed = timeUsed;
			}

			public String getUrl() {
				return url;
			}

			public String getErrMsg() {
				return errMsg;
			}

			public long getTimeUsed() {
				return timeUsed;
			}
		}
	}
}
