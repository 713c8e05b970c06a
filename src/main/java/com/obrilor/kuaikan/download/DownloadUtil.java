package com.obrilor.kuaikan.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Connection and size helpers of the video downloads.
 */
public class DownloadUtil {

	/**
	 * An unopened GET connection with the download timeouts; the caller adds its Range header.
	 */
	public static HttpURLConnection getConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(DownloadConstants.CONNECT_TIMEOUT);
		connection.setReadTimeout(DownloadConstants.READ_TIMEOUT);
		connection.setRequestMethod("GET");
		return connection;
	}

	/**
	 * Bytes as megabytes with one decimal, e.g. 1572864 gives "1.5"; the caller adds "M".
	 */
	public static String getDownloadedSize(long size) {
		return String.format(Locale.US, "%.1f", size / (1024f * 1024f));
	}
}
