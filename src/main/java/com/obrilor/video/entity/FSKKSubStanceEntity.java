/*
 * Holds one page of KK videos and four paging counters: hnum, qnum and tnum as strings and tm as a
 * long. Server fields of KKVideo (id, name, still, duration, release, share, aword, plays) sit
 * beside values the client fills in after parsing: a play status, collected and downloaded flags,
 * tags, the chosen PlayUrl and a size. Tag is also reused by FSKKTopics. PlayFile lists the
 * definitions a video offers, and PlayUrl holds the URLs of one of them.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of KK videos with the paging counters the next request sends back.
 */
public class FSKKSubStanceEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<KKVideo> contents;

	private String hnum;

	private String qnum;

	private String tnum;

	/**
	 * The only numeric counter; the other three stay strings.
	 */
	private long tm;

	public List<KKVideo> getContents() {
		return contents;
	}

	public String getHnum() {
		return hnum;
	}

	public String getQnum() {
		return qnum;
	}

	public String getTnum() {
		return tnum;
	}

	public long getTm() {
		return tm;
	}

	public static class KKVideo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		private String still;

		private String duration;

		private String release;

		private String share;

		private String aword;

		/**
		 * One PlayFile per definition, each giving a code and a size string.
		 */
		private List<PlayFile> plays;

		/** Set on the client: not 0 once the video was played in the list. */
		private int status;

		/** The following are set on the client. */
		private boolean collected;

		private boolean downloaded;

		private List<Tag> tagList;

		/**
		 * Null until a definition's URLs are attached through setPlayUrl.
		 */
		private PlayUrl playUrl;

		/**
		 * A long, unlike PlayFile.size, which is a string; nothing here converts between them.
		 */
		private long size;

		public KKVideo() {
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getShare() {
			return share;
		}

		public void setShare(String share) {
			this.share = share;
		}

		/**
		 * Has no setter, unlike the other text fields of KKVideo, so it keeps the parsed value.
		 */
		public String getAword() {
			return aword;
		}

		public List<PlayFile> getPlays() {
			return plays;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public boolean isCollected() {
			return collected;
		}

		public void setCollected(boolean collected) {
			this.collected = collected;
		}

		public boolean isDownloaded() {
			return downloaded;
		}

		public void setDownloaded(boolean downloaded) {
			this.downloaded = downloaded;
		}

		public List<Tag> getTagList() {
			return tagList;
		}

		public void setTagList(List<Tag> tagList) {
			this.tagList = tagList;
		}

		public PlayUrl getPlayUrl() {
			return playUrl;
		}

		public void setPlayUrl(PlayUrl playUrl) {
			this.playUrl = playUrl;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}
	}

	public static class Tag implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		/** Set on the client once the user praised the tag. */
		private boolean praised;

		/**
		 * Has a setter only; Tag exposes no getter for it.
		 */
		private long createTime;

		public Tag() {
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isPraised() {
			return praised;
		}

		public void setPraised(boolean praised) {
			this.praised = praised;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
	}

	/** The download URLs of one definition. */
	public static class PlayUrl implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<String> urls;

		public PlayUrl() {
		}

		public List<String> getUrls() {
			return urls;
		}
	}

	/** One definition of the video and its file size. */
	public static class PlayFile implements Serializable {

		private static final long serialVersionUID = 1L;

		private String code;

		/**
		 * Kept as a string; turning it into a number such as KKVideo.size is left to callers.
		 */
		private String size;

		public PlayFile() {
		}

		public String getCode() {
			return code;
		}

		public String getSize() {
			return size;
		}
	}
}
