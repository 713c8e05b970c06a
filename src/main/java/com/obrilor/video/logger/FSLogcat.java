/*
 * Static wrappers over android.util.Log at debug, error, info and warn levels. One-argument forms
 * use the shared tag. Every message passes through String.valueOf, so a null message is logged as
 * "null" instead of being handed to Log.
 */
package com.obrilor.video.logger;

import android.util.Log;

/**
 * Debug output over android.util.Log. Messages may be null (often e.getMessage()).
 */
public class FSLogcat {
	/**
	 * Default tag used by the forms that take no tag.
	 */
	private static final String TAG = "obrilor";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, String.valueOf(msg), t);
	}

	/**
	 * The warn level has only this two-argument form.
	 */
	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
