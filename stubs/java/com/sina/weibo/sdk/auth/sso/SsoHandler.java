// Stand-in for the Sina Weibo Android SDK 2.x (com.sina.weibo.sdk), which no registry serves. Own code with only
// the members the app calls; it answers as a phone without the Weibo app and without a Weibo sign-in, so
// nothing is ever shared or authorised.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final Activity mActivity;
	private final WeiboAuth mWeiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mActivity = activity;
		mWeiboAuth = weiboAuth;
	}

	/** No Weibo app and no sign-in page here: the authorisation ends as cancelled. */
	public void authorize(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	/** No authorisation is ever in progress, so there is no result to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
