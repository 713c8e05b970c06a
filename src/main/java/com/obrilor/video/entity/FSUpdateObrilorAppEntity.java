package com.obrilor.video.entity;

/**
 * The newest app version; flag is "none", "prompt" or "force".
 */
public class FSUpdateObrilorAppEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String version;

	private String name;

	/** URL-encoded download URL of the package. */
	private String url;

	private String md5;

	private String flag;

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returned still encoded. Decode it before use: %2F becomes /.
	 */
	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public String getFlag() {
		return flag;
	}
}
