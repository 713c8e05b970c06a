/*
 * Declares the request API as overloads of get and post that differ by parameter types and order,
 * plus init and destroy for the client's lifecycle; FSHttpAsyncClient implements every method.
 */
package com.obrilor.http;

public interface FSHttpClient {
	public void destroy();

	/**
	 * FSHttpAsyncClient fills in 1 for overloads that have no retries argument.
	 */
	public void get(String url, FSHttpHandler handler) throws FSHttpException;

	public void get(String url, FSHttpParams params, FSHttpHandler handler)
			throws FSHttpException;

	public void get(String url, FSHttpParams params, int retries,
			FSHttpHandler handler) throws FSHttpException;

	/**
	 * The String after the URL is a file path here but an error code when FSHttpParams follows it;
	 * the choice of overload rests on those types.
	 */
	public void get(String url, String path, FSHttpHandler handler)
			throws FSHttpException;

	public void get(String url, String path, int retries, FSHttpHandler handler)
			throws FSHttpException;

	public void get(String url, String errorCode, FSHttpParams params,
			FSHttpHandler handler) throws FSHttpException;

	public void get(String url, String errorCode, FSHttpParams params,
			int retries, FSHttpHandler handler) throws FSHttpException;

	/**
	 * Only get has a directory, file name and reget form; post has none.
	 */
	public void get(String url, String dir, String fileName, boolean reget,
			FSHttpHandler handler) throws FSHttpException;

	public void get(String url, String dir, String fileName, boolean reget,
			int retries, FSHttpHandler handler) throws FSHttpException;

	void get(String url, int retries, FSHttpHandler handler)
			throws FSHttpException;

	/**
	 * In FSHttpAsyncClient, init creates the thread pool only when none exists and destroy shuts
	 * it down, so requests need init after any destroy.
	 */
	public void init();

	public void post(String url, FSHttpHandler handler) throws FSHttpException;

	public void post(String url, FSHttpParams params, FSHttpHandler handler)
			throws FSHttpException;

	public void post(String url, FSHttpParams params, int retries,
			FSHttpHandler handler) throws FSHttpException;

	public void post(String url, String path, FSHttpHandler handler)
			throws FSHttpException;

	public void post(String url, String path, int retries,
			FSHttpHandler handler) throws FSHttpException;

	public void post(String url, String errorCode, FSHttpParams params,
			FSHttpHandler handler) throws FSHttpException;

	public void post(String url, String errorCode, FSHttpParams params,
			int retries, FSHttpHandler handler) throws FSHttpException;

	public void post(String url, int retries, FSHttpHandler handler)
			throws FSHttpException;

	/**
	 * FSHttpAsyncClient passes the charset int straight to the task; forms without it use 1.
	 */
	public void get(String url, int retries, String errorCode,
			FSHttpParams params, int charset, FSHttpHandler handler)
			throws FSHttpException;

	public void get(String url, int retries, String errorCode,
			FSHttpParams params, FSHttpHandler handler) throws FSHttpException;

	public void post(String url, int retries, String errorCode,
			FSHttpParams params, int charset, FSHttpHandler handler)
			throws FSHttpException;

	public void post(String url, int retries, String errorCode,
			FSHttpParams params, FSHttpHandler handler) throws FSHttpException;
}
