/*
 * Mirrors one fs_kk_download row as a mutable bean with setters for its fields. Sizes and the
 * create time are longs, and status is an int. Because equals and hashCode both use only videoId,
 * every record with a null videoId equals every other such record and hashes to 0.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * A local download record (one row of fs_kk_download). It travels to the service as a
 * Serializable extra, so copies are matched by value: two records are equal when they have the
 * same video id, the key by which the DAO refuses duplicates.
 */
public class FSKKDownloadEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id, separate from videoId; equals ignores it.
	 */
	private long id;

	private String videoId;

	private String name;

	private String still;

	/** One of DownloadConstants' states. */
	private int status;

	private long curSize;

	private long totalSize;

	/**
	 * Write-only in this class: it has a setter but no getter.
	 */
	private int percent;

	private String savePath;

	/**
	 * Stores the list reference it is given without copying it, so later changes to that list show
	 * here.
	 */
	private List<String> downloadUrls;

	private String duration;

	private String release;

	/**
	 * Has a setter only, and equals ignores it.
	 */
	private long createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStill() {
		return still;
	}

	public void setStill(String still) {
		this.still = still;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCurSize() {
		return curSize;
	}

	public void setCurSize(long curSize) {
		this.curSize = curSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public List<String> getDownloadUrls() {
		return downloadUrls;
	}

	public void setDownloadUrls(List<String> downloadUrls) {
		this.downloadUrls = downloadUrls;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FSKKDownloadEntity)) {
			return false;
		}
		// Only videoId is compared: two records with ids 3 and 7 but the same videoId are equal.
		String other = ((FSKKDownloadEntity) o).videoId;
		return videoId == null ? other == null : videoId.equals(other);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal videoIds give equal hashes, and null gives 0, since equals
		// treats two null videoIds as equal.
		return videoId == null ? 0 : videoId.hashCode();
	}
}
