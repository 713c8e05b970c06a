/*
 * Reads and writes rows of the fs_favorite table by building SQL text and running it through the
 * inherited execute and query calls. insert stores a favorite with its creation time, and the
 * select methods map cursor rows back to FSDbFavoriteEntity objects. The update methods change the
 * descriptive columns, the check flag, or the end flag and update text. The add_state column ties
 * two calls together: selectUncompleted returns rows whose add_state is 0, and the full update by
 * type and media ID sets it to 1, which takes the row out of that list. A failure in any method is
 * rethrown as FSDbException carrying only the original message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 投影的收藏数据库操作。
 *
 */
public class FSFavoriteDao extends FSDao {

	/**
	 * Passes the handle to FSDao; each method below runs its SQL through the inherited execute or
	 * query.
	 */
	public FSFavoriteDao(SQLiteDatabase db) {
		super(db);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal.
	private static String escapeLiteral(String value) {
		// A null value becomes the bare text null, which callers then wrap in quotes, so it is
		// compared as a four-letter string rather than as SQL NULL; for example O'Neil becomes
		// O''Neil.
		return value == null ? "null" : value.replace("'", "''");
	}

	/**
	 * 插入一条记录。
	 * @param entity 投影对象
	 * @throws FSDbException
	 */
	public void insert(FSDbFavoriteEntity entity) throws FSDbException {
		try {
			// Each value goes through the inherited quote and gets a trailing comma, so the pieces
			// can be appended one after another in the same order as the column list.
			String channel = quote(entity.getChannel()) + ",";
			String type = quote(entity.getType()) + ",";
			String mediaID = quote(entity.getMediaID()) + ",";
			String mediaName = quote(entity.getMediaName()) + ",";
			String poster = quote(entity.getPoster()) + ",";
			String still = quote(entity.getStill()) + ",";
			String director = quote(entity.getDirector()) + ",";
			String actor = quote(entity.getActor()) + ",";
			String category = quote(entity.getCategory()) + ",";
			String area = quote(entity.getArea()) + ",";
			String releaseDate = quote(entity.getReleaseDate()) + ",";
			String score = quote(entity.getScore()) + ",";
			String aword = quote(entity.getAword()) + ",";
			String update = quote(entity.getUpdate()) + ",";
			String checkFlag = quote(entity.getCheckFlag()) + ",";
			String isend = quote(entity.getIsend()) + ",";
			// create_tm is appended without quote and closes both the value list and the
			// statement; for example a createTM of 1700000000 ends the SQL with 1700000000);.
			String createTM = entity.getCreateTM() + ");";

			StringBuilder sql = new StringBuilder();
			sql.append("insert into ").append("fs_favorite");
			// The column order must match the order in which the values are appended below, so a
			// new column has to be added in both places.
			sql.append("(channel, media_type, media_id, media_name, poster, still, director, actor, category, area, release_date, score, aword, update_info, check_flag, isend, create_tm)");
			sql.append(" values(");
			sql.append(channel);
			sql.append(type);
			sql.append(mediaID);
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
			sql.append(update);
			sql.append(checkFlag);
			sql.append(isend);
			sql.append(createTM);

			super.execute(sql.toString());

		} catch (Exception e) {
			// Only the message of the original exception is carried into FSDbException.
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 得到投影列表。
	 * @return 投影列表
	 */
	public List<FSDbFavoriteEntity> select() throws FSDbException {
		// Two nulls skip the where clause, so every favorite is returned, newest create_tm first.
		return select(null, null);
	}

	/**
	 * 根据type, mediaID取出投影。
	 * @param type 投影类型
	 * @param mediaID 投影ID
	 * @return 投影列表。
	 * @throws FSDbException
	 */
	public List<FSDbFavoriteEntity> select(String type, String mediaID) throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbFavoriteEntity> entityList = new ArrayList<FSDbFavoriteEntity>();

			StringBuilder sql = new StringBuilder();
			sql.append("select * ");
			sql.append("from ").append("fs_favorite");

			// The filter is applied only when both arguments are non-null; if either one is null
			// the whole table is returned.
			if (type != null && mediaID != null) {
				sql.append(" where media_type='");
				sql.append(escapeLiteral(type));
				sql.append("' and media_id='");
				sql.append(escapeLiteral(mediaID));
				sql.append("'");
			}

			sql.append(" order by create_tm desc;");

			cursor = super.query(sql.toString());

			// moveToFirst returns false on an empty result, so the loop is skipped and an empty
			// list comes back; the flag stays true while the cursor sits on a row.
			boolean empty = cursor.moveToFirst();
			while (empty) {
				FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
				// Columns are looked up by name, so the order of the select * columns does not
				// matter; isend is not copied into the entity.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
				entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
				entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
				entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
				entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
				entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
				entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
				entity.setUpdate(cursor.getString(cursor.getColumnIndex("update_info")));
				entity.setCheckFlag(cursor.getString(cursor.getColumnIndex("check_flag")));
				entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
				entityList.add(entity);

				empty = cursor.moveToNext();
			}

			return entityList;

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());

		} finally {
			// Closing in finally releases the cursor on both the return and the exception path; an
			// error while closing is swallowed so it cannot replace the result or the
			// FSDbException.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * 得到未完成的投影列表。
	 * @return 投影列表
	 * @throws FSDbException
	 */
	public List<FSDbFavoriteEntity> selectUncompleted() throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbFavoriteEntity> entityList = new ArrayList<FSDbFavoriteEntity>();

			StringBuilder sql = new StringBuilder();
			sql.append("select * ");
			sql.append("from ").append("fs_favorite");
			// add_state=0 selects rows the full update has not yet completed, since that update
			// writes add_state=1.
			sql.append(" where add_state=0");
			sql.append(";");

			cursor = super.query(sql.toString());

			boolean empty = cursor.moveToFirst();
			while (empty) {
				FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
				// Only record ID, type and media ID are filled; the other entity fields keep their
				// defaults.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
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
	 * 得到未完结的Media的列表。
	 * @return 列表FSDbFavoriteEntity对象
	 * @throws FSDbException 数据库访问时产生的异常
	 */
	public List<FSDbFavoriteEntity> selectNotEndsMedias() throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbFavoriteEntity> entityList = new ArrayList<FSDbFavoriteEntity>();

			StringBuilder sql = new StringBuilder();
			sql.append("select * ");
			sql.append("from ").append("fs_favorite");
			// Keeps rows that are not ended (isend=0) and whose type is the name given by
			// FSDbType.MediaType.MEDIA.
			sql.append(" where isend=0 and media_type='");
			sql.append(FSDbType.MediaType.MEDIA.getName());
			sql.append("';");
			
			cursor = super.query(sql.toString());

			boolean empty = cursor.moveToFirst();
			while (empty) {
				FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				// Only record ID and media ID are filled in each entity.
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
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
	 * 获得未查看的投影个数
	 * @return 投影个数
	 * @throws FSDbException 数据库访问时产生的异常
	 */
	public int getUncheckedNum() throws FSDbException {
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select record_id ");
			sql.append("from ").append("fs_favorite");
			sql.append(" where check_flag=1;");
			
			cursor = super.query(sql.toString());

			// An empty result returns 0; otherwise getCount gives the number of rows with
			// check_flag=1, so three unchecked favorites return 3.
			boolean empty = cursor.moveToFirst();
			if (empty) {
				return cursor.getCount();
			} else
				return 0;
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
	 * 更新记录。
	 * @param type 投影类型
	 * @param mediaID 投影ID
	 * @param entity 投影对象
	 * @throws FSDbException
	 */
	public void update(String type, String mediaID, FSDbFavoriteEntity entity) throws FSDbException {
		try {
			// Every descriptive column is overwritten from the entity, so the caller must pass a
			// fully filled entity, not just the changed fields.
			String channel = "channel=" + quote(entity.getChannel()) + ",";
			String mediaName = "media_name=" + quote(entity.getMediaName()) + ",";
			String poster = "poster=" + quote(entity.getPoster()) + ",";
			String still = "still=" + quote(entity.getStill()) + ",";
			String director = "director=" + quote(entity.getDirector()) + ",";
			String actor = "actor=" + quote(entity.getActor()) + ",";
			String category = "category=" + quote(entity.getCategory()) + ",";
			String area = "area=" + quote(entity.getArea()) + ",";
			String releaseDate = "release_date=" + quote(entity.getReleaseDate()) + ",";
			String score = "score=" + quote(entity.getScore()) + ",";
			String aword = "aword=" + quote(entity.getAword()) + ",";
			String update = "update_info=" + quote(entity.getUpdate()) + ",";
			String isend = "isend=" + quote(entity.getIsend()) + ",";
			// Writing add_state=1 removes the row from selectUncompleted.
			String addState = "add_state=1";
			// The row is matched on the type and media ID arguments; the entity's own type, media
			// ID, check flag and create time are not written.
			String where = " where media_type=" + quote(type) + " and media_id=" + quote(mediaID) + ";";

			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_favorite");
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
			sql.append(update);
			sql.append(isend);
			sql.append(addState);
			sql.append(where);

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新 check 值。
	 * @param recordID 记录ID
	 * @param checkFlag 0/1
	 */
	public void update(int recordID, String checkFlag) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_favorite");
			// recordID is an int, so it is appended without quoting and matches at most the row
			// with that record_id.
			sql.append(" set check_flag=" + quote(checkFlag) + " where record_id=" + recordID + ";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * 更新 check 值updateInfo值。
	 * @param mediaID 投影ID
	 * @param checkFlag 0/1
	 * @param updateInfo 更新信息
	 * @param isend 是否完结
	 */
	public void update(String mediaID, String checkFlag, String updateInfo, String isend) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("fs_favorite");
			// Only rows of the FSDbType.MediaType.MEDIA type are changed, so another type with the
			// same media ID keeps its flags; updateInfo and mediaID are escaped and placed in
			// literal quotes, while checkFlag and isend go through quote.
			sql.append(" set " +"check_flag=" + quote(checkFlag) + ",isend=" + quote(isend)+", update_info='" + escapeLiteral(updateInfo) + "'  where media_id='" + escapeLiteral(mediaID) + 
					"' and media_type="+  quote(FSDbType.MediaType.MEDIA.getName()) + ";");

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
			sql.append("delete from ").append("fs_favorite");
			// Deletes by record_id, the key that select fills into each entity.
			sql.append(" where record_id=").append(recordID).append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 删除此记录。
	 * @param type 投影类型
	 * @param mediaID 投影ID
	 * @throws FSDbException
	 */
	public void delete(String type, String mediaID) throws FSDbException {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ").append("fs_favorite");
			// Every row that has this type and media ID is deleted, not just the first one.
			sql.append(" where media_type='");
			sql.append(escapeLiteral(type));
			sql.append("' and media_id='");
			sql.append(escapeLiteral(mediaID));
			sql.append("'");
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 判断是否存在此记录。
	 * @param type 投影类型
	 * @param mediaID 投影ID
	 * @return true: 存在此记录; false: 不存在此记录。
	 * @throws FSDbException
	 */
	public boolean exist(String type, String mediaID) throws FSDbException {
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select record_id ");
			sql.append("from ").append("fs_favorite");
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
			// With no where clause, every favorite row is deleted.
			sql.append("delete from ").append("fs_favorite");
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
			sql.append("delete from ").append("fs_favorite");
			// Rows whose play_tm is less than beforeTM are removed; a row whose play_tm equals
			// beforeTM is kept.
			sql.append(" where play_tm<");
			sql.append(String.valueOf(beforeTM));
			sql.append(";");

			super.execute(sql.toString());

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

}
