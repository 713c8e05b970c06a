package com.obrilor.video.entity;

/**
 * Play info of a live channel (PL_LIVE_PlAY): the stream's address and its infohash.
 */
public class FSLivePlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Only getters, so nothing here changes the address after it is read.
	 */
	private String infohash;

	private String url;

	public String getInfohash() {
		return infohash;
	}

	public String getUrl() {
		return url;
	}
}
