package com.obrilor.video.logger;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSConstant;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The business log: records by type (LT) and level (i = info, s = success, f = failed,
 * e = error), kept in memory and appended to the log file on flush. Every record also goes to
 * the registered transmitters. upload() sends the log file to URL_POST_LOG_FILE.
 */
public class FSLogger {
	private static final String TAG = "FSLogger";
	private static final String LOG_FILE_NAME = "obrilor.log";
	/* records kept in memory before they are written out */
	private static final int MAX_RECORDS = 50;

	public enum LT {
		ACTION, AD_LOAD_STRATEGY, AD_LOAD_MATERIAL, AD_LOAD_PRELOAD, AD_REPORT, CONFIG_UPDATE, REPORT
	}

	public interface LogTransmit {
		void transmit(String msg);
	}

	private static FSLogger instance = null;

	private List<String> records = new ArrayList<String>();
	/**
	 * Copy-on-write, so log() can walk the transmitters outside the lock while others are being
	 * added.
	 */
	private List<LogTransmit> transmits = new CopyOnWriteArrayList<LogTransmit>();
	private File file = null;

	public static synchronized FSLogger getInstance() {
		if (instance == null) {
			instance = new FSLogger();
		}
		return instance;
	}

	/** Opens the log file; records made before are written there on the next flush. */
	public synchronized void init() {
		File dir = new File(FSConstant.PATH_OBRILOR_LOG);
		if (!dir.exists() && !dir.mkdirs()) {
			FSLogcat.e(TAG, "can't create " + dir);
		}
		file = new File(dir, LOG_FILE_NAME);
	}

	public void addLogTransmit(LogTransmit transmit) {
		transmits.add(transmit);
	}

	public void logi(LT type, String msg) {
		log("I", type, msg);
	}

	public void logs(LT type, String msg) {
		log("S", type, msg);
	}

	public void logf(LT type, String msg) {
		log("F", type, msg);
	}

	public void loge(LT type, String msg) {
		log("E", type, msg);
	}

	private void log(String level, LT type, String msg) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and this part
		// runs unlocked.
		String record = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " "
				+ type + " " + msg;
		FSLogcat.d(TAG, record);
		for (LogTransmit t : transmits) {
			t.transmit(record);
		}
		// Transmitters run before the lock is taken, so a slow one does not hold up flush or other
		// threads logging.
		synchronized (this) {
			records.add(record);
			// At 50 records the buffer is written out, so at most 49 records wait in memory
			// between calls.
			if (records.size() >= MAX_RECORDS) {
				flush();
			}
		}
	}

	/** Appends the records to the log file (dropped if init has not run). */
	public synchronized void flush() {
		if (file != null && !records.isEmpty()) {
			try {
				// Opened in append mode, so earlier flushes and earlier runs are kept.
				FileWriter w = new FileWriter(file, true);
				try {
					for (String r : records) {
						w.write(r);
						w.write('\n');
					}
				} finally {
					w.close();
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "flush failed", e);
			}
		}
		// Cleared even when the write failed or init has not run, so the buffer never grows past
		// MAX_RECORDS.
		records.clear();
	}

	/** Sends the log file; it is deleted once the server took it. */
	public void upload() {
		// Flushes first so buffered records are in the file before it is renamed.
		flush();
		synchronized (this) {
			if (file == null) {
				return;
			}
			// a file whose upload failed before is sent first; new records wait for the next start
			File sent = new File(file.getPath() + ".up");
			// An empty log is neither renamed nor sent, and if the rename fails nothing is sent
			// this time.
			if (!sent.exists() && (file.length() == 0 || !file.renameTo(sent))) {
				return;
			}
			upload(FSConfig.getInstance().getString(FSConfig.ConfigID.URL_POST_LOG_FILE), sent);
		}
	}

	/** Posts file to url and deletes it on success; FSDump sends its dumps the same way. */
	public static void upload(String url, final File file) {
		try {
			FSHttp.defaultHttpClient().post(url, file.getPath(), new FSHttpHandler() {
				@Override
				public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
					// The file is deleted only on success, so a failed upload leaves it for the
					// next call.
					file.delete();
					FSLogcat.d(TAG, "uploaded " + file + " to " + req.getUrlString());
				}

				@Override
				public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
					FSLogcat.e(TAG, "upload " + file + " failed: " + resp.getMsg());
				}

				@Override
				public void onRetry(FSHttpRequest req, String reason) {
				}

				@Override
				public void onError(FSHttpRequest req, String errMsg) {
					FSLogcat.e(TAG, "upload " + file + " error: " + errMsg);
				}
			});
		} catch (Exception e) {
			FSLogcat.e(TAG, "upload " + file, e);
		}
	}
}
