/*
 * Lists the channels the server returns. Each Channel holds an id, a name, a code, a template, a
 * streamplay value, a url and four icon strings, plus is_common and is_drag kept as strings. The
 * getters only return the parsed values; nothing here validates or converts them.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSChannelsEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Channel> channels;

	public List<Channel> getChannels() {
		return channels;
	}

	public static class Channel implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		private String code;

		private String template;

		private String streamplay;

		private String url;

		private String icon1;

		private String icon2;

		private String icon3;

		private String icon4;

		/** "1" for a common channel. */
		private String is_common;

		/**
		 * A string flag like is_common; this class does not interpret its values.
		 */
		private String is_drag;

		public Channel() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}

		public String getTemplate() {
			return template;
		}

		public String getStreamplay() {
			return streamplay;
		}

		public String getUrl() {
			return url;
		}

		public String getIcon1() {
			return icon1;
		}

		public String getIcon2() {
			return icon2;
		}

		public String getIcon3() {
			return icon3;
		}

		public String getIcon4() {
			return icon4;
		}

		public String getIs_common() {
			return is_common;
		}

		public String getIs_drag() {
			return is_drag;
		}
	}
}
