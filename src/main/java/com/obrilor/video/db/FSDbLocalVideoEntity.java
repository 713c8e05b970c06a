/*
 * Holds what is known of one video file on the device as plain fields with no logic; nothing here
 * checks that the path exists.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * One row of fs_local_video: a video file found on the device.
 */
public class FSDbLocalVideoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	// 视频文件名
	private String name;
	// 全路径
	private String path;
	// 缩略图路径
	private String thumbnail;
	/**
	 * A long, so files above 2 GB fit, unlike the int size in FSDbAppDownloadEntity.
	 */
	private long size;
	/**
	 * No unit is fixed in this class, so every writer and reader must agree on one.
	 */
	private long playTm;
	private long duration;

	public FSDbLocalVideoEntity() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getPlayTm() {
		return playTm;
	}

	public void setPlayTm(long playTm) {
		this.playTm = playTm;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
