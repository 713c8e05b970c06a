package com.obrilor.video.mobile.manage;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the P2P/transfer debug trace to a file under the media path. Lines written before init
 * are dropped, and write errors are ignored.
 */
public class DebugFileLog {
	private static final String FILE_NAME = "transfer_debug.log";
	private static File mFile;

	public static synchronized void init(String dir) {
		mFile = new File(dir, FILE_NAME);
	}

	public static synchronized void write(String msg) {
		// Lines written before init are dropped.
		if (mFile == null) {
			return;
		}
		try {
			// The file is opened and closed for every line, so each written line is on disk even
			// if the process dies.
			FileWriter writer = new FileWriter(mFile, true);
			writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg + "\n");
			writer.close();
		} catch (Exception e) {
		}
	}
}
