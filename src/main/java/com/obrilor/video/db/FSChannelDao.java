/*
 * Keeps the channel list in the fs_channel table, whose column names and create statement are
 * constants here. insert and the two update methods write rows from FSDbChannelEntity objects, and
 * select rebuilds entities ordered by order_id and tags them as database data. update, exist and
 * delete address rows by channel_code, while record_id is assigned by the database and only read
 * back. Boolean flags travel as 0 and 1 through the transform pair, and every failure is rewrapped
 * with only its message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

public class FSChannelDao extends FSDao {

	public FSChannelDao(SQLiteDatabase db) {
		super(db);
	}

	/*
	 * channel表字段定义
	 */
	public static final String TABLE_NAME = "fs_channel";

	/**
	 * record_id is the integer autoincrement primary key in the create statement, so insert omits
	 * it and select reads back the value the database assigned.
	 */
	public static final String RECORD_ID = "record_id";

	public static final String ORDER_ID = "order_id";

	/**
	 * create_tm is declared bigint with default 0 and is read back with getLong; the entity fills
	 * it with seconds since the epoch.
	 */
	public static final String CREATE_TM = "create_tm";

	// 频道名称
	public static final String CHANNEL_NAME = "channel_name";

	// 模板名称
	public static final String CHANNEL_TEMPLATE = "channel_template";

	// 流播放
	public static final String CHANNEL_STREAM_PLAY = "channel_streamplay";

	/**
	 * The create statement puts no unique constraint on channel_code, yet update, exist and delete
	 * pick rows by it, so each of them acts on every row sharing a code.
	 */
	public static final String CHANNEL_CODE = "channel_code";

	public static final String CHANNEL_ID = "channel_id";

	public static final String CHANNEL_URL = "channel_url";

	// icon图标
	public static final String CHANNEL_ICON1 = "channel_icon1";

	// icon图标
	public static final String CHANNEL_ICON2 = "channel_icon2";

	// icon图标
	public static final String CHANNEL_ICON3 = "channel_icon3";

	// icon图标
	public static final String CHANNEL_ICON4 = "channel_icon4";

	// 是否为常用
	public static final String IS_COMMON = "is_common";

	// 是否可以移动
	public static final String IS_DRAG = "is_drag";

	// 是否审核
	public static final String IS_AUDIT = "is_audit";
	/*
	 * channel表 SQL 建表语句定义
	 */
	public static final String SQL_CREATE_TABLE_CHANNEL = "create table if not exists "
			+ TABLE_NAME
			+ "("
			+ RECORD_ID
			+ " integer primary key autoincrement,"
			+ ORDER_ID
			+ " integer not null default 0,"
			+ CREATE_TM
			+ " bigint not null default 0,"
			+ CHANNEL_NAME
			+

			" varchar(512) not null default '',"
			+ CHANNEL_TEMPLATE
			+

			" varchar(512) not null default '',"
			+ CHANNEL_STREAM_PLAY
			+ " varchar(64) default '',"
			+ CHANNEL_CODE
			+ " varchar(64) not null default '',"
			+ CHANNEL_ID
			+ " varchar(64) not null default '',"
			+ CHANNEL_URL
			+ "  varchar(512) not null default '',"
			+ CHANNEL_ICON1
			+

			" varchar(512) not null default '',"
			+ CHANNEL_ICON2
			+ " varchar(512) not null default '',"
			+ CHANNEL_ICON3
			+ " varchar(512) not null default '',"
			+ CHANNEL_ICON4
			+ " varchar(512) not null default '',"
			+

			IS_COMMON + " boolean default 0," + IS_DRAG + " boolean default 0,"
					+ IS_AUDIT + " boolean default 0" + ");";

	/**
	 * Fifteen columns are named in a fixed order, and the values are concatenated in that same
	 * order, so adding a column means editing both lists together. Numbers are written bare,
	 * strings go through quote, and the three flags are written as 0 or 1 via transform.
	 */
	public void insert(FSDbChannelEntity entity) throws FSDbException {
		try {
			String sql = "";

			String orderId = entity.getOrder_id() + ",";
			String createTM = entity.getCreate_tm() + ",";
			String channelName = quote(entity.getChannel_name()) + ",";
			String channelTemplate = quote(entity.getChannel_template()) + ",";
			String channelStreamPlay = quote(entity.getChannel_streamplay()) + ",";
			String channelCode = quote(entity.getChannel_code()) + ",";
			String channelId = quote(entity.getChannel_id()) + ",";
			String channelURL = quote(entity.getChannel_url()) + ",";
			String channelIcon1 = quote(entity.getChannel_icon1()) + ",";
			String channelIcon2 = quote(entity.getChannel_icon2()) + ",";
			String channelIcon3 = quote(entity.getChannel_icon3()) + ",";
			String channelIcon4 = quote(entity.getChannel_icon4()) + ",";
			String isCommon = transform(entity.is_common()) + ",";
			String isDrag = transform(entity.is_drag()) + ",";
			String isAudit = transform(entity.is_audit()) + ");";

			sql = "insert into "
					+ TABLE_NAME
					+ "(order_id, create_tm, channel_name, channel_template, channel_streamplay,"
					+ " channel_code, channel_id, channel_url,"
					+ CHANNEL_ICON1 + "," + CHANNEL_ICON2 + "," + CHANNEL_ICON3
					+ "," + CHANNEL_ICON4 + "," + IS_COMMON + "," + IS_DRAG
					+ "," + IS_AUDIT + ")" + " values(" + orderId + createTM
					+ channelName + channelTemplate + channelStreamPlay
					+ channelCode + channelId + channelURL + channelIcon1
					+ channelIcon2 + channelIcon3 + channelIcon4 + isCommon
					+ isDrag + isAudit;
			super.execute(sql);
		} catch (android.database.SQLException ex) {
			// The exception is logged before it is rewrapped, because the FSDbException keeps only
			// the message text.
			FSLogcat.e("zzx", "insert", ex);
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			FSLogcat.e("zzx", "insert", ex);
			throw new FSDbException(ex.getMessage());
		}
	}

	/**
	 * Overwrites every column except record_id in the rows whose channel_code equals the entity's
	 * code. channel_code is also in the set list, but with that same value, so a row's code never
	 * changes through this method.
	 */
	public void update(FSDbChannelEntity entity) throws FSDbException {
		try {
			String sql = "";

			String orderId = "order_id=" + entity.getOrder_id() + ",";
			String createTM = "create_tm=" + entity.getCreate_tm() + ",";
			String channelName = "channel_name=" + quote(entity.getChannel_name())
					+ ",";
			String channelTemplate = "channel_template="
					+ quote(entity.getChannel_template()) + ",";
			String channelStreamPlay = "channel_streamplay="
					+ quote(entity.getChannel_streamplay()) + ",";
			String channelCode = "channel_code=" + quote(entity.getChannel_code())
					+ ",";
			String channelId = "channel_id=" + quote(entity.getChannel_id()) + ",";
			String channelURL = "channel_url=" + quote(entity.getChannel_url()) + ",";
			String channelIcon1 = "channel_icon1="
					+ quote(entity.getChannel_icon1()) + ",";
			String channelIcon2 = "channel_icon2="
					+ quote(entity.getChannel_icon2()) + ",";
			String channelIcon3 = "channel_icon3="
					+ quote(entity.getChannel_icon3()) + ",";
			String channelIcon4 = "channel_icon4="
					+ quote(entity.getChannel_icon4()) + ",";
			String isCommon = "is_common=" + transform(entity.is_common()) + ",";
			String isDrag = "is_drag=" + transform(entity.is_drag()) + ",";
			String isAudit = "is_audit=" + transform(entity.is_audit());

			// 更新语句中不需要更新主键字段
			sql = "update "
					+ TABLE_NAME
					+ " set "
					+ orderId
					+ createTM
					+ channelName
					+ channelTemplate
					+ channelStreamPlay
					+ channelCode
					+ channelId
					+ channelURL
					+ channelIcon1
					+ channelIcon2
					+ channelIcon3
					+ channelIcon4
					+ isCommon
					+ isDrag
					+ isAudit
					+ " where channel_code="
					+ quote(entity.getChannel_code())

					+ ";";
			super.execute(sql);
		} catch (android.database.SQLException ex) {
			FSLogcat.e("zzx", "update", ex);
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			FSLogcat.e("zzx", "update", ex);
			throw new FSDbException(ex.getMessage());
		}
	}

	/**
	 * The two transform overloads convert flags to and from the 0/1 integers stored in the boolean
	 * columns. The int form returns true only for exactly 1, so a stored 2 or -1 reads back as
	 * false.
	 */
	public int transform(boolean is_common) {
		return is_common ? 1 : 0;
	}

	public boolean transform(int is_common) {
		return is_common == 1 ? true : false;
	}

	/**
	 * Runs the same statement as the single update for each entity inside one transaction. The
	 * transaction is marked successful only after every statement has run; an exception skips that
	 * mark, and endTransaction still runs in finally. A null or empty list still begins a
	 * transaction and marks it successful with no statements in it. Unlike the other methods, this
	 * one rethrows a plain Exception carrying only the message.
	 */
	public void update(List<FSDbChannelEntity> objs) throws Exception {
		try {
			super.beginTransaction();
			if (objs != null && !objs.isEmpty()) {
				// 更新
				for (FSDbChannelEntity entity : objs) {
					String sql = "";

					String orderId = "order_id=" + entity.getOrder_id() + ",";
					String createTM = "create_tm=" + entity.getCreate_tm() + ",";
					String channelName = "channel_name="
							+ quote(entity.getChannel_name()) + ",";
					String channelTemplate = "channel_template="
							+ quote(entity.getChannel_template()) + ",";
					String channelStreamPlay = "channel_streamplay="
							+ quote(entity.getChannel_streamplay()) + ",";
					String channelCode = "channel_code="
							+ quote(entity.getChannel_code()) + ",";
					String channelId = "channel_id=" + quote(entity.getChannel_id())
							+ ",";
					String channelURL = "channel_url="
							+ quote(entity.getChannel_url()) + ",";
					String channelIcon1 = "channel_icon1="
							+ quote(entity.getChannel_icon1()) + ",";
					String channelIcon2 = "channel_icon2="
							+ quote(entity.getChannel_icon2()) + ",";
					String channelIcon3 = "channel_icon3="
							+ quote(entity.getChannel_icon3()) + ",";
					String channelIcon4 = "channel_icon4="
							+ quote(entity.getChannel_icon4()) + ",";
					String isCommon = "is_common=" + transform(entity.is_common())
							+ ",";
					String isDrag = "is_drag=" + transform(entity.is_drag()) + ",";
					String isAudit = "is_audit=" + transform(entity.is_audit());

					// 更新语句中不需要更新主键字段
					sql = "update "
							+ TABLE_NAME
							+ " set "
							+ orderId
							+ createTM
							+ channelName
							+ channelTemplate
							+ channelStreamPlay
							+ channelCode
							+ channelId
							+ channelURL
							+ channelIcon1
							+ channelIcon2
							+ channelIcon3
							+ channelIcon4
							+ isCommon
							+ isDrag
							+ isAudit
							+

							" where channel_code="
							+ quote(entity.getChannel_code()) + ";";
					super.execute(sql);
				}
			}
			super.setTransactionSuccessful();
		} catch (android.database.SQLException ex) {
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
			super.endTransaction();
		}

	}

	/**
	 * A null argument selects all channels, while TRUE or FALSE adds a filter on is_common as 1 or
	 * 0. Either way rows come back in ascending order_id, e.g. FALSE gives "select * from
	 * fs_channel where is_common =0 order by order_id asc;".
	 */
	public List<FSDbChannelEntity> select(Boolean is_common) throws FSDbException {
		Cursor cursor = null;
		List<FSDbChannelEntity> list;
		try {
			list = new ArrayList<FSDbChannelEntity>();
			// 拼合成sql语句
			String sql = "select * from " + TABLE_NAME;
			if(is_common != null){
				sql+= " where is_common =" + transform(is_common);
			}
			sql+= " order by " + ORDER_ID + " asc;";
		
			cursor = super.query(sql);

			// 查询数据库中部分字段的值
			for (boolean row = cursor.moveToFirst(); row; row = cursor
					.moveToNext()) {
				FSDbChannelEntity obj = new FSDbChannelEntity();

				// recordId
				obj.setRecord_id(cursor.getInt(cursor
						.getColumnIndex("record_id")));

				obj.setOrder_id(cursor.getInt(cursor.getColumnIndex(ORDER_ID)));

				// create_tm is read with getLong to match the bigint column and the entity's long
				// field.
				obj.setCreate_tm(cursor.getLong(cursor.getColumnIndex(CREATE_TM)));

				obj.setChannel_name(cursor.getString(cursor
						.getColumnIndex(CHANNEL_NAME)));

				obj.setChannel_template(cursor.getString(cursor
						.getColumnIndex(CHANNEL_TEMPLATE)));

				obj.setChannel_streamplay(cursor.getString(cursor
						.getColumnIndex(CHANNEL_STREAM_PLAY)));

				obj.setChannel_code(cursor.getString(cursor
						.getColumnIndex(CHANNEL_CODE)));

				obj.setChannel_id(cursor.getString(cursor
						.getColumnIndex(CHANNEL_ID)));

				obj.setChannel_icon1(cursor.getString(cursor
						.getColumnIndex(CHANNEL_ICON1)));

				obj.setChannel_icon2(cursor.getString(cursor
						.getColumnIndex(CHANNEL_ICON2)));

				obj.setChannel_icon3(cursor.getString(cursor
						.getColumnIndex(CHANNEL_ICON3)));

				obj.setChannel_icon4(cursor.getString(cursor
						.getColumnIndex(CHANNEL_ICON4)));

				obj.setIs_common(transform(cursor.getInt(cursor
						.getColumnIndex(IS_COMMON))));

				obj.setIs_drag(transform(cursor.getInt(cursor
						.getColumnIndex(IS_DRAG))));

				obj.setIs_audit(transform(cursor.getInt(cursor
						.getColumnIndex(IS_AUDIT))));

				// Each entity read here is tagged DB_DATA (0), as opposed to the NET_DATA value
				// the entity class also defines.
				obj.setData_type(FSDbChannelEntity.DB_DATA);

				obj.setChannel_url(cursor.getString(cursor
						.getColumnIndex(CHANNEL_URL)));

				list.add(obj);
			}

		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
		return list;
	}

	/**
	 * Returns true when at least one row has this channel_code; only record_id is selected, since
	 * just the row count is used.
	 */
	public boolean exist(String channel_code) throws FSDbException {
		Cursor cursor = null;
		boolean checkExists = false;

		try {

			String sql = "select " + RECORD_ID + " from " + TABLE_NAME
					+ " where " + CHANNEL_CODE + "=" + quote(channel_code)
					+ ";";

			cursor = super.query(sql);

			if (cursor.getCount() != 0) {
				checkExists = true;
			} else {
				checkExists = false;
			}

		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}

		return checkExists;
	}

	/**
	 * Removes every row with this code, not only the first.
	 */
	public void delete(String channel_code) throws FSDbException {

		try {
			// 拼合成sql语句
			String sql = "delete from " + TABLE_NAME + " where "
					+ CHANNEL_CODE + "=" + quote(channel_code) + ";";

			super.execute(sql);
		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}
	
	/**
	 * Clears the whole table inside a transaction. The success mark is set only if the delete ran,
	 * and endTransaction runs in finally either way.
	 */
	public void deleteAll() throws FSDbException {
		try {
			super.beginTransaction();
			// 拼合成sql语句
			String sql = "delete from " + TABLE_NAME;

			super.execute(sql);
			
			super.setTransactionSuccessful();
		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			super.endTransaction();
		}
	}

	/**
	 * Runs a full select * and decides emptiness from the row count; the cursor is closed in
	 * finally, and a failure while closing is swallowed.
	 */
	public boolean isDbChannelsEmpty() throws FSDbException {
		Cursor cursor = null;
		boolean is_empty = false;
		
		try {
			String sql = "select * from " + TABLE_NAME + ";";

			cursor = super.query(sql);
			if (cursor.getCount() == 0) {
				is_empty = true;
			}
		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
		}
		return is_empty;
	}

}
