/*
 * Holds one app download as plain fields with getters and setters and no logic of its own.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * One row of fs_appdownload: an app download, keyed by id and version.
 */
public class FSDbAppDownloadEntity implements Serializable {

	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String version;
	private String name;
	private String iconURL;
	private String downloadURL;
	private String MD5;
	/**
	 * An int, so the largest size it holds is 2,147,483,647, about 2 GB.
	 */
	private int size;
	// 1: 等待, 2: 下载中, 3/4/6: 暂停, 5: 已下载, 9: 已安装
	private int state = 1;
	private String path;
	private String packageName;
	// 详情页面
	private String detailUrl;

	/**
	 * Every field starts null or zero except state, which starts at 1, waiting.
	 */
	public FSDbAppDownloadEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getState() {
		return state;
	}

	/**
	 * Any int is accepted; the codes listed on the field are not checked here.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
