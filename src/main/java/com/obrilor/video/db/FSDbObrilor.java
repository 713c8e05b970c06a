/*
 * Defines the schema of the SQLite database obrilor.db and opens it through SQLiteOpenHelper. The
 * framework calls onCreate when the file has no stored version, and onUpgrade when the stored
 * version is below 16. Both run lazily, on the first getWritableDatabase call made from
 * FSDbImpl.open. Both paths run create-if-not-exists statements, and onUpgrade first hands the
 * database and the saved context to FSKKDbUpgrade to carry data over. Every error in either path
 * is caught and only logged.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.logger.FSLogcat;

/**
 * 封装数据库创建、删除、数据库连接
 */
public class FSDbObrilor extends SQLiteOpenHelper
{

	private static final String TAG = "FSDbObrilor";

	/**
	 * File name in the app's database directory; changing it starts a new, empty database rather
	 * than upgrading the old file.
	 */
	private static final String DB_NAME = "obrilor.db"; // 数据库名
	/**
	 * Raising this makes the framework call onUpgrade with newVersion set to the new value, which
	 * still matches the single case in onUpgrade. Lowering it below the version stored on a device
	 * sends the open into SQLiteOpenHelper's default downgrade handling, which throws.
	 */
	private static final int DB_VERSION = 16; // 数据库版本号

	/**
	 * 建表SQL语句
	 */
	private static final String SQL_CREATE_TABLE_HISTORY = "create table if not exists fs_history("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "channel              varchar(32) not null default ''," // 频道的code
			+ "media_type           varchar(16) not null," // 媒体类型
			+ "media_id             varchar(32) not null," // 媒体id
			+ "media_name           varchar(32) not null default ''," // 媒体名称
			+ "episode_id           varchar(32) not null default ''," // 节目原始id
			+ "episode_num          varchar(32) not null default ''," // 节目id
			+ "episode_name         varchar(32) not null default ''," // 节目名称
			+ "poster               varchar(512) not null default ''," // 海报url
			+ "still                varchar(512) not null default ''," // 剧照
			+ "director             varchar(512) not null default ''," // 导演
			+ "actor                varchar(512) not null default ''," // 演员
			+ "category             varchar(32) not null default ''," // 分类
			+ "area                 varchar(32) not null default ''," // 地区
			+ "release_date         varchar(32) not null default ''," // 发布时间
			+ "score                varchar(8) not null default ''," // 评分
			+ "aword                varchar(512) not null default ''," // 简介
			+ "play_pos             integer not null default 0," // 当前播放位置(秒)
			+ "media_time           integer not null default 0,"
			+ "add_state            integer not null default 0," // 1未同步、2添加同步、3删除同步
			+ "play_tm              bigint not null default 0);"; // 播放时间

	/**
	 * Same media columns as fs_history, keyed only by record_id, so no constraint stops two
	 * favorite rows for one media_id. As in fs_history, media_type and media_id are not null with
	 * no default, so an insert must supply them. isend and check_flag hold text flags that default
	 * to '1' and '0'. SQLite does not enforce varchar lengths, so a poster longer than 512
	 * characters is stored whole.
	 */
	private static final String SQL_CREATE_TABLE_FAVORITE = "create table if not exists fs_favorite("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "channel              varchar(32) not null default ''," // 频道的code
			+ "media_type           varchar(16) not null," // 媒体类型
			+ "media_id             varchar(32) not null," // 媒体id
			+ "media_name           varchar(32) not null default ''," // 媒体名称
			+ "poster               varchar(512) not null default ''," // 海报url
			+ "still                varchar(512) not null default ''," // 剧照
			+ "director             varchar(512) not null default ''," // 导演
			+ "actor                varchar(512) not null default ''," // 演员
			+ "category             varchar(32) not null default ''," // 分类
			+ "area                 varchar(32) not null default ''," // 地区
			+ "release_date         varchar(32) not null default ''," // 发布时间
			+ "score                varchar(8) not null default ''," // 评分
			+ "aword                varchar(512) not null default ''," // 简介
			+ "update_info          varchar(32) not null default ''," // 更新至XX集
			+ "isend                varchar(8) not null default '1'," // 是否完结(1完结、0非完结)
			+ "check_flag           varchar(8) not null default '0'," // 并看标识
			+ "add_state            integer not null default 0," // 1未同步、2添加同步、3删除同步
			+ "create_tm            bigint not null default 0);"; // 创建时间

