/*
 * Runs Weibo SSO authorization for an Activity and hands the resulting token to a callback.
 * initWeiBoAuthorize stores the callback and starts the SsoHandler with an inner AuthListener. On
 * completion the listener parses the token and passes it to the callback before checking it. It
 * then either saves the token through FSWeiBoTokenKeeper with a success toast, or shows a failure
 * toast that includes any returned code. Cancel and SDK errors only show a toast and log; they
 * never invoke the callback.
 */
package com.obrilor.share.bll;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.share.FSLogcat;
import com.obrilor.share.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class FSWeiBoAuth {

	private static final String TAG = FSWeiBoAuth.class.getSimpleName();
	
	private OnAuthSuccess mOnAuthSuccess;

	private Activity mContext;
	
	 /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;

    public FSWeiBoAuth (Activity context){
    	mContext = context;
    }
    
    /**
     * The callback is stored before authorize starts, so it is in place when the listener fires. A
     * later call replaces it.
     */
    public void initWeiBoAuthorize(SsoHandler soSsoHandler ,OnAuthSuccess onAuthSuccess){
    	mOnAuthSuccess = onAuthSuccess;
    	soSsoHandler.authorize(new AuthListener());
    }
    
    /**
     * With no callback registered, the token is dropped without notice.
     */
    private void handleAuthSuccess(Oauth2AccessToken accessToken){
    	if(mOnAuthSuccess != null){
    		mOnAuthSuccess.handleOnAuthSuccess(accessToken);
    	}
    }
    
    public interface OnAuthSuccess{
    	void handleOnAuthSuccess(Oauth2AccessToken accessToken);
    }
    
	/**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
        	FSLogcat.e(TAG, "AuthListener onComplete");
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The callback receives the token even when its session is invalid, so the callback
            // itself must check isSessionValid.
            handleAuthSuccess(mAccessToken);
            
            // Only a valid token is written to storage. An invalid one is reported and then
            // discarded.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                FSWeiBoTokenKeeper.writeAccessToken(mContext, mAccessToken);
                Toast.makeText(mContext, 
                        R.string.weibosdk_toast_auth_success, Toast.LENGTH_SHORT).show();
               FSLogcat.d(TAG,"onComplete  sessionValid!");
            } else {
            	 FSLogcat.d(TAG,"onComplete sessionInvalid!");
                // An authorization code returned in the bundle is added to the failure message
                // when it is not empty.
                String code = values.getString("code");
                String message = mContext.getString(R.string.weibosdk_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            // Cancelling shows a toast but does not call OnAuthSuccess, so callers get no signal
            // for this case.
            Toast.makeText(mContext, 
                    R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
            FSLogcat.e(TAG,"AuthListener onCancel");
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	FSLogcat.e(TAG,"AuthListener onWeiboException");
            Toast.makeText(mContext, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
