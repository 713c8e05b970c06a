// Stand-in for cn.com.mma.mobile.tracking.api.Countly (MMA ad-tracking SDK), which no registry serves.
// Own code with only the members the app calls: it logs the tracking URLs it is given and sends nothing.
package cn.com.mma.mobile.tracking.api;

import android.util.Log;

public class Countly {

	private static final String TAG = "Countly";
	private static final Countly sInstance = new Countly();

	public static Countly sharedInstance() {
		return sInstance;
	}

	public void onExpose(String url) {
		Log.i(TAG, "onExpose " + url);
	}

	public void onClick(String url) {
		Log.i(TAG, "onClick " + url);
	}
}