	/**
	 * Has no autoincrement id, so rows are told apart by key. key is UNIQUE but nullable: SQLite
	 * rejects a second row with the same non-null key but accepts any number of rows whose key is
	 * NULL. Every other column defaults to empty text or 0.
	 */
	private static final String SQL_CREATE_TABLE_APP_DOWNLOAD = "create table if not exists fs_appdownload("
			+ "key                 varchar(128) UNIQUE,"
			+ "name                varchar(64) not null default '',"
			+ "icon_url            varchar(128) not null default '',"
			+ "download_url        varchar(128) not null default '',"
			+ "md5                 varchar(64) not null default '',"
			+ "size                bigint not null default 0,"
			+ "state               integer not null default 0,"
			+ "path                varchar(64) not null default '',"
			+ "package_name        varchar(64) not null default '',"
			+ "detail_url          varchar(128) not null default '');"; // 详情页面

	/**
	 * media_id and episode_num are the only not-null columns without a default, so an insert that
	 * omits either one fails. definition_code falls back to 'sd' when not given.
	 */
	private static final String SQL_CREATE_TABLE_DOWNLOAD = "create table if not exists fs_download("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "infohash             varchar(64) not null default ''," // 任务ID
			+ "channel               varchar(32) not null default ''," // 频道的code
			+ "media_id             varchar(32) not null,"
			+ "media_name           varchar(32) not null default ''," // 媒体名称
			+ "episode_id           varchar(32) not null default ''," // 节目原始id
			+ "episode_num          varchar(32) not null,"
			+ "episode_name         varchar(32) not null default ''," // 节目名称
			+ "file_size            bigint not null default 0," // 文件大小
			+ "poster               varchar(512) not null default'',"
			+ "still                varchar(512) not null default ''," // 剧照
			+ "director             varchar(512) not null default ''," // 导演
			+ "actor                varchar(512) not null default ''," // 演员
			+ "category             varchar(32) not null default ''," // 分类
			+ "area                  varchar(32) not null default ''," // 地区
			+ "release_date         varchar(32) not null default ''," // 发布时间
			+ "score                varchar(8) not null default ''," // 评分
			+ "aword                varchar(512) not null default ''," // 简介
			+ "download_state       integer not null default 0," // 下载状态
			+ "add_state            integer not null default 0," // 是否同步
			+ "definition_code      varchar(32) not null default 'sd'," // 清晰度代号
			+ "definition_name      varchar(32) not null default ''," // 清晰度
			+ "path                  varchar(512) not null default ''," // 下载路径
			+ "update_tm            bigint not null default 0," // 更新时间
			+ "create_tm            bigint not null default 0);"; // 创建时间

	/**
	 * value is the only column an insert must supply. discard, secure and httponly are declared
	 * boolean, which SQLite stores as numbers with NUMERIC affinity, defaulting to 0, 0 and 1.
	 * They lack not null, so they may also hold NULL. The long columns in the tables below get
	 * NUMERIC affinity in the same way.
	 */
	private static final String SQL_CREATE_TABLE_COOKIE = "create table if not exists fs_cookie("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "uri                  varchar(128) not null default ''," // 请求头
			+ "domain               varchar(128) not null default ''," // 域
			+ "name                 varchar(64) not null default ''," // kv的键
			+ "value                varchar(512) not null," // kv的值
			+ "path                 varchar(64) not null default ''," // 路径
			+ "expires              bigint not null default 0," // 过期时间
			+ "discard              boolean default 0," // discard
			+ "secure               boolean default 0," // 关键cookie
			+ "version              integer not null default 0," // 版本
			+ "comment              varchar(64) not null default''," // 描述
			+ "commenturl           varchar(64) not null default ''," // 描述url
			+ "httponly             boolean default 1," // 是否接受修改
			+ "portlist             varchar(64) not null default ''," // 端口列表
			+ "create_tm            bigint not null default 0);"; // 录入时间

	// 本地视频表(fs_local_video)
	private static final String SQL_CREATE_TABLE_LOCAL_VIDEO = "create table if not exists fs_local_video("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "name                 varchar(128) not null," // 视频文件名
			+ "path                 varchar(512) not null," // 全路径
			+ "thumbnail            varchar(128) not null," // 缩略图路径
			+ "size                 long not null default 0," // 文件大小
			+ "play_tm              long not null default 0," // 播放时间大小
			+ "duration             long not null default 0);"; // 影片时长
	// 直播预约播表(fs_live_order)
	private static final String SQL_CREATE_TABLE_LIVE_ORDER = "create table if not exists fs_live_order("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "epg_id               varchar(128) not null," // 节目ID
			+ "name                 varchar(512) not null default ''," // 节目名称
			+ "time                 varchar(64) not null," // 预约节目播放时间
			+ "timestamp            long not null default 0," // 节目开始播出的时间戳
			+ "endtimestamp         long not null default 0,"   // 节目结束播出的时间戳
			+ "live_id              varchar(64) not null," // 直播ID
			+ "tv                   varchar(64) not null default ''," // 电视台名称
			+ "update_tm            bigint not null default 0," // 更新时间
			+ "create_tm            bigint not null default 0);"; // 预约时间

