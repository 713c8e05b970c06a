/*
 * Lazily created singleton that checks file extensions against a fixed table of ";ext:kind"
 * entries, all of which are marked v. The Context passed to getInstance and the constructor is not
 * used.
 */
package com.obrilor.kuaikan.utils;

import android.content.Context;

/**
 * 获取媒体类型
 * 
 */
public class MediaType {
	private static MediaType mediaType = null;

	private MediaType(Context mContext) {
	}

	private String mediaFileType =";rm:v;rmvb:v;mp4:v;3gp:v;3g2:v;mov:v;wm:v;wmv:v;avi:v;divx:v;mkv:v;asf:v;m1v:v;m4v:v;mpeg:v;mpg:v;flv:v;asx:v;ftv:v";
	
	public String getMediaFileType() {
		return mediaFileType;
	}
	
	public static MediaType getInstance(Context context) {
		if (mediaType == null) {
			mediaType = new MediaType(context);
		}
		return mediaType;
	}

	/**
	 * The extension is the lowercased text after the last dot: "Movie.MP4" gives "mp4". With no
	 * dot, lastIndexOf returns -1 and the whole lowercased name is used.
	 */
	public String getMediaType(String pmediaFileType) {
		// get the extension filename
		String ext = pmediaFileType.toLowerCase().trim().substring(pmediaFileType.lastIndexOf(".") + 1);

		// Both delimiters must match, so "mp4" is found but "p4" is not.
		if (mediaFileType.contains(";" + ext + ":")) {
			return ext;
		}
		return "";
	}
	
	public String getFileType(String ext) {
		String filetype = "";
		// This check has no leading ";", so a suffix such as "p4" also gives "v".
		if (mediaFileType.contains(ext + ":v"))
			filetype = "v";
		else if (mediaFileType.contains(ext + ":a"))
			filetype = "a";
		return filetype;
	}

}
