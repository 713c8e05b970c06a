package com.obrilor.http;

/**
 * Entry point of the HTTP client: one shared client for the app, or a fresh one.
 */
public class FSHttp {
	private static FSHttpClient defaultClient = null;

	/** The shared client, created and initialised on first use. */
	public static synchronized FSHttpClient defaultHttpClient() {
		if (defaultClient == null) {
			defaultClient = new FSHttpAsyncClient();
		}
		return defaultClient;
	}

	/** A new client with its own thread pool. */
	public static FSHttpClient newHttpClient() {
		return new FSHttpAsyncClient();
	}
}
