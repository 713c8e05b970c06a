/*
 * Sub-channel answer whose titles list holds SubChannel items, each with an id, a display name and
 * a template string. All are read-only once parsed, and nothing is converted.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSKKSubChannelsEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<SubChannel> titles;

	public List<SubChannel> getTitles() {
		return titles;
	}

	public static class SubChannel implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		private String template;

		public SubChannel() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTemplate() {
			return template;
		}
	}
}
