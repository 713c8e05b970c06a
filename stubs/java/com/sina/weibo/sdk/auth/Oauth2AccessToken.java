// Stand-in for the Sina Weibo Android SDK 2.x (com.sina.weibo.sdk), which no registry serves. Own code with only
// the members the app calls; it answers as a phone without the Weibo app and without a Weibo sign-in, so
// nothing is ever shared or authorised.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** An OAuth2 token: the token text, the user id and the expiry time in milliseconds. */
public class Oauth2AccessToken {

	private String mToken = "";
	private String mUid = "";
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads "access_token", "uid" and "expires_in" (seconds from now); a missing bundle gives an empty token. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.setToken(values.getString("access_token", ""));
			token.setUid(values.getString("uid", ""));
			try {
				token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
			} catch (NumberFormatException e) {
				token.setExpiresTime(0);
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
