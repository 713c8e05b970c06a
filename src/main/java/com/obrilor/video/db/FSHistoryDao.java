/*
 * Keeps viewing history in the fs_history table, where each row holds media and episode details,
 * the playback position, the total length and the last play time. insert writes a row, and the
 * select methods map rows back to FSDbHistoryEntity ordered by play_tm, newest first. Separate
 * updates change the episode, the descriptive columns, or the playback progress. The progress
 * updates stamp play_tm with the current time in seconds, which moves the row to the top of select
 * and is the value clear(long) compares against. updateMedia and updateVideo set add_state to 1,
 * taking the row out of selectUncompleted, and any failure is rethrown as FSDbException.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 投影的历史数据库操作。
 *
 */
public class FSHistoryDao extends FSDao {

	/**
	 * Passes the handle to FSDao; each method below runs its SQL through the inherited execute or
	 * query.
	 */
	public FSHistoryDao(SQLiteDatabase db) {
		super(db);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal.
	private static String escapeLiteral(String value) {
		// A null value becomes the bare text null, which callers wrap in quotes, so it is compared
		// as a string; for example O'Neil becomes O''Neil.
		return value == null ? "null" : value.replace("'", "''");
	}

	/**
	 * 插入一条记录。
	 * @param entity 投影对象
	 * @throws FSDbException
	 */
	public void insert(FSDbHistoryEntity entity) throws FSDbException {
		try {
			// Text values go through the inherited quote and get a trailing comma so they can be
			// appended in the same order as the column list.
			String channel = quote(entity.getChannel()) + ",";
			String type = quote(entity.getType()) + ",";
			String mediaID = quote(entity.getMediaID()) + ",";
			String mediaName = quote(entity.getMediaName()) + ",";
			String episodeID = quote(entity.getEpisodeID()) + ",";
			String episodeNum = quote(entity.getEpisodeNum()) + ",";
			String episodeName = quote(entity.getEpisodeName()) + ",";
			String poster = quote(entity.getPoster()) + ",";
			String still = quote(entity.getStill()) + ",";
			String director = quote(entity.getDirector()) + ",";
			String actor = quote(entity.getActor()) + ",";
			String category = quote(entity.getCategory()) + ",";
			String area = quote(entity.getArea()) + ",";
			String releaseDate = quote(entity.getReleaseDate()) + ",";
			String score = quote(entity.getScore()) + ",";
			String aword = quote(entity.getAword()) + ",";
			// media_time, play_pos and play_tm are numbers and are appended without quote; play_tm
			// closes the value list and the statement with );.
			String mediaTime = entity.getMediaTime() + ",";
			String playPos = entity.getPlayPos() + ",";
			String playTM = entity.getPlayTM() + ");";

			StringBuilder sql = new StringBuilder();
			sql.append("insert into ").append("fs_history");
			// The column order must match the order in which the values are appended below.
			sql.append("(channel, media_type, media_id, media_name, episode_id, episode_num, episode_name, poster, still, director, actor, category, area, release_date, score, aword, media_time, play_pos, play_tm)");
			sql.append(" values(");
			sql.append(channel);
			sql.append(type);
			sql.append(mediaID);
			sql.append(mediaName);
			sql.append(episodeID);
			sql.append(episodeNum);
			sql.append(episodeName);
			sql.append(poster);
			sql.append(still);
			sql.append(director);
			sql.append(actor);
			sql.append(category);
			sql.append(area);
			sql.append(releaseDate);
			sql.append(score);
			sql.append(aword);
			sql.append(mediaTime);
			sql.append(playPos);
			sql.append(playTM);

			super.execute(sql.toString());

		} catch (Exception e) {
			// Only the message of the original exception is carried into FSDbException.
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 得到历史列表。
	 * @return 历史列表
	 */
	public List<FSDbHistoryEntity> select() throws FSDbException {
		// Three nulls leave out the where clause, so all history is returned, most recent play_tm
		// first.
		return select(null, null, null);
	}

	/**
	 * 根据type, mediaID, episodeNum取出历史。
	 * @param type 历史类型
	 * @param mediaID 历史ID
	 * @param episodeNum 历史集数
	 * @return 历史列表。
	 * @throws FSDbException
	 */
	public List<FSDbHistoryEntity> select(String type, String mediaID, String episodeNum) throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbHistoryEntity> entityList = new ArrayList<FSDbHistoryEntity>();

			StringBuilder sql = new StringBuilder();
			sql.append("select * ");
			sql.append("from ").append("fs_history");

			// The filter narrows in steps: type, media ID and episode number; type and media ID;
			// or type alone. For example type video with a null mediaID gives where
			// media_type='video', while a null type gives no filter even when a media ID is
			// passed.
			if (type != null && mediaID != null) {
				if (episodeNum != null) {
					sql.append(" where media_type='");
					sql.append(escapeLiteral(type));
					sql.append("' and media_id='");
					sql.append(escapeLiteral(mediaID));
					sql.append("' and episode_num='");
					sql.append(escapeLiteral(episodeNum));
					sql.append("'");

				} else {
					sql.append(" where media_type='");
					sql.append(escapeLiteral(type));
					sql.append("' and media_id='");
					sql.append(escapeLiteral(mediaID));
					sql.append("'");
				}

			} else if (type != null && mediaID == null) {
				sql.append(" where media_type='");
				sql.append(escapeLiteral(type));
				sql.append("'");
			}

			sql.append(" order by play_tm desc;");

			cursor = super.query(sql.toString());

			// moveToFirst returns false on an empty result, so an empty list is returned; the flag
			// stays true while the cursor is on a row.
			boolean empty = cursor.moveToFirst();
			while (empty) {
				FSDbHistoryEntity entity = new FSDbHistoryEntity();
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
				entity.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
				entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
				entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
				entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
				entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
				entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
				entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
				entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
				// play_pos and media_time are read as int and play_tm as long, matching how insert
				// appends them as plain numbers.
				entity.setPlayPos(cursor.getInt(cursor.getColumnIndex("play_pos")));
				entity.setMediaTime(cursor.getInt(cursor.getColumnIndex("media_time")));
				entity.setPlayTM(cursor.getLong(cursor.getColumnIndex("play_tm")));
				entityList.add(entity);

				empty = cursor.moveToNext();
			}

			return entityList;

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());

		} finally {
			// The cursor is closed on every path, and an error from close is ignored so it cannot
			// hide the result or the FSDbException.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * 得到未完成的历史列表。
	 * @return 历史列表
	 * @throws FSDbException
	 */
	public List<FSDbHistoryEntity> selectUncompleted() throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbHistoryEntity> entityList = new ArrayList<FSDbHistoryEntity>();

			StringBuilder sql = new StringBuilder();
			sql.append("select * ");
			sql.append("from ").append("fs_history");
			// add_state=0 picks rows that updateMedia or updateVideo have not yet completed, since
			// both write add_state=1.
			sql.append(" where add_state=0");
			sql.append(";");

			cursor = super.query(sql.toString());

			boolean empty = cursor.moveToFirst();
			while (empty) {
				FSDbHistoryEntity entity = new FSDbHistoryEntity();
				// Only the key and episode fields are filled; the descriptive fields keep their
				// defaults.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
				entity.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
				entityList.add(entity);

				empty = cursor.moveToNext();
			}

			return entityList;

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());

		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * 更新记录(集数信息)。
	 * @param mediaID 记录ID
	 * @param episode 集数信息
	 */
	public void updateEpisode(String mediaID, FSDbHistoryEntity episode) throws FSDbException {
		try {
			// Each episode value goes through quote and ends with a comma, so the next column can
			// follow directly.
			String episodeID = "episode_id=" + quote(episode.getEpisodeID()) + ",";
			String episodeNum = "episode_num=" + quote(episode.getEpisodeNum()) + ",";
			String episodeName = "episode_name=" + quote(episode.getEpisodeName()) + ",";
			// play_tm comes from the entity rather than from the clock, so it must use the same
			// unit as the other rows for ordering and clear(long).
			String playTM = "play_tm=" + episode.getPlayTM();
			// The type is fixed to 'media', so a row of another type with the same ID is not
			// changed.
			String where = " where media_type='media' and media_id=" + quote(mediaID) + ";";

			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_history");
			sql.append(" set ");
			sql.append(episodeID);
			sql.append(episodeNum);
			sql.append(episodeName);
			// Switching episodes resets media_time and play_pos to 0, so the previous episode's
			// progress is not carried over.
			sql.append("media_time=0,");
			sql.append("play_pos=0,");
			sql.append(playTM);
			sql.append(where);

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新记录(剧集信息)。
	 * @param mediaID 记录ID
	 * @param media 剧集信息
	 */
	public void updateMedia(String mediaID, FSDbHistoryEntity media) throws FSDbException {
		try {
			String channel = "channel=" + quote(media.getChannel()) + ",";
			String mediaName = "media_name=" + quote(media.getMediaName()) + ",";
			String poster = "poster=" + quote(media.getPoster()) + ",";
			String still = "still=" + quote(media.getStill()) + ",";
			String director = "director=" + quote(media.getDirector()) + ",";
			String actor = "actor=" + quote(media.getActor()) + ",";
			String category = "category=" + quote(media.getCategory()) + ",";
			String area = "area=" + quote(media.getArea()) + ",";
			String releaseDate = "release_date=" + quote(media.getReleaseDate()) + ",";
			String score = "score=" + quote(media.getScore()) + ",";
			String aword = "aword=" + quote(media.getAword()) + ",";
			// add_state=1 takes the row out of selectUncompleted.
			String addState = "add_state=1";
			// Only 'media' rows are matched; updateVideo writes the same columns for 'video' rows.
			String where = " where media_type='media' and media_id=" + quote(mediaID) + ";";

			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_history");
			sql.append(" set ");
			sql.append(channel);
			sql.append(mediaName);
			sql.append(poster);
			sql.append(still);
			sql.append(director);
			sql.append(actor);
			sql.append(category);
			sql.append(area);
			sql.append(releaseDate);
			sql.append(score);
			sql.append(aword);
			sql.append(addState);
			sql.append(where);

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新记录(视频信息)。
	 * @param videoID 记录ID
	 * @param video 视频信息
	 */
	public void updateVideo(String videoID, FSDbHistoryEntity video) throws FSDbException {
		try {
			String channel = "channel=" + quote(video.getChannel()) + ",";
			String mediaName = "media_name=" + quote(video.getMediaName()) + ",";
			String poster = "poster=" + quote(video.getPoster()) + ",";
			String still = "still=" + quote(video.getStill()) + ",";
			String director = "director=" + quote(video.getDirector()) + ",";
			String actor = "actor=" + quote(video.getActor()) + ",";
			String category = "category=" + quote(video.getCategory()) + ",";
			String area = "area=" + quote(video.getArea()) + ",";
			String releaseDate = "release_date=" + quote(video.getReleaseDate()) + ",";
			String score = "score=" + quote(video.getScore()) + ",";
			String aword = "aword=" + quote(video.getAword()) + ",";
			String addState = "add_state=1";
			// Only 'video' rows are matched, using the video ID as media_id.
			String where = " where media_type='video' and media_id=" + quote(videoID) + ";";

			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_history");
			sql.append(" set ");
			sql.append(channel);
			sql.append(mediaName);
			sql.append(poster);
			sql.append(still);
			sql.append(director);
			sql.append(actor);
			sql.append(category);
			sql.append(area);
			sql.append(releaseDate);
			sql.append(score);
			sql.append(aword);
			sql.append(addState);
			sql.append(where);

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新记录(播放信息)。
	 * @param mediaID 投影ID
	 * @param episodeNum 集数ID
	 * @param playPos 播放时间
	 * @param mediaTime 投影总时长
	 * @throws FSDbException
	 */
	public void update(String mediaID, String episodeNum, int playPos, int mediaTime) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_history");
			sql.append(" set ");
			sql.append("play_pos=").append(playPos);
			sql.append(", media_time=").append(mediaTime);
			// play_tm becomes the current time in whole seconds, so 1700000000999 ms gives
			// 1700000000, and the row moves to the top of select.
			sql.append(", play_tm=").append(System.currentTimeMillis() / 1000);
			sql.append(" where media_type='");
			sql.append("media");
			sql.append("' and media_id=");
			sql.append(quote(mediaID));
			// Both the media ID and the episode number must match, so only the row for that
			// episode changes.
			sql.append(" and episode_num=");
			sql.append(quote(episodeNum));
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新记录(播放信息)。
	 * @param videoID 视频ID
	 * @param playPos 播放时间
	 * @param mediaTime 投影总时长
	 * @throws FSDbException
	 */
	public void update(String videoID, int playPos, int mediaTime) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_history");
			sql.append(" set ");
			sql.append("play_pos=").append(playPos);
			sql.append(", media_time=").append(mediaTime);
			sql.append(", play_tm=").append(System.currentTimeMillis() / 1000);
			sql.append(" where media_type='");
			sql.append("video");
			sql.append("' and media_id=");
			// No episode key is used here, so the video ID alone selects the row.
			sql.append(quote(videoID));
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 删除此记录。
	 * @param recordID 记录ID
	 * @throws FSDbException
	 */
	public void delete(int recordID) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append("fs_history");
			// Deletes by record_id, the key that select fills into each entity.
			sql.append(" where record_id=").append(recordID).append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 删除媒体类型的记录。
	 * @param type 历史类型
	 * @throws FSDbException
	 */
	public void delete(String type) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append("fs_history");
			// Removes all history of one type; for example quote of video clears every video row.
			sql.append(" where media_type=");
			sql.append(quote(type));
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 判断是否存在此记录。
	 * @param type 历史类型
	 * @param mediaID 历史ID
	 * @return true: 存在此记录; false: 不存在此记录。
	 * @throws FSDbException
	 */
	public boolean exist(String type, String mediaID) throws FSDbException {
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select record_id ");
			sql.append("from ").append("fs_history");
			sql.append(" where media_type='");
			sql.append(escapeLiteral(type));
			sql.append("' and media_id='");
			sql.append(escapeLiteral(mediaID));
			sql.append("'");
			sql.append(";");

			cursor = super.query(sql.toString());

			// getCount is read without moving the cursor; any count above zero gives true.
			int count = cursor.getCount();
			if (count != 0)
				return true;
			else
				return false;

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());

		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * 清除所有记录。
	 * @throws FSDbException
	 */
	public void clear() throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			// With no where clause, every history row is deleted.
			sql.append("delete from ").append("fs_history");
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 删除指定时间之前的记录。
	 * @param beforeTM 指定的时间
	 * @throws FSDbException
	 */
	public void clear(long beforeTM) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append("fs_history");
			// beforeTM must be in the same unit as play_tm: rows stamped by the progress updates
			// hold seconds, so a millisecond value would be larger than all of them and delete
			// every such row.
			sql.append(" where play_tm<");
			sql.append(beforeTM);
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

}
