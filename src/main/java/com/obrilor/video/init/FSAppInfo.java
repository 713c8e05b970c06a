package com.obrilor.video.init;

import com.obrilor.video.fudid.FSAppType;

/**
 * The product and version that FSKKInit and FSAd start with.
 */
public class FSAppInfo {
	private FSAppType appType;
	private String version;

	/**
	 * Both values are stored as given; no null check is made here.
	 */
	public FSAppInfo(FSAppType appType, String version) {
		this.appType = appType;
		this.version = version;
	}

	public FSAppType getAppType() {
		return appType;
	}

	public String getVersion() {
		return version;
	}
}
