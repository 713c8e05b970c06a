/*
 * Carries one stored cookie between FSCookieDao and its callers: insert writes these fields, and
 * select fills a new entity from each row. Text fields start null and are saved as "". createTM
 * starts at the current second, and clear compares that value against its cutoff.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * One row of fs_cookie: the fields of an HttpCookie plus the uri it was received from.
 */
public class FSDbCookieEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled only by FSCookieDao.select from record_id; a newly built entity keeps 0 after insert.
	 */
	private int recordID;
	private String uri = null;
	private String domain = null;
	private String name = null;
	private String value = null;
	private String path = null;
	// 过期时间
	private long expires;
	private boolean discard;
	private boolean secure;
	private int version;
	private String comment = null;
	private String commentURL = null;
	/**
	 * Defaults to true, unlike the other flags, so an entity whose flag is never set is saved with
	 * httponly 1.
	 */
	private boolean httpOnly = true;
	/**
	 * Kept as one string; nothing here parses it into ports.
	 */
	private String portlist = null;
	// 录入时间(秒)
	private long createTM = System.currentTimeMillis() / 1000;

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public boolean isDiscard() {
		return discard;
	}

	public void setDiscard(boolean discard) {
		this.discard = discard;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentURL() {
		return commentURL;
	}

	public void setCommentURL(String commentURL) {
		this.commentURL = commentURL;
	}

	public boolean isHttpOnly() {
		return httpOnly;
	}

	public void setHttpOnly(boolean httpOnly) {
		this.httpOnly = httpOnly;
	}

	public String getPortlist() {
		return portlist;
	}

	public void setPortlist(String portlist) {
		this.portlist = portlist;
	}

	public long getCreateTM() {
		return createTM;
	}

	/**
	 * select overwrites the construction-time default with the stored value, so an entity that was
	 * read back keeps its real age for clear.
	 */
	public void setCreateTM(long createTM) {
		this.createTM = createTM;
	}
}
