package com.obrilor.video.util;

import android.text.TextUtils;

import java.util.Locale;

public class FSDataFormat {
	/** A download speed in bytes per second, e.g. "512B/s", "12.5KB/s", "1.2MB/s". */
	public static String getFormatRate(int rate) {
		if (rate < 1024) {
			return rate + "B/s";
		}
		if (rate < 1024 * 1024) {
			// Locale.US keeps the decimal point a dot on every device.
			return String.format(Locale.US, "%.1fKB/s", rate / 1024f);
		}
		// e.g. 1258291 B/s: 1258291 / 1024 / 1024 = 1.19999…, shown as "1.2MB/s".
		return String.format(Locale.US, "%.1fMB/s", rate / 1024f / 1024f);
	}

	/** The title of an episode: media name, episode number and episode name, empty parts left out. */
	public static String getMediaDispName(String mediaName, String episodeNum, String episodeName) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { mediaName, episodeNum, episodeName }) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(sb.length() > 0 ? " " : "").append(part);
			}
		}
		return sb.toString();
	}
}