	// 为kk动态频道准备的数据表
	private static final String SQL_CREATE_TABLE_CHANNEL = "create table if not exists fs_channel("
			+ "record_id integer primary key autoincrement,"
			+ "order_id integer not null default 0,"
			+ "create_tm bigint not null default 0,"
			+ "channel_name varchar(512) not null default '',"
			+ "channel_template varchar(512) not null default '',"
			+ "channel_streamplay varchar(64) default '',"
			+ "channel_code varchar(64) not null default '',"
			+ "channel_id varchar(64) not null default '',"
			+ "channel_url  varchar(512) not null default '',"
			+ "channel_icon1 varchar(512) not null default '',"
			+ "channel_icon2 varchar(512) not null default '',"
			+ "channel_icon3 varchar(512) not null default '',"
			+ "channel_icon4 varchar(512) not null default '',"
			+ "is_common boolean default 0,"
			+ "is_drag boolean default 0,"
			+ "is_audit boolean default 0);";


	// 订阅标本KK表
	private static final String SQL_CREATE_TABLE_KK_SUBSTANCE = "create table if not exists fs_kk_substance("
			+ "record_id integer primary key autoincrement," // 自增长ID
			+ "tm bigint not null default 0," // 订阅或取消订阅时间戳
			+ "create_tm bigint not null default 0,"
			+ "subtitle_id varchar(512) not null default '',"   // 字幕id
			+ "hnum varchar(512) not null default '0',"    // 一级字幕个数
			+ "qnum varchar(512) not null default '0',"  // 已翻译字幕个数
			+ "tnum varchar(512) not null default '0');";  // 待翻译字幕个数
	// 创建表(标签表)
	private static final String SQL_CREATE_TABLE_KK_TAG = "create table if not exists fs_kk_tag("
			+ "id                   varchar(512) primary key," // 节目唯一
			+ "name                 varchar(512) default ''," // 节目名称
			+ "operate_date         long );";  // 操作时间戳
	//收藏表
	private static final String SQL_CREATE_TABLE_KK_FAVORITE = "create table if not exists fs_kk_favorite("
			+ "id                   varchar(512) primary key," // 视频id，唯一标识
			+ "name                 varchar(512) default ''," // 视频名称
			+ "still                varchar(512) default ''," // 剧照url
			+ "share                varchar(512) default ''," // 分享
			+ "duration             varchar(512) default ''," // 时长
			+ "tags                 varchar(512) default ''," // 标签（xxx、xxx）
			+ "operate_date         long );";  // 操作时间戳
	//历史表
	private static final String SQL_CREATE_TABLE_KK_HISTORY = "create table if not exists fs_kk_history("
			+ "id                   varchar(512) primary key," // 视频id，唯一标识
			+ "name                 varchar(512) default ''," // 视频名称
			+ "still                varchar(512) default ''," // 剧照url
			+ "share                varchar(512) default ''," // 分享
			+ "duration             varchar(512) default ''," // 时长
			+ "tags                 varchar(512) default ''," // 标签（xxx、xxx）
			+ "operate_date         long );";  // 操作时间戳
	//下载表
	private static final String SQL_CREATE_TABLE_KK_DOWNLOAD = "create table if not exists fs_kk_download("
			+ "id                   integer primary key autoincrement," // 唯一
			+ "videoid              varchar(512) default ''," // 视频id
			+ "name                 varchar(512) default ''," // 视频名称
			+ "still                varchar(512) default ''," // 剧照url
			+ "release              varchar(512) default ''," // 发布时间
			+ "duration             varchar(512) default ''," // 时长
			+ "status               integer default -1," // 下载的状态
			+ "totalsize            long,"  // 文件总大小
			+ "currentsize          long,"  // 文件当前大小
			+ "savepath             varchar(512) default ''," // 下载的路径
			+ "downloadUrl          varchar(512) default ''," // 下载的url
			+ "createtime           long '');";  // 操作时间戳

