// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves. Own code with only the
// members the app calls; it answers as a phone without WeChat, so nothing is ever shared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** The returned handle sees no WeChat app: registering and sending fail, the supported API level is 0. */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.i("WXAPI", "sendReq " + req.transaction + ": WeChat is not installed");
				return false;
			}
		};
	}
}
