// Stand-in for the Sina Weibo Android SDK 2.x (com.sina.weibo.sdk), which no registry serves. Own code with only
// the members the app calls; it answers as a phone without the Weibo app and without a Weibo sign-in, so
// nothing is ever shared or authorised.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
