package com.obrilor.video.util;

import java.util.Locale;
import java.util.Random;

public class FSString {
	/** s, or "" for null (for messages built from e.getMessage()). */
	public static String wrap(String s) {
		return s == null ? "" : s;
	}

	/** A random MAC address as 12 upper-case hex digits. */
	public static String randomMacAddress() {
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(String.format(Locale.US, "%02X", r.nextInt(256)));
		}
		return sb.toString();
	}
}
