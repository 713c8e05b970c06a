/*
 * Installs itself as the default uncaught-exception handler and writes each crash's thread name
 * and stack trace to a timestamped file under dump/java. It then flushes the business log and
 * passes the crash to the handler it replaced. upload() later walks that folder: it deletes
 * expired files and posts the rest through FSLogger.upload, which deletes each file once the
 * server accepts it. Call init before either path. Without it dir is null, so upload returns at
 * once and a crash only logs "dump failed".
 */
package com.obrilor.video.exception;

import android.content.Context;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;

import java.io.File;
import java.io.PrintWriter;

/**
 * Crash log: writes each uncaught exception to a dump file, and uploads the dumps to
 * URL_POST_DUMP_FILE at the next start. Dumps older than DUMP_FILE_EXPIRE_TIME are deleted.
 */
public class FSDump implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "FSDump";

	private static FSDump instance = null;

	private Thread.UncaughtExceptionHandler previous = null;
	private File dir = null;

	public static synchronized FSDump getInstance() {
		if (instance == null) {
			instance = new FSDump();
		}
		return instance;
	}

	public void init(Context context) {
		dir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT), "dump/java");
		// Skipping this on a repeated init keeps previous from becoming this handler, which would
		// make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			dir.mkdirs();
			PrintWriter w = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt"), "UTF-8");
			w.println("thread: " + thread.getName());
			ex.printStackTrace(w);
			w.close();
			// Flushing here lets the in-memory business records reach the log file before the
			// handler chain continues.
			FSLogger.getInstance().flush();
		} catch (Exception e) {
			FSLogcat.e(TAG, "dump failed", e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	public void upload() {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		long expire = FSConfig.getInstance().getLong(FSConfig.ConfigID.DUMP_FILE_EXPIRE_TIME);
		for (File f : files) {
			// Ages are in milliseconds. With an expiry of 5000, a file last modified 8000 ms ago
			// is deleted, and one modified 3000 ms ago is posted.
			if (System.currentTimeMillis() - f.lastModified() > expire) {
				f.delete();
			} else {
				FSLogger.upload(FSConfig.getInstance().getString(FSConfig.ConfigID.URL_POST_DUMP_FILE), f);
			}
		}
	}
}
