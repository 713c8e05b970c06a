// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves. Own code with only the
// members the app calls; it answers as a phone without WeChat, so nothing is ever shared.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
