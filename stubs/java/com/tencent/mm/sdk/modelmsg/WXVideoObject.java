// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves. Own code with only the
// members the app calls; it answers as a phone without WeChat, so nothing is ever shared.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

	public String videoUrl;

	/** A video needs a URL of at most 10240 characters. */
	@Override
	public boolean checkArgs() {
		return videoUrl != null && videoUrl.length() > 0 && videoUrl.length() <= 10240;
	}
}
