package com.obrilor.video.das;

/**
 * Callback of an FSDas request. FSDas calls onSuccess or onFailed on the main thread, so a handler
 * may be created on any thread and its callbacks may touch views. obj carries whatever the creator
 * passes in for the callbacks to read back.
 */
public abstract class FSHandler {
	/**
	 * Null unless a constructor that takes it was used; the callbacks read it back as they need.
	 */
	protected Object obj = null;

	/**
	 * Second value for the callbacks, set only by the two-argument constructor and null otherwise.
	 */
	protected Object obj2 = null;

	public FSHandler() {
	}

	public FSHandler(Object obj) {
		this.obj = obj;
	}

	public FSHandler(Object obj, Object obj2) {
		this.obj = obj;
		this.obj2 = obj2;
	}

	public abstract void onSuccess(SResp sresp);

	public abstract void onFailed(EResp eresp);

	/** A parsed answer: the entity of the request (a List when the JSON is an array). */
	public static class SResp {
		/** CACHE: a stored copy of an earlier answer; NETWORK: a fresh answer. */
		public enum Type {
			CACHE, NETWORK
		}

		private final String url;
		private final Object entity;
		private final long timeUsed;
		/**
		 * Lets a callback tell a stored copy from a fresh answer for the same url.
		 */
		private final Type type;

		public SResp(String url, Object entity, long timeUsed, Type type) {
			this.url = url;
			this.entity = entity;
			this.timeUsed = timeUsed;
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public Object getEntity() {
			return entity;
		}

		/** Milliseconds from sending the request to the answer. */
		public long getTimeUsed() {
			return timeUsed;
		}

		public Type getType() {
			return type;
		}
	}

	/** A failure: errCode 100 means no network, see FSDas for the others. */
	public static class EResp {
		private final String url;
		private final int errCode;
		private final String errMsg;

		public EResp(String url, int errCode, String errMsg) {
			this.url = url;
			this.errCode = errCode;
			this.errMsg = errMsg;
		}

		public String getUrl() {
			return url;
		}

		public int getErrCode() {
			return errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}
	}
}
