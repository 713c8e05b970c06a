package com.obrilor.video.entity;

import java.util.List;

/**
 * The medias updated since the time stamp the client sent; ts is the stamp for the next request.
 */
public class FSMediaUpdateEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Media> medias;

	/**
	 * Kept as text; pass it back unchanged rather than parsing it.
	 */
	private String ts;

	public List<Media> getMedias() {
		return medias;
	}

	public String getTs() {
		return ts;
	}
}
