/*
 * Carries one favorite, a media or a single video as type tells. The two converting constructors
 * build partial entities from server answers: the FSMediaEntity one copies id, name and images,
 * while the FSVideoEntity one copies only the id. checkFlag, isend and createTM have defaults, so
 * a fresh entity reads as seen, finished and created at the current second.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;

import java.io.Serializable;

/**
 * One row of fs_favorite.
 */
public class FSDbFavoriteEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set; no constructor here fills it.
	 */
	private int recordID;
	/**
	 * No constructor sets it.
	 */
	private String channel;
	// media_type: FSDbType.MediaType name
	private String type;
	private String mediaID;
	private String mediaName;
	private String poster;
	private String still;
	private String director;
	private String actor;
	private String category;
	private String area;
	private String releaseDate;
	private String score;
	private String aword;
	// update_info: 更新至XX集
	private String update;
	// "1": 有未查看的更新
	private String checkFlag = "0";
	// "1": 完结, "0": 未完结
	private String isend = "1";
	// 创建时间(秒)
	private long createTM = System.currentTimeMillis() / 1000;

	/**
	 * Leaves type null; only the two converting constructors set it.
	 */
	public FSDbFavoriteEntity() {
	}

	/**
	 * The media details the server returns, for FSFavoriteDao.update.
	 */
	public FSDbFavoriteEntity(FSMediaEntity m) {
		// type takes the name of FSDbType.MediaType.MEDIA, the form the media_type column holds.
		type = FSDbType.MediaType.MEDIA.getName();
		mediaID = m.getId();
		mediaName = m.getName();
		poster = m.getPoster();
		still = m.getStill();
		aword = m.getAword();
	}

	/**
	 * The video details the server returns, for FSFavoriteDao.update.
	 */
	public FSDbFavoriteEntity(FSVideoEntity v) {
		// Only type and mediaID are set; the name and images stay null until their setters are
		// called.
		type = FSDbType.MediaType.VIDEO.getName();
		mediaID = v.getId();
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

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getCheckFlag() {
		return checkFlag;
	}

	/**
	 * A String, not a boolean, so it is compared with equals, "1" against "0".
	 */
	public void setCheckFlag(String checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getIsend() {
		return isend;
	}

	/**
	 * With the default "1", a favorite saved without this value reads as finished.
	 */
	public void setIsend(String isend) {
		this.isend = isend;
	}

	public long getCreateTM() {
		return createTM;
	}

	/**
	 * Seconds since the epoch, as the default value shows.
	 */
	public void setCreateTM(long createTM) {
		this.createTM = createTM;
	}
}
