/*
 * Decides whether an app-store entry may be shown while a freshly packed build is still inside a
 * configured review window. When the stored approved version differs from the installed version
 * code, showAppStore hides the entry, queues the caller's callback and fires a remote request. The
 * single shared instance holds the callback queue, an in-flight flag and the last request time. On
 * an approved reply, StrategyHandler stores the current version code and drains the queue with
 * true; it clears the in-flight flag on success and on failure.
 */
package com.obrilor.kuaikan.utils;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSStevejobsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;

public class FSAppStoreStrategy {

	private static final String TAG = "HotAppStrategy";

	private static final FSAppStoreStrategy mInstance = new FSAppStoreStrategy();
	/**
	 * Read together with requesting: a new request is skipped only while one is marked in flight
	 * and started less than 10000 ms ago.
	 */
	private long mLastRequestTime = 0;
	private boolean requesting = false;

	/**
	 * Callbacks wait here until an approved reply drains them; a non-approved reply leaves them
	 * queued, and repeated calls can add the same callback more than once.
	 */
	private ArrayList<RefreshAppStore> mRefreshAppStores = new ArrayList<RefreshAppStore>();

	private FSAppStoreStrategy() {
	}

	public static FSAppStoreStrategy getInstance() {
		return mInstance;
	}

	public interface RefreshAppStore {
		public void refreshAppStore(boolean showing);
	}

	public boolean showAppStore(Context context, RefreshAppStore refresh) {
		boolean showing = true;
		// A limit of 0 or less turns the check off, so the method returns true without any
		// request.
		long reviewTime = FSConfig.getInstance().getLong(
				FSConfig.ConfigID.APP_REVIEW_STRATEGY_TIME_LIMIT);
		if (reviewTime > 0) {
			long currTime = System.currentTimeMillis();
			long packTime = FSConfig.getInstance().getLong(
					FSConfig.ConfigID.APP_PACK_TIMESTAMP);
			// Example: a limit of 86400000 ms with a pack time 3600000 ms ago gives 3600000 <
			// 86400000, so the build is still under review.
			if ((currTime - packTime) < reviewTime) {
				long serVersion = FSPreference.getInstance().getLong(
						FSPreference.PrefID.PREF_SHOW_APPSTORE_VERSION);
				if (serVersion <= 0
						|| serVersion != FSAppInformation
								.getVersionCode(context)) {
					requestAppStoreStrategy(context.getApplicationContext(),
							refresh);
					showing = false;
				}
			}
		}
		return showing;
	}

	private void requestAppStoreStrategy(Context context, RefreshAppStore refresh) {
		if (refresh != null) {
			mRefreshAppStores.add(refresh);
		}
		if (requesting) {
			if ((System.currentTimeMillis() - mLastRequestTime) < 10000) {
				return;
			}
		}
		FSLogcat.d(TAG, "request AppStore Strategy");
		requesting = true;
		mLastRequestTime = System.currentTimeMillis();
		try {
			FSDas.getInstance().get(FSDasReq.PO_STEVEJOBS,
					FSHttpParams.newParams(), new StrategyHandler(context));
		} catch (FSDasException e) {
		}
	}

	private class StrategyHandler extends FSHandler {
		private Context mContext;

		public StrategyHandler(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		public void onSuccess(SResp sresp) {
			try {
				FSStevejobsEntity entity = (FSStevejobsEntity) sresp
						.getEntity();
				if (entity.isApproved()) {
					FSPreference.getInstance().putLong(
							FSPreference.PrefID.PREF_SHOW_APPSTORE_VERSION,
							FSAppInformation.getVersionCode(mContext));
					// Removing from the front before each call delivers every queued callback
					// exactly once, even if a callback queues another.
					while (!Utils.isEmptyArray(mRefreshAppStores)) {
						mRefreshAppStores.remove(0).refreshAppStore(true);
					}
				}
			} catch (Exception e) {
			}
			// Also runs after a cast or parsing exception, so the in-flight flag is cleared
			// whatever the reply held.
			destroy();
		}

		@Override
		public void onFailed(EResp eresp) {
			destroy();
		}

		private void destroy() {
			requesting = false;
			mContext = null;
		}
	}
}
