// Stand-in for the Sina Weibo Android SDK 2.x (com.sina.weibo.sdk), which no registry serves. Own code with only
// the members the app calls; it answers as a phone without the Weibo app and without a Weibo sign-in, so
// nothing is ever shared or authorised.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private final Context mContext;
	private final String mAppKey;
	private final String mRedirectUrl;
	private final String mScope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mContext = context;
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}
}
