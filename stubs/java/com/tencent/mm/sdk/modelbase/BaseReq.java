// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves. Own code with only the
// members the app calls; it answers as a phone without WeChat, so nothing is ever shared.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
