/*
 * Holds two mutable request beans, VHistory for a play-history entry and DTask for a download
 * task. Each has an empty constructor for filling through setters. Each also has a constructor
 * that copies every field from its database entity, FSDbHistoryEntity or FSDbDownloadEntity.
 * Neither bean checks or normalises values, so whatever the entity or caller supplies, null
 * included, is passed on unchanged.
 */
package com.obrilor.video.local;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbHistoryEntity;

/**
 * The requests the screens hand to FSLocal.
 */
public class FSLocalType {

	/**
	 * A play history entry: which episode of which media is being watched.
	 */
	public static class VHistory {
		/**
		 * Filled from the entity's getType(), not from a getter named after the field.
		 */
		private String mediaType;
		private String mediaID;
		private String mediaName;
		private String episodeID;
		private String episodeNum;
		private String episodeName;

		/**
		 * Leaves all six fields null until the setters run.
		 */
		public VHistory() {
		}

		/**
		 * Copies all six fields, so e must be non-null or a NullPointerException is thrown.
		 */
		public VHistory(FSDbHistoryEntity e) {
			mediaType = e.getType();
			mediaID = e.getMediaID();
			mediaName = e.getMediaName();
			episodeID = e.getEpisodeID();
			episodeNum = e.getEpisodeNum();
			episodeName = e.getEpisodeName();
		}

		public String getMediaType() {
			return mediaType;
		}

		public void setMediaType(String mediaType) {
			this.mediaType = mediaType;
		}

		public String getMediaID() {
			return mediaID;
		}

		public void setMediaID(String mediaID) {
			this.mediaID = mediaID;
		}

		public String getMediaName() {
			return mediaName;
		}

		public void setMediaName(String mediaName) {
			this.mediaName = mediaName;
		}

		public String getEpisodeID() {
			return episodeID;
		}

		public void setEpisodeID(String episodeID) {
			this.episodeID = episodeID;
		}

		public String getEpisodeNum() {
			return episodeNum;
		}

		public void setEpisodeNum(String episodeNum) {
			this.episodeNum = episodeNum;
		}

		public String getEpisodeName() {
			return episodeName;
		}

		public void setEpisodeName(String episodeName) {
			this.episodeName = episodeName;
		}
	}

	/**
	 * A download task: one episode of a media in one definition.
	 */
	public static class DTask {
		/**
		 * Unlike VHistory it has no media type, but it adds the definition, which is the pair of
		 * definitionCode and definitionName.
		 */
		private String mediaID;
		private String mediaName;
		private String episodeID;
		private String episodeNum;
		private String episodeName;
		private String definitionCode;
		private String definitionName;

		/**
		 * Leaves all seven fields null until the setters run.
		 */
		public DTask() {
		}

		/**
		 * Copies all seven fields including both definition values, so e must be non-null.
		 */
		public DTask(FSDbDownloadEntity e) {
			mediaID = e.getMediaID();
			mediaName = e.getMediaName();
			episodeID = e.getEpisodeID();
			episodeNum = e.getEpisodeNum();
			episodeName = e.getEpisodeName();
			definitionCode = e.getDefinitionCode();
			definitionName = e.getDefinitionName();
		}

		public String getMediaID() {
			return mediaID;
		}

		public void setMediaID(String mediaID) {
			this.mediaID = mediaID;
		}

		public String getMediaName() {
			return mediaName;
		}

		public void setMediaName(String mediaName) {
			this.mediaName = mediaName;
		}

		public String getEpisodeID() {
			return episodeID;
		}

		public void setEpisodeID(String episodeID) {
			this.episodeID = episodeID;
		}

		public String getEpisodeNum() {
			return episodeNum;
		}

		public void setEpisodeNum(String episodeNum) {
			this.episodeNum = episodeNum;
		}

		public String getEpisodeName() {
			return episodeName;
		}

		public void setEpisodeName(String episodeName) {
			this.episodeName = episodeName;
		}

		public String getDefinitionCode() {
			return definitionCode;
		}

		public void setDefinitionCode(String definitionCode) {
			this.definitionCode = definitionCode;
		}

		public String getDefinitionName() {
			return definitionName;
		}

		public void setDefinitionName(String definitionName) {
			this.definitionName = definitionName;
		}
	}
}
