package com.obrilor.kuaikan.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.report.FSReporter;

import java.util.Collection;

/**
 * Small helpers of the app.
 */
public class Utils {

	/**
	 * Null counts as empty, so callers need no separate null check.
	 */
	public static boolean isEmptyArray(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Start-up report: the application reports its init time first, the splash then adds the
	 * time of its own start and sends one BOOTSTRAP report with the launch type.
	 */
	public static class StartReport {
		private static StartReport mInstance = null;
		/**
		 * The application's init time, 0 until it reports; it is added once to the splash's time.
		 */
		private long mAppTime = 0;

		public static StartReport getInstance() {
			if (mInstance == null) {
				mInstance = new StartReport();
			}
			return mInstance;
		}

		public void report(Context ctx, String btype, boolean fromActivity, long btime) {
			if (!fromActivity) {
				// Held until the splash reports, so one launch gives one report.
				mAppTime = btime;
				return;
			}
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			FSReporter.getInstance().report(FSReporter.Type.BOOTSTRAP, FSHttpParams.newParams()
					.put("btype", btype)
					.put("btime", String.valueOf(mAppTime + btime))
					.put("ok", "1")
					.put("sr", dm.widthPixels + "*" + dm.heightPixels));
			// Cleared so a later splash start without a new application init reports only its own
			// time.
			mAppTime = 0;
		}
	}
}
