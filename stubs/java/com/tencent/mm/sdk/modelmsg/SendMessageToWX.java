// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves. Own code with only the
// members the app calls; it answers as a phone without WeChat, so nothing is ever shared.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	/** A share request: the message and the scene (0 chat, 1 timeline). */
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;
	}
}
