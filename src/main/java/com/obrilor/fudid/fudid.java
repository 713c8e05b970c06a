package com.obrilor.fudid;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Builds the universal device id: 64 upper-case hex characters, the SHA-256 of the product code,
 * channel and the device's identifiers, so the same inputs always give the same id.
 */
public class fudid {

	public static String create(short appType, int channelID, String mac, String deviceID, String androidID) {
		try {
			String seed = appType + "|" + channelID + "|" + mac + "|" + deviceID + "|" + androidID;
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
