/*
 * Read-only holder of a video's id, name, poster, still and aword strings on top of FSBaseEntity.
 * It has no setters, so the fields stay null unless code writes them directly.
 */
package com.obrilor.video.entity;

public class FSVideoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String poster;

	private String still;

	private String aword;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPoster() {
		return poster;
	}

	public String getStill() {
		return still;
	}

	public String getAword() {
		return aword;
	}
}
