/*
 * Strategy answer holding three string settings, uc, play and download, each read-only and never
 * parsed here.
 */
package com.obrilor.video.entity;

/**
 * Strategy answer of the init request.
 */
public class FSCRStrategyEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String uc;

	private String play;

	private String download;

	public String getUc() {
		return uc;
	}

	public String getPlay() {
		return play;
	}

	public String getDownload() {
		return download;
	}
}
