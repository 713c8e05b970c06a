package com.obrilor.kuaikan.utils;

/**
 * String checks shared by the screens.
 */
public class StringUtils {

	/**
	 * True for null, empty or blank input, so a search or comment of only spaces counts as empty.
	 */
	public static boolean isEmpty(String str) {
		// trim drops every character up to the space, so tabs and newlines also count as blank.
		return str == null || str.trim().length() == 0;
	}
}
