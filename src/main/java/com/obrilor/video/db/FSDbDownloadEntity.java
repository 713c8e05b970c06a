/*
 * Describes one download of a media episode in one definition, built in pieces. The DTask
 * constructor gives the episode and definition that were asked for, the FSMediaEntity one gives
 * media details, and the Download one gives infohash, size and definition code. Each constructor
 * fills only its own fields and leaves the rest null or zero. Both timestamps start at the second
 * the entity is built.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.local.FSLocalType;

import java.io.Serializable;

/**
 * One row of fs_download: a media episode downloaded in one definition. Serializable: it travels
 * in an Intent.
 */
public class FSDbDownloadEntity implements Serializable {

	/**
	 * Changing this value makes serialized instances from before the change fail to deserialize,
	 * including any still held in an Intent.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Zero until setRecordID is called; none of the constructors fills it.
	 */
	private int recordID;
	// 任务ID
	private String infohash;
	private String channel;
	/**
	 * Set by both the DTask and the Download constructors, so either kind of partial entity names
	 * its definition.
	 */
	private String definitionCode;
	private String definitionName;
	private String mediaID;
	private String mediaName;
	private String episodeID;
	private String episodeNum;
	private String episodeName;
	/**
	 * Only the Download constructor sets it; an entity built from a DTask or a media has 0.
	 */
	private long fileSize;
	private String poster;
	private String still;
	private String director;
	private String actor;
	private String category;
	private String area;
	private String releaseDate;
	/**
	 * Kept as a String; nothing here parses it as a number.
	 */
	private String score;
	private String aword;
	/**
	 * No constructor sets it; it stays null until setPath.
	 */
	private String path;
	// 0: 下载中, 1: 暂停, 2: 完成
	private int downloadState;
	// 0: 服务器未确认, 1: 已确认
	private int addState;
	// 更新时间(秒)
	private long updateTM = System.currentTimeMillis() / 1000;
	// 创建时间(秒)
	private long createTM = System.currentTimeMillis() / 1000;

	/**
	 * Every field starts null or zero, so downloadState 0 and addState 0 are the first codes of
	 * their lists, and both times are the current second.
	 */
	public FSDbDownloadEntity() {
	}

	/**
	 * The episode and definition a download task asks for.
	 */
	public FSDbDownloadEntity(FSLocalType.DTask t) {
		// Copies only which episode and which definition; infohash, size, media details and path
		// stay empty.
		mediaID = t.getMediaID();
		mediaName = t.getMediaName();
		episodeID = t.getEpisodeID();
		episodeNum = t.getEpisodeNum();
		episodeName = t.getEpisodeName();
		definitionCode = t.getDefinitionCode();
		definitionName = t.getDefinitionName();
	}

	/**
	 * The media details the server returns, for FSDownloadDao.update.
	 */
	public FSDbDownloadEntity(FSMediaEntity m) {
		// Fills mediaID and the display fields only; the episode and definition fields stay null,
		// so the entity names a media and not an episode.
		mediaID = m.getId();
		mediaName = m.getName();
		poster = m.getPoster();
		still = m.getStill();
		aword = m.getAword();
	}

	/**
	 * The download address the server returns, for FSDownloadDao.update1.
	 */
	public FSDbDownloadEntity(FSBaseEntity.Download d) {
		// The result pairs an infohash and file size with a definition code, with no media or
		// episode.
		infohash = d.getInfohash();
		fileSize = d.getFilesize();
		definitionCode = d.getCode();
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getInfohash() {
		return infohash;
	}

	public void setInfohash(String infohash) {
		this.infohash = infohash;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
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

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDownloadState() {
		return downloadState;
	}

	/**
	 * Any int is accepted; only 0, 1 and 2 have a meaning listed on the field.
	 */
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}

	public long getUpdateTM() {
		return updateTM;
	}

	/**
	 * Seconds, like createTM; nothing in this class refreshes it when other fields change.
	 */
	public void setUpdateTM(long updateTM) {
		this.updateTM = updateTM;
	}

	public long getCreateTM() {
		return createTM;
	}

	public void setCreateTM(long createTM) {
		this.createTM = createTM;
	}
}