	/**
	 * 粉管推送表
	 */
	private static final String SQL_CREATE_TABLE_SUBSCRIPTION = "create table if not exists fs_subscription("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "id                   varchar(512) not null," // 创建人id
			+ "name                 varchar(512) default ''," // 名字
			+ "subscribe_num        varchar(512) default ''," //  粉管订阅数量
			+ "backgroud            varchar(512) default ''," // 粉管背景url
			+ "icon                 varchar(512) default ''," // 粉管头像url
			+ "aword                varchar(512) default ''," // 粉管介绍
			+ "upinfo               varchar(512) default ''," // 粉管分类
			+ "uptime               varchar(512) default '');"; // 数据更新时间
	/**
	 * 粉丝推送表
	 */
	private static final String SQL_CREATE_TABLE_PUSH = "create table if not exists fs_push_history("
			+ "record_id            integer primary key autoincrement," // 自增长ID
			+ "message_id           integer not null," // 粉丝推送ID
			+ "push_time            bigint not null default 0);"; // 推送时间

	/**
	 * Only records the name and version. SQLiteOpenHelper does not open or create the file here,
	 * so all schema work waits for the first getWritableDatabase call.
	 */
	public FSDbObrilor(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		// Kept for onUpgrade, which passes it on to FSKKDbUpgrade.
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// All statements share one try, so if one fails, the ones after it are skipped and only a
		// log line remains. The exception never leaves onCreate, so the framework still commits
		// its transaction and stamps the file with version 16, and onCreate does not run again for
		// that file.
		try
		{
			// No table references another, so the order of these statements does not matter. Each
			// uses if not exists, so running one again on an existing table does nothing.
			db.execSQL(SQL_CREATE_TABLE_PUSH);
			db.execSQL(SQL_CREATE_TABLE_HISTORY);
			db.execSQL(SQL_CREATE_TABLE_FAVORITE);
			db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
			db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
			db.execSQL(SQL_CREATE_TABLE_COOKIE);
			db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
			db.execSQL(SQL_CREATE_TABLE_LIVE_ORDER);
			db.execSQL(SQL_CREATE_TABLE_CHANNEL);
			db.execSQL(SQL_CREATE_TABLE_KK_SUBSTANCE); //KK订阅表
			db.execSQL(SQL_CREATE_TABLE_SUBSCRIPTION); // 粉管订阅表

			// KK收藏、下载、历史表
			db.execSQL(SQL_CREATE_TABLE_KK_TAG);
			db.execSQL(SQL_CREATE_TABLE_KK_FAVORITE);
			db.execSQL(SQL_CREATE_TABLE_KK_HISTORY);
			db.execSQL(SQL_CREATE_TABLE_KK_DOWNLOAD);
		} catch(Exception e)
		{
			FSLogcat.e(TAG, "Error in onCreate !");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only newVersion is checked, and it always equals DB_VERSION because that is the version
		// given to the super constructor. oldVersion plays no part: upgrading from 1 or from 15
		// runs the same steps.
		switch(newVersion)
		{
			case DB_VERSION:
				try
				{
					// 数据库升级版本间的数据转移
					FSKKDbUpgrade fsDbUpgrade = new FSKKDbUpgrade(db, mContext);
					// Runs before the create statements, so the data move sees the tables as the
					// old version left them; any table still missing after it runs is created
					// empty below.
					fsDbUpgrade.upgradeDbData();

					// create table if not exists only adds tables that are absent. A table that
					// already exists keeps its old columns, so a column added to one of these
					// strings does not reach upgraded devices through this path.
					db.execSQL(SQL_CREATE_TABLE_PUSH); // 方便新增的表
					db.execSQL(SQL_CREATE_TABLE_HISTORY);
					db.execSQL(SQL_CREATE_TABLE_FAVORITE);
					db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
					db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
					db.execSQL(SQL_CREATE_TABLE_COOKIE);
					db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
					db.execSQL(SQL_CREATE_TABLE_LIVE_ORDER);
					db.execSQL(SQL_CREATE_TABLE_CHANNEL);
					db.execSQL(SQL_CREATE_TABLE_SUBSCRIPTION); // 粉管订阅表
					// KK收藏、下载、历史表
					db.execSQL(SQL_CREATE_TABLE_KK_TAG);
					db.execSQL(SQL_CREATE_TABLE_KK_FAVORITE);
					db.execSQL(SQL_CREATE_TABLE_KK_HISTORY);
					db.execSQL(SQL_CREATE_TABLE_KK_DOWNLOAD);
				} catch(Exception e)
				{
					// The error is swallowed, so the framework commits the upgrade transaction and
					// stores version 16 anyway; a failed data move or table creation is not
					// retried on the next open.
					FSLogcat.e(TAG, "Error in onUpgrade !");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Context given to the constructor; only onUpgrade reads it.
	 */
	private Context mContext;
}
