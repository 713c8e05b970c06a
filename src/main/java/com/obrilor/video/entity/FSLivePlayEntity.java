package com.obrilor.video.entity;

public class FSLivePlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;
}
