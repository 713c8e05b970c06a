package com.obrilor.video.cache;

import android.content.Context;

import com.obrilor.video.logger.FSLogcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the last good answer of a request, by its URL, in a file under the app's cache directory,
 * so a screen can show it when the network fails. The file names come from FSCacheUtil.
 */
public class FSCache {
	private static final String TAG = "FSCache";

	private static FSCache instance = null;

	private File dir = null;

	public static synchronized FSCache getInstance() {
		if (instance == null) {
			instance = new FSCache();
		}
		return instance;
	}

	/**
	 * Calling it again only points at the same directory.
	 */
	public synchronized void init(Context context) {
		// Under getCacheDir, so the system may delete these files when storage runs low.
		dir = new File(context.getCacheDir(), "das");
		dir.mkdirs();
	}

	/** Stores text as the answer of url; does nothing before init. */
	public synchronized void put(String url, String text) {
		if (dir == null) {
			return;
		}
		try {
			// Overwrites any earlier answer for the same URL.
			OutputStream os = new FileOutputStream(new File(dir, FSCacheUtil.getFileName(url)));
			try {
				os.write(text.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller never learns the answer was not stored.
			FSLogcat.e(TAG, "put " + url, e);
		}
	}

	/** The stored answer of url, or null when there is none. */
	public synchronized String get(String url) {
		// Before init the result is null, as for a URL never stored.
		File file = dir == null ? null : new File(dir, FSCacheUtil.getFileName(url));
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the file; the buffer is never empty, so 0 does not
				// occur.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "get " + url, e);
			return null;
		}
	}
}
