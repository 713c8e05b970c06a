package com.obrilor.share;

/**
 * Log output of the share module; it writes through the app's logger.
 */
public class FSLogcat {
	/**
	 * Only forwards, so the share module's logs follow the app logger's settings.
	 */
	public static void d(String tag, String msg) {
		com.obrilor.video.logger.FSLogcat.d(tag, msg);
	}

	public static void e(String msg) {
		com.obrilor.video.logger.FSLogcat.e(msg);
	}

	public static void e(String tag, String msg) {
		com.obrilor.video.logger.FSLogcat.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		com.obrilor.video.logger.FSLogcat.e(tag, msg, t);
	}
}
