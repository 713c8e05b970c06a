package com.obrilor.kuaikan.play;

import android.text.TextUtils;

/**
 * What the player needs to play an online video: a media episode (isMedia) or a single video.
 * The setters chain.
 */
public class VideoParam extends DataForPlay {
	public String mediaId;
	public String mediaName;
	public String subjectVideoId;
	public String subjectVideoName;
	public String episodeNum;
	public int historyPosition = 0;
	public boolean isMedia = false;
	/** Set when the player moves on to the next video by itself. */
	public boolean isAuto = false;

	/**
	 * A media episode needs the media and episode ids, a single video its own id.
	 */
	@Override
	public boolean isLegal() {
		if (TextUtils.isEmpty(subjectVideoId) || historyPosition < 0) {
			return false;
		}
		return !isMedia || !TextUtils.isEmpty(mediaId);
	}

	public VideoParam setMediaId(String mediaId) {
		this.mediaId = mediaId;
		return this;
	}

	public VideoParam setMediaName(String mediaName) {
		this.mediaName = mediaName;
		return this;
	}

	public VideoParam setSubjectVideoId(String subjectVideoId) {
		this.subjectVideoId = subjectVideoId;
		return this;
	}

	public VideoParam setSubjectVideoName(String subjectVideoName) {
		this.subjectVideoName = subjectVideoName;
		return this;
	}

	public VideoParam setEpisodeNum(String episodeNum) {
		this.episodeNum = episodeNum;
		return this;
	}

	public VideoParam setChannelCode(String channelCode) {
		this.channelCode = channelCode;
		return this;
	}

	public VideoParam setMediaFlag(boolean isMedia) {
		this.isMedia = isMedia;
		return this;
	}

	public VideoParam setHistoryPosition(int historyPosition) {
		this.historyPosition = historyPosition;
		return this;
	}
}
