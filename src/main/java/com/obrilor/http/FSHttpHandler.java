package com.obrilor.http;

/**
 * Result callbacks of one request. They run on the request's worker thread.
 */
public abstract class FSHttpHandler {
	/** Caller's payload, read back in the callbacks. */
	public Object obj = null;

	public FSHttpHandler() {
	}

	public FSHttpHandler(Object obj) {
		this.obj = obj;
	}

	/** The server answered 2xx. */
	public abstract void onSuccess(FSHttpRequest req, FSHttpResponse resp);

	/** The server answered, but not with 2xx, on the last attempt. */
	public abstract void onFailed(FSHttpRequest req, FSHttpResponse resp);

	/** Called before each further attempt, with the reason the previous one failed. */
	public abstract void onRetry(FSHttpRequest req, String reason);

	/** No answer on the last attempt (connection or I/O error). */
	public abstract void onError(FSHttpRequest req, String errMsg);
}
