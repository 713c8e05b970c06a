// Stand-in for the Sina Weibo Android SDK 2.x (com.sina.weibo.sdk), which no registry serves. Own code with only
// the members the app calls; it answers as a phone without the Weibo app and without a Weibo sign-in, so
// nothing is ever shared or authorised.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	/** The returned handle reports the Weibo app as not installed. */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return false;
			}
		};
	}
}
