/*
 * Declares the single entry point for locally stored data: video and media histories, favorites,
 * media and app download records, cookies, subscriptions, channels, SubStance records, tags, local
 * videos, KK downloads, live orders and push records. getInstance lazily creates the FSLocalImpl
 * subclass, so callers program only against this abstract type and share one object. Histories and
 * favorites are keyed by cid or sid strings, but some deletions take an int row id instead. Push
 * records are exposed both as raw query, insert, delete and update calls with SQL-style selections
 * and as simple content-based helpers.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSKKDbSubStanceEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;

import java.util.List;

/**
 * 本地数据管理类。<br>
 * 包括播放历史、收藏、下载记录、广告下载记录、Cookie、订阅、频道、<br>
 * 本地视频、直播预约及推送记录等数据的管理。
 */
public abstract class FSLocal
{
	/** 静态引用 */
	private static FSLocal instance = null;
	
	/**
	 * 获得单实例。
	 *
	 * @return 单实例
	 */
	public static FSLocal getInstance()
	{
		// The first call creates the instance, and all later callers share it.
		if (null == instance)
		{
			instance = new FSLocalImpl();
		}
		return instance;
	}
	
	/**
	 * 初始化单实例。
	 *
	 * @param context
	 */
	public abstract void init(Context context);
	
	/**
	 * 释放单实例。
	 */
	public abstract void destroy();
	
	/**
	 * A second Context-taking initialiser, separate from init. FSKKInit calls only init.
	 */
	public abstract void initi(Context context);
	
	public abstract void addVideoHistory(String cid, String videoName);
	
	/**
	 * Deletes by int row id, while the add and update methods here key histories by cid.
	 */
	public abstract void delViewHistory(int id);
	
	public abstract void updateVideoHistory(String cid, int position, int duration);
	
	public abstract List<FSDbHistoryEntity> getViewHistories();
	
	public abstract void clearVideoHistory();
	
	public abstract void addVideoFavorite(String cid, String videoName);
	
	public abstract void delVideoFavorite(String cid);
	
	/**
	 * Returns the same entity type as getViewHistories.
	 */
	public abstract List<FSDbHistoryEntity> getVideoHistories();
	
	public abstract void clearViewHistory();
	
	public abstract  boolean hasVideoFavorite(String cid);
	
	public abstract  FSDbHistoryEntity getVideoHistory(String cid);
	
	public abstract boolean hasVideoHistory(String cid);
	
	public abstract void addMediaHistory(FSLocalType.VHistory history);
	
	public abstract void delMediaFavorite(String sid);
	
	public abstract void clearMediaHistory();
	
	public abstract  List<FSDbHistoryEntity> getMediaHistories();
	
	public abstract void addMediaFavorite(String sid, String sname);
	
	public abstract void updateMediaHistory(String sid, String cid, int progress, int duration);
	
	public abstract void clearMediaDownloads();
	
	public abstract void clearFavorites();
	
	public abstract void delFavorite(int id);
	
	public abstract  boolean hasMediaFavorite(String sid);
	
	public abstract  boolean hasMediaHistory(String sid);
	
	/**
	 * The outcome is delivered through the callback rather than a return value.
	 */
	public abstract  void addMediaDownload(FSLocalType.DTask task, FSLocalCallback.AddDTaskCallBack cb);
	
	public abstract  void delMediaDownloads(int id);
	
	/**
	 * Overloaded with the int variant below: this one sets a file path, the other an op code, both
	 * on the record with that id.
	 */
	public abstract  void updateMediaDownload(int id, String path);
	
	public abstract  void updateMediaDownload(int id, int op);
	
	public abstract  List<FSDbDownloadEntity> getMediaDownloads();
	
	public abstract  FSDbHistoryEntity getMediaHistory(String sid, String cid);
	
	public abstract  List<FSDbFavoriteEntity> getFavorites();
	
	public abstract  List<FSDbDownloadEntity> getMediaDownloads(String cid);
	
	public abstract  void addAppDownloadRecord(FSDbAppDownloadEntity appDownload);
	
	public abstract  void deleteAppDownloadRecord(String packageName, String versionName);
	
	/**
	 * Overloaded like updateMediaDownload: one variant sets a file path, the other an int status.
	 * Both locate the record by package name plus version name.
	 */
	public abstract  void updateAppDownload(String packageName, String versionName, String filePath);
	
	public abstract  void updateAppDownload(String packageName, String versionName, int status);
	
	public abstract  List<FSDbAppDownloadEntity> getAppDownloads();
	
	public abstract  List<FSDbCookieEntity> getCookies();
	
	public abstract  void addCookie(FSDbCookieEntity cookie);
	
	/**
	 * Takes a time span as a long.
	 */
	public abstract  void clearCookies(long timeDiff);
	
	public abstract  void updateAppSize(String packageName, String versionName, int appSize);
	
	/**
	 * Paged read: start is the offset and limit is the maximum count returned.
	 */
	public abstract  List<FSBaseEntity.Site> select(int start, int limit);
	
