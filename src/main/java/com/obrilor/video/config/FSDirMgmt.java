/*
 * Builds absolute paths for the app's work directories under a root on external storage, and for
 * media directories under the storage root itself. Each getPath call creates its directory if it
 * is missing. root starts as a fixed default; init replaces it with one named by the app type,
 * creates every work directory and stores the work and media paths in FSPreference.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.os.Environment;

import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;

/**
 * The app's work and media directories on external storage. getPath answers before init with the
 * default volume, since FSConfig and FSNativeLibraryLoader ask early.
 */
public class FSDirMgmt {
	private static final String TAG = "FSDirMgmt";

	public enum WorkDir {
		ROOT(""), CONFIG("/config"), CACHE_IMG("/cache/img"), AD_APK("/ad/apk"), AD_IMG("/ad/img"),
		AD_VIDEO("/ad/video"), AD_OTHER("/ad/other"), DUMP_P2P("/dump/p2p"), DUMP_FFMPEG("/dump/ffmpeg"),
		THUMBNAILS("/thumbnails"), UPDATE("/update");

		private String path;

		private WorkDir(String path) {
			this.path = path;
		}
	}

	public enum MediaDir {
		MEDIA("/obrilor/media");

		private String path;

		private MediaDir(String path) {
			this.path = path;
		}

		/** The path relative to the storage root. */
		public String getPath() {
			return path;
		}
	}

	private static FSDirMgmt instance = null;

	/**
	 * Read once when the singleton is created; a work path is root plus the enum's path, so ROOT
	 * gives root itself.
	 */
	private String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String root = storage + "/obrilor/app";

	public static synchronized FSDirMgmt getInstance() {
		if (instance == null) {
			instance = new FSDirMgmt();
		}
		return instance;
	}

	/**
	 * Paths handed out before init stay under the default root; only later calls see the typed
	 * one.
	 */
	public void init(Context context, FSAppType type) {
		root = storage + "/obrilor/" + type.getName();
		for (WorkDir dir : WorkDir.values()) {
			getPath(dir);
		}
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_WORK_DIR, root);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR, getPath(MediaDir.MEDIA));
	}

	public String getPath(WorkDir dir) {
		return make(root + dir.path);
	}

	public String getPath(MediaDir dir) {
		return make(storage + dir.getPath());
	}

	/** Removes the crash dumps the native libraries leave behind. */
	public void clean() {
		// Only regular files are deleted; subdirectories are kept, and a directory that cannot be
		// listed (null) is skipped.
		for (WorkDir dir : new WorkDir[] { WorkDir.DUMP_P2P, WorkDir.DUMP_FFMPEG }) {
			File[] files = new File(getPath(dir)).listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (f.isFile() && !f.delete()) {
					FSLogcat.w(TAG, "can't delete " + f);
				}
			}
		}
	}

	/**
	 * A failed mkdirs is only logged and the path is still returned, so a caller may get a
	 * directory that does not exist.
	 */
	private String make(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			FSLogcat.w(TAG, "can't create " + path);
		}
		return path;
	}
}
