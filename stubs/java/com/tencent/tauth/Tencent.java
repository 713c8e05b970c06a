// Stand-in for the QQ Open SDK (com.tencent.tauth), which no registry serves. Own code with only the members
// the app calls; it answers as a phone without QQ, so nothing is ever shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private void notInstalled(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ is not installed", "appId " + mAppId));
		}
	}
}