	public abstract  boolean existSubscription(String sid);
	
	public abstract  void addSubscription(FSBaseEntity.Site site);
	
	public abstract  List<FSBaseEntity.Site> selectAllSubscriptions();
	
	public abstract  boolean isDbSubscriptionEmpty();
	
	public abstract  void updateSubscriptionNum(String sid, String vid);
	
	public abstract  void saveChannels(List<FSDbChannelEntity> list);
	
	/**
	 * Takes a boxed Boolean, so null is a possible argument distinct from true and false.
	 */
	public abstract  List<FSDbChannelEntity> getDbChannels(Boolean fixed_position);
	
	public abstract  boolean isDbChannelsEmpty();
	
	public abstract  void saveSubStance(FSKKDbSubStanceEntity stance);
	
	public abstract  FSKKDbSubStanceEntity getDbSubStance(String mark);
	
	public abstract  void saveKKTag(FSKKSubStanceEntity.Tag tag);
	
	public abstract  boolean existKKTag(String name);
	
	public abstract  List<FSKKSubStanceEntity.Tag> getKKTags();
	
	public abstract  void deleteKKTag(String tag);
	
	public abstract  void addLocalVideos(List<FSDbLocalVideoEntity> paramVector);
	
	public abstract  void deleteLocalVideos(List<FSDbLocalVideoEntity> paramVector);
	
	/**
	 * The long it returns is the key that deleteKKDownlod expects.
	 */
	public abstract  long addKKDownlod(FSKKDownloadEntity entity);
	
	public abstract  void deleteKKDownlod(long keyId);
	
	public abstract  void updateKKDownlod(FSKKDownloadEntity entity);
	
	public abstract  void deleteAllSubscriptions();
	
	public abstract  List<FSDbLocalVideoEntity> getAllLocalVideos();
	
	public abstract  void deleteAllVideos();
	
	public abstract  List<FSKKDownloadEntity> getKKDownloads();
	
	public abstract  boolean existChannel(FSDbChannelEntity channel);
	
	public abstract  void saveChannel(FSDbChannelEntity channel);
	
	public abstract  void deleteChannel(FSDbChannelEntity channel);
	
	public abstract  void addLiveOrder(FSDbLiveOrderEntity liveOrder);
	
	public abstract  void delLiveOrder(FSDbLiveOrderEntity liveOrder);
	
	/**
	 * The overload with currentTime takes a time argument, while the one below takes none.
	 */
	public abstract  List<FSDbLiveOrderEntity> getAllLiveOrder(long currentTime);
	
	public abstract  List<FSDbLiveOrderEntity> getAllLiveOrder();
	
	public abstract  void delLiveOrder(String liveVideoId);
	
	public abstract  void delAllLiveOrder();
	
	public abstract  void deleteAllChannels();
	
	public abstract boolean  existFSKKDownloadEntity(String strVid);
	
	public abstract void saveKKHistory(FSKKSubStanceEntity.KKVideo kkVideo);
	
	public abstract boolean existKKHistory(String vid);
	
	public abstract List<FSKKSubStanceEntity.KKVideo> getKKHistory();
	
	public abstract void deleteKKHistory(String vid);
	
	public abstract void saveKKFavorite(FSKKSubStanceEntity.KKVideo kkVideo);
	
	public abstract boolean existKKFavorite(String vid);
	
	public abstract List<FSKKSubStanceEntity.KKVideo> getKKFavorites();
	
	public abstract void deleteKKFavorite(String vid);
	
	public abstract int getFavoriteNewUpdateNum();
	
	public abstract void updateFavoriteRecordCheckked(int id);
	
	public abstract void deleteSubscription(String vid);
	
	public abstract void updateSubscription(String vidOld, String key, String valNew);
	
	/**
	 * Parameters follow the SQLite query convention of columns, selection with ? placeholders,
	 * bound arguments and sort order. The caller owns the returned Cursor and must close it.
	 */
	public abstract Cursor queryPushRecord(String[] columns, String selection, String[] selectionArgs, String sortOrder);
	
	/**
	 * Following the SQLite insert convention, returns the new row id as a long.
	 */
	public abstract long  insertPushRecord(ContentValues values);
	
	/**
	 * Following the SQLite convention, returns the number of rows deleted.
	 */
	public abstract int  deletePushRecord(String selection, String[] selectionArgs);
	
	/**
	 * Following the SQLite convention, returns the number of rows updated.
	 */
	public abstract int  updatePushRecord(ContentValues values, String selection, String[] selectionArgs);
	
	/**
	 * A content-only helper that returns a boolean result, unlike the raw insert above.
	 */
	public abstract boolean  addPushRecord(String strContent);
	
	public abstract boolean existPushRecord(String sContent);
	
	/**
	 * Takes a long timestamp as its cutoff.
	 */
	public abstract void clearPushRecord(long timestamp);
}
