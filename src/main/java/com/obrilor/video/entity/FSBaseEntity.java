/*
 * Defines retcode and retmsg, the two fields every server answer carries beside its own data, and
 * the item types that several answers reuse: Play, Site, Content, Media, Video, Download and
 * Block. A subclass adds only its own data fields and inherits these two. All types are
 * Serializable with serialVersionUID 1, and each nested type has a public no-argument constructor.
 * Nothing here checks retcode or retmsg, so deciding what counts as success is left to callers.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * Base of every server answer: retcode and retmsg sit next to the data fields. The nested types
 * are the items the answers share.
 */
public class FSBaseEntity implements Serializable {

	/**
	 * Fixed at 1 so serialized forms stay readable after compatible field changes; each subclass
	 * and nested type declares its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the raw string; this class neither parses nor checks it.
	 */
	private String retcode;

	private String retmsg;

	public FSBaseEntity() {
	}

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getRetmsg() {
		return retmsg;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}

	/** One definition of a playable video. */
	public static class Play implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Unlike filename and http, which have only getters, code, name, infohash and filesize can
		 * also be set on the client.
		 */
		private String code;

		private String name;

		private String infohash;

		private String filename;

		/**
		 * A long, so sizes beyond the int range fit.
		 */
		private long filesize;

		/** URL of the play list JSON. */
		private String http;

		public Play() {
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public String getFilename() {
			return filename;
		}

		public long getFilesize() {
			return filesize;
		}

		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}

		public String getHttp() {
			return http;
		}
	}

	public static class Site implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		private String subscribe_num;

		private String background1;

		private String icon;

		private String aword;

		/**
		 * Write-only here: upinfo and uptime have setters but no getters in this class.
		 */
		private String upinfo;

		private String uptime;

		public Site() {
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

		public String getSubscribe_num() {
			return subscribe_num;
		}

		public void setSubscribe_num(String subscribe_num) {
			this.subscribe_num = subscribe_num;
		}

		public String getBackground1() {
			return background1;
		}

		public void setBackground1(String background1) {
			this.background1 = background1;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getAword() {
			return aword;
		}

		public void setAword(String aword) {
			this.aword = aword;
		}

		public void setUpinfo(String upinfo) {
			this.upinfo = upinfo;
		}

		public void setUptime(String uptime) {
			this.uptime = uptime;
		}
	}

	public static class Content implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private String poster;

		private String still;

		private String template;

		private String update;

		private String duration;

		private String aword;

		public Content() {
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

		public String getTemplate() {
			return template;
		}

		public String getUpdate() {
			return update;
		}

		public String getDuration() {
			return duration;
		}

		public String getAword() {
			return aword;
		}
	}

	public static class Media implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		private String still;

		private String update;

		private String aword;

		private String score;

		/**
		 * A string, not a boolean; this class leaves the meaning of its values to callers.
		 */
		private String isend;

		public Media() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getStill() {
			return still;
		}

		public String getUpdate() {
			return update;
		}

		public String getAword() {
			return aword;
		}

		public String getScore() {
			return score;
		}

		public String getIsend() {
			return isend;
		}
	}

	public static class Video implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Every Video field is read-only; vv is the only number, and the rest are strings.
		 */
		private String id;

		private String name;

		private String still;

		private String duration;

		private String release;

		/** Play count. */
		private long vv;

		public Video() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getStill() {
			return still;
		}

		public String getDuration() {
			return duration;
		}

		public String getRelease() {
			return release;
		}

		public long getVv() {
			return vv;
		}
	}

	/** One downloadable definition of a media episode. */
	public static class Download implements Serializable {

		private static final long serialVersionUID = 1L;

		private String code;

		private String infohash;

		/**
		 * A long like Play.filesize; this class fixes no unit.
		 */
		private long filesize;

		public Download() {
		}

		public String getCode() {
			return code;
		}

		public String getInfohash() {
			return infohash;
		}

		public long getFilesize() {
			return filesize;
		}
	}

	/** A block of the recommend page; no member is read yet. */
	public static class Block implements Serializable {

		private static final long serialVersionUID = 1L;

		public Block() {
		}
	}
}
