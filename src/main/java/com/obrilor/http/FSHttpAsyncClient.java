/*
 * Implements FSHttpClient by wrapping each request in a task object and handing it to a cached
 * thread pool, so every get and post returns as soon as the task is queued. Calls with only a URL,
 * or with params and an error code, go to FSHttpGetTask or FSHttpPostTask. Calls with a file path,
 * or with a directory and file name, go to FSHttpFileGetTask or FSHttpFilePostTask. Overloads
 * without a count pass 1, and overloads without a charset pass 1. init, which the constructor
 * calls, creates the pool, and destroy releases it, so init must run again after destroy before
 * any request.
 */
package com.obrilor.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FSHttpAsyncClient implements FSHttpClient {
	/**
	 * Null after destroy; init must run again before the next request.
	 */
	private ExecutorService executorService = null;

	public FSHttpAsyncClient() {
		init();
	}

	@Override
	public void destroy() {
		if (null != executorService) {
			// shutdown lets tasks already submitted finish but refuses new ones.
			executorService.shutdown();
			// Clearing the field lets a later init build a new pool.
			executorService = null;
		}
	}

	@Override
	public void get(String urls, int times, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpGetTask getter = new FSHttpGetTask(urls, times, handler);

		// Returns once the task is queued; the request runs on a pool thread.
		executorService.execute(getter);
	}

	@Override
	public void get(String urls, int times, String errorCode,
			FSHttpParams defaultParams, int charset, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpGetTask getter = new FSHttpGetTask(urls, times, errorCode,
				defaultParams, charset, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, int times, String errorCode,
			FSHttpParams defaultParams, FSHttpHandler handler)
			throws FSHttpException {
		// Same as the charset overload above, with the charset fixed at 1.
		FSHttpGetTask getter = new FSHttpGetTask(urls, times, errorCode,
				defaultParams, 1, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, FSHttpHandler handler) throws FSHttpException {
		// The count argument defaults to 1 here.
		FSHttpGetTask getter = new FSHttpGetTask(urls, 1, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, FSHttpParams defaultParams, int times,
			FSHttpHandler handler) throws FSHttpException {
		FSHttpGetTask getter = new FSHttpGetTask(urls, defaultParams, times,
				handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, FSHttpParams defaultParams,
			FSHttpHandler handler) throws FSHttpException {
		FSHttpGetTask getter = new FSHttpGetTask(urls, defaultParams, 1, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, String filePaths, int times,
			FSHttpHandler handler) throws FSHttpException {
		// A String in second place followed by an int count selects this file-path overload, not
		// the errorCode one, which takes FSHttpParams next.
		FSHttpFileGetTask getter = new FSHttpFileGetTask(urls, filePaths, times, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, String filePaths, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpFileGetTask getter = new FSHttpFileGetTask(urls, filePaths, 1, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, String errorCode, FSHttpParams defaultParams,
			int times, FSHttpHandler handler) throws FSHttpException {
		FSHttpGetTask getter = new FSHttpGetTask(urls, errorCode, defaultParams, times, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, String errorCode, FSHttpParams defaultParams,
			FSHttpHandler handler) throws FSHttpException {
		FSHttpGetTask getter = new FSHttpGetTask(urls, errorCode, defaultParams, 1, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, String dir, String fileName,
			boolean reget, int times, FSHttpHandler handler) throws FSHttpException {
		// Directory, file name and the reget flag are passed through to the file task unchanged.
		FSHttpFileGetTask getter = new FSHttpFileGetTask(urls, dir, fileName, reget, times, handler);

		executorService.execute(getter);
	}

	@Override
	public void get(String urls, String dir, String fileName,
			boolean reget, FSHttpHandler handler) throws FSHttpException {
		FSHttpFileGetTask getter = new FSHttpFileGetTask(urls, dir, fileName, reget, 1, handler);

		executorService.execute(getter);
	}

	@Override
	public void init() {
		// Repeated init calls keep the existing pool.
		if (null == executorService) {
			// A cached pool starts threads on demand and reuses idle ones, so concurrent requests
			// are not capped by a fixed thread count.
			executorService = Executors.newCachedThreadPool();
		}
	}

	@Override
	public void post(String urls, int times, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpPostTask poster = new FSHttpPostTask(urls, times, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, int times, String errorCode,
			FSHttpParams defaultParams, int charset, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpPostTask poster = new FSHttpPostTask(urls, times, errorCode,
				defaultParams, charset, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, int times, String errorCode,
			FSHttpParams defaultParams, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpPostTask poster = new FSHttpPostTask(urls, times, errorCode,
				defaultParams, 1, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, FSHttpHandler handler) throws FSHttpException {
		// Post counterpart of get(urls, handler): one task with a count of 1.
		FSHttpPostTask poster = new FSHttpPostTask(urls, 1, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, FSHttpParams defaultParams, int times,
			FSHttpHandler handler) throws FSHttpException {
		FSHttpPostTask poster = new FSHttpPostTask(urls, defaultParams, times, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, FSHttpParams defaultParams,
			FSHttpHandler handler) throws FSHttpException {
		FSHttpPostTask poster = new FSHttpPostTask(urls, defaultParams, 1, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, String filePaths, int times,
			FSHttpHandler handler) throws FSHttpException {
		// File-path posts go to FSHttpFilePostTask instead of FSHttpPostTask.
		FSHttpFilePostTask poster = new FSHttpFilePostTask(urls, filePaths, times, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, String filePaths, FSHttpHandler handler)
			throws FSHttpException {
		FSHttpFilePostTask poster = new FSHttpFilePostTask(urls, filePaths, 1, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, String errorCode, FSHttpParams defaultParams,
			int times, FSHttpHandler handler) throws FSHttpException {
		FSHttpPostTask poster = new FSHttpPostTask(urls, errorCode,  defaultParams, times, handler);

		executorService.execute(poster);
	}

	@Override
	public void post(String urls, String errorCode, FSHttpParams defaultParams,
			FSHttpHandler handler) throws FSHttpException {
		// Like the overload above, with the count fixed at 1.
		FSHttpPostTask poster = new FSHttpPostTask(urls, errorCode, defaultParams, 1, handler);

		executorService.execute(poster);
	}
}
