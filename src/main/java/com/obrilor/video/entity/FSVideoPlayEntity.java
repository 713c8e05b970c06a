package com.obrilor.video.entity;

import java.util.List;

/**
 * Play info of a video: its definitions and the one selected.
 */
public class FSVideoPlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String video;

	private String selected;

	private List<Play> mp4;

	public String getVideo() {
		return video;
	}

	public String getSelected() {
		return selected;
	}

	/**
	 * Returns the held list itself, so changes made by a caller show up here.
	 */
	public List<Play> getMp4() {
		return mp4;
	}
}
