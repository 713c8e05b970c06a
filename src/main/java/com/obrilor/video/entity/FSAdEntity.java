package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSAdEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<AD> ad_list;

	public List<AD> getAd_list() {
		return ad_list;
	}

	public static class AD implements Serializable {

		private static final long serialVersionUID = 1L;

		private String format;

		/** URL of the material, replaced by its local path once it is loaded. */
		private String material;

		/** Seconds the ad is shown. */
		private int time;

		private String ad_type;

		public AD() {
		}

		public String getFormat() {
			return format;
		}

		public String getMaterial() {
			return material;
		}

		/**
		 * Overwrites the URL in place, so once loading is done the URL can no longer be read from
		 * this object.
		 */
		public void setMaterial(String material) {
			this.material = material;
		}

		public int getTime() {
			return time;
		}

		public String getAd_type() {
			return ad_type;
		}
	}

	/** An expose report: sent when playback reaches point (seconds; negative means at the end). */
	public static class View implements Serializable {

		private static final long serialVersionUID = 1L;

		private int point;

		private String provider;

		private String url;

		public View() {
		}

		/**
		 * Negative means at the end, so test it against 0 before treating it as a time.
		 */
		public int getPoint() {
			return point;
		}

		public String getProvider() {
			return provider;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Like View but without a point, so a click report is not tied to a playback time.
	 */
	public static class Click implements Serializable {

		private static final long serialVersionUID = 1L;

		private String provider;

		private String url;

		public Click() {
		}

		public String getProvider() {
			return provider;
		}

		public String getUrl() {
			return url;
		}
	}
}
