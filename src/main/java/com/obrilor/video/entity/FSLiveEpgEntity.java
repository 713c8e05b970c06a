/*
 * Live schedule answer. The outer class adds no list field, and each Epg keeps its begin and end
 * times as longs next to a timeshow string.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

public class FSLiveEpgEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	/** One programme of a live channel's schedule. */
	public static class Epg implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		/**
		 * Begin and end are longs with no unit fixed here, so compare them only with each other.
		 */
		private long begintime;

		private long endtime;

		private String timeshow;

		public Epg() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public long getBegintime() {
			return begintime;
		}

		public long getEndtime() {
			return endtime;
		}

		public String getTimeshow() {
			return timeshow;
		}
	}
}
