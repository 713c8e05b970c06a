package com.obrilor.video.entity;

public class FSVideoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}
}
