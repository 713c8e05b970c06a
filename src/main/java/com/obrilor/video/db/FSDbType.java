package com.obrilor.video.db;

/**
 * Values stored in the media_type column of history and favorites.
 */
public class FSDbType {

	public enum MediaType {
		/**
		 * Changing these strings leaves rows already stored under the old value unmatched.
		 */
		MEDIA("media"), // 剧集
		VIDEO("video"); // 视频

		private final String name;

		MediaType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
