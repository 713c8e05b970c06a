/*
 * Records one play: what was watched and where playback stopped. Four constructors build it from a
 * local VHistory, from a bare video id and name, or from a server FSMediaEntity or FSVideoEntity.
 * All of them except the VHistory one set type to a FSDbType.MediaType name; that one copies the
 * type string as given. playPos and mediaTime are in milliseconds while playTM is in seconds.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.local.FSLocalType;

import java.io.Serializable;

/**
 * One row of fs_history: what was played, and where playing stopped.
 */
public class FSDbHistoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set; no constructor fills it.
	 */
	private int recordID;
	private String channel;
	// media_type: FSDbType.MediaType name
	private String type;
	private String mediaID;
	private String mediaName;
	private String episodeID;
	private String episodeNum;
	private String episodeName;
	private String poster;
	private String still;
	private String director;
	private String actor;
	private String category;
	private String area;
	private String releaseDate;
	private String score;
	private String aword;
	// 播放位置(毫秒)
	private int playPos;
	// 总时长(毫秒)
	private int mediaTime;
	// 播放时间(秒)
	private long playTM = System.currentTimeMillis() / 1000;

	/**
	 * type stays null, and every position and time field is zero except playTM, the current
	 * second.
	 */
	public FSDbHistoryEntity() {
	}

	/**
	 * A media episode being played.
	 */
	public FSDbHistoryEntity(FSLocalType.VHistory v) {
		// Copied as given, without checking it against the FSDbType.MediaType names.
		type = v.getMediaType();
		mediaID = v.getMediaID();
		mediaName = v.getMediaName();
		// Only this constructor fills the episode fields; the others leave them null.
		episodeID = v.getEpisodeID();
		episodeNum = v.getEpisodeNum();
		episodeName = v.getEpisodeName();
	}

	/**
	 * A single video being played.
	 */
	public FSDbHistoryEntity(String videoID, String videoName) {
		// Same type as the FSVideoEntity constructor, but with a name only and no images.
		type = FSDbType.MediaType.VIDEO.getName();
		mediaID = videoID;
		mediaName = videoName;
	}

	/**
	 * The media details the server returns, for FSHistoryDao.updateMedia.
	 */
	public FSDbHistoryEntity(FSMediaEntity m) {
		// Fills the display fields only; episode, play position and duration stay null or zero.
		type = FSDbType.MediaType.MEDIA.getName();
		mediaID = m.getId();
		mediaName = m.getName();
		poster = m.getPoster();
		still = m.getStill();
		aword = m.getAword();
	}

	/**
	 * The video details the server returns, for FSHistoryDao.updateVideo.
	 */
	public FSDbHistoryEntity(FSVideoEntity v) {
		// Unlike the FSDbFavoriteEntity built from a video, this copies the name and images as
		// well as the id.
		type = FSDbType.MediaType.VIDEO.getName();
		mediaID = v.getId();
		mediaName = v.getName();
		poster = v.getPoster();
		still = v.getStill();
		aword = v.getAword();
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getStill() {
		return still;
	}

	public void setStill(String still) {
		this.still = still;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAword() {
		return aword;
	}

	public void setAword(String aword) {
		this.aword = aword;
	}

	public int getPlayPos() {
		return playPos;
	}

	/**
	 * As an int, a millisecond position reaches at most 2,147,483,647, about 596 hours. The
	 * watched share must be computed in floating point: 600000 / 2400000 in int arithmetic gives
	 * 0, not a quarter.
	 */
	public void setPlayPos(int playPos) {
		this.playPos = playPos;
	}

	public int getMediaTime() {
		return mediaTime;
	}

	/**
	 * Milliseconds, like playPos; zero until set, so a division by it has to check for 0.
	 */
	public void setMediaTime(int mediaTime) {
		this.mediaTime = mediaTime;
	}

	public long getPlayTM() {
		return playTM;
	}

	/**
	 * Seconds, while playPos and mediaTime are milliseconds.
	 */
	public void setPlayTM(long playTM) {
		this.playTM = playTM;
	}
}
