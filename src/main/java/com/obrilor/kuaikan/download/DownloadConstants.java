/*
 * Shared download settings: read buffer sizes, HTTP timeouts in milliseconds, job status codes,
 * intent extra keys and the default task limit.
 */
package com.obrilor.kuaikan.download;

public class DownloadConstants {
	/**
	 * 64*1024*8 is 524,288 bytes, the same as SIZE_OF_PIECE_WIFI; this is the read buffer size.
	 */
	public static int SIZE_OF_PIECE = 64*1024*8;

	public static final int SIZE_OF_PIECE_WIFI = 512 * 1024;

	public static final int SIZE_OF_PIECE_3G = 64 * 1024;

	public static final int CONNECT_TIMEOUT = 5 * 1000;

	public static final int READ_TIMEOUT = 10 * 1000;

	public static final int PAUSED = 1;

	public static final int ERROR = 2;

	public static final int DOWNLOADING = 3;

	public static final int WAITING = 4;

	public static final int FINISH = 5;
	
	public static final int DELETED = 6;
	
	public static final String KEY_DOWNLOAD_ACTION = "key_download_action";
	
	public static final String KEY_DOWNLOAD_ENTITY = "key_download_entity";
	
	public static final int MAX_DOWNLOAD_THREAD_SIZE = 1;

}
