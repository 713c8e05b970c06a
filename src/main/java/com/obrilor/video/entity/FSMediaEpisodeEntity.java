/*
 * Episode answer made of two lists, episodes and definitions. Each Episode starts in the stateless
 * download state, and the client moves it among stateless, selected and downloaded through
 * setState. Preview comes from the server. A Definition pairs a display name with a code string.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSMediaEpisodeEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Episode> episodes;

	private List<Definition> definitions;

	public List<Episode> getEpisodes() {
		return episodes;
	}

	public List<Definition> getDefinitions() {
		return definitions;
	}

	public static class Episode implements Serializable {

		private static final long serialVersionUID = 1L;

		/** Download choice of an episode in the episode list; set on the client. */
		public enum EpisodeDownloadState {
			stateless, selected, downloaded
		}

		private String id;

		private String name;

		/**
		 * Episode number, kept as a string.
		 */
		private String num;

		/** A preview can't be downloaded. */
		private boolean preview;

		/**
		 * A new Episode starts stateless; setState is the only method in this class that changes
		 * it.
		 */
		private EpisodeDownloadState state = EpisodeDownloadState.stateless;

		public Episode() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getNum() {
			return num;
		}

		public boolean isPreview() {
			return preview;
		}

		public EpisodeDownloadState getState() {
			return state;
		}

		public void setState(EpisodeDownloadState state) {
			this.state = state;
		}
	}

	public static class Definition implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private String code;

		public Definition() {
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}
	}
}
