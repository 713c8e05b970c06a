/*
 * Fetches the channel list and merges it into the locally stored channels, then reports the stored
 * lists to the subclass callbacks. getChannels starts the request, and mDasHandler's onSuccess
 * does the merge. An empty store is seeded in fetched order. Otherwise, when the fetch is
 * non-empty, stored channels missing from it are deleted, new ones are inserted, and every
 * order_id is rewritten. netChannels, dbChannels, netMap, dbMap and mCommonSize are working state
 * shared by these steps.
 */
package com.obrilor.kuaikan.utils;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ChannelManagerHandler {
	private final String TAG = "ChannelManagerHandler";
	private String mUrl = "http://192.168.16.119/v7/config/channel?cl=apad&ve=2.0.0.1&mac=904e2b49f158";
	protected FSHandler mDasHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			FSChannelsEntity channelsEntity = (FSChannelsEntity) sresp.getEntity();
			netChannels = getRealChannels(channelsEntity.getChannels());
			// First run: every fetched channel is saved with its fetched index as its order.
			if(FSLocal.getInstance().isDbChannelsEmpty()) {
				dbChannels = channelsToDbChannels(netChannels);
				FSLocal.getInstance().saveChannels(dbChannels);
			} else {
				dbChannels = FSLocal.getInstance().getDbChannels(null);
				// An empty fetch leaves the stored channels untouched.
				if (netChannels != null && !netChannels.isEmpty()) {
					netMap.clear();
					dbMap.clear();
					netChannelsToMap(netChannels);
					dbChannelsToMap(dbChannels);
					creatData();
					saveData();
				}
			}
			// Both lists are re-read from the store after the merge, with getDbChannels(true)
			// passed as commonChannels and getDbChannels(false) as otherChannels.
			ChannelManagerHandler.this.onSuccess(FSLocal.getInstance().getDbChannels(true), FSLocal.getInstance().getDbChannels(false));
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			ChannelManagerHandler.this.onFailed(eresp);
		}
	};
	
	public void getChannels() {
		try {
			FSDas.getInstance().get(mUrl, FSChannelsEntity.class, mDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "getChannels", e);
		}
	}

	/**
	 * These maps are cleared before each merge, so only entries from the current fetch are used.
	 */
	private HashMap<String, FSDbChannelEntity> dbMap = new HashMap<String, FSDbChannelEntity>();
	private HashMap<String, FSChannelsEntity.Channel> netMap = new HashMap<String, FSChannelsEntity.Channel>();

	private void netChannelsToMap(List<FSChannelsEntity.Channel> channelList) {
		// Keyed by code, so if two fetched channels share a code, the later one wins.
		if (channelList != null && !channelList.isEmpty()) {
			int size = channelList.size();
			for (int i=0; i<size; i++) {
				FSChannelsEntity.Channel channel = channelList.get(i);
				netMap.put(channel.getCode(), channel);
			}
		}
	}

	private void dbChannelsToMap(List<FSDbChannelEntity> channelList) {
		if (channelList != null && !channelList.isEmpty()) {
			int size = channelList.size();
			for (int i=0; i<size; i++) {
				FSDbChannelEntity channel = channelList.get(i);
				dbMap.put(channel.getChannel_code(), channel);
			}
		}
	}

	private void creatData() {
		Iterator<Map.Entry<String, FSDbChannelEntity>> iter = dbMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FSDbChannelEntity> entry = iter.next();
			String key = entry.getKey();
			FSDbChannelEntity channel = entry.getValue();
			// A stored channel whose code is absent from the fetch is deleted from the store and
			// from the working list.
			if (!netMap.containsKey(key)) {
				FSLocal.getInstance().deleteChannel(channel);
				dbChannels.remove(channel);
			}
		}
		// The common count is taken after the deletions, because it marks the insertion boundary
		// used below.
		getCommonSize();
		Iterator<Map.Entry<String, FSChannelsEntity.Channel>> iter2 = netMap.entrySet().iterator();
		while (iter2.hasNext()) {
			Map.Entry<String, FSChannelsEntity.Channel> entry2 = iter2.next();
			String key = entry2.getKey();
			FSChannelsEntity.Channel channel = entry2.getValue();
			if (!dbMap.containsKey(key)) {
				// 判断是否为默认栏目
				if (channel.getIs_common().equals("1")) {
					int pos = getNetChannelPos(channel);
					if (pos >= mCommonSize) {
						dbChannels.add(mCommonSize, new FSDbChannelEntity(mCommonSize, 1, channel));
					} else {
						dbChannels.add(pos, new FSDbChannelEntity(pos, 1, channel));
					}
					mCommonSize ++;
				} else {// 不是默认栏目
					// A new non-common channel goes right after the common block. Among several
					// new ones, their order follows HashMap iteration.
					dbChannels.add(mCommonSize, new FSDbChannelEntity(mCommonSize, 1, channel));
				}
			}
		}
	}

	private void saveData() {
		int size = dbChannels.size();
		FSDbChannelEntity channel;
		// order_id becomes the list position, so saved order matches the merged list.
		for (int i=0; i<size; i++) {
			channel = dbChannels.get(i);
			channel.setOrder_id(i);
			FSLocal.getInstance().saveChannel(channel);
		}
	}

	private void getCommonSize() {
		List<FSDbChannelEntity> commonList = new ArrayList<FSDbChannelEntity>();
		if (dbChannels != null && !dbChannels.isEmpty()) {
			int size = dbChannels.size();
			FSDbChannelEntity entity;
			for (int i=0; i<size; i++) {
				entity = dbChannels.get(i);
				if (entity != null && entity.is_common()) {
					commonList.add(dbChannels.get(i));
				}
			}
		}
		mCommonSize = commonList.size();
	}

	private int mCommonSize;
	private List<FSChannelsEntity.Channel> netChannels;
	private List<FSDbChannelEntity> dbChannels;

	/**
	 * Finds the channel's index in netChannels by code, returning 0 when no code matches.
	 */
	private int getNetChannelPos(FSChannelsEntity.Channel channel) {
		int size = netChannels.size();
		for (int i=0; i<size; i++) {
			if (channel != null && channel.getCode().equals(netChannels.get(i).getCode())) {
				return i;
			}
		}
		return 0;
	}

	private List<FSDbChannelEntity> channelsToDbChannels(List<FSChannelsEntity.Channel> channelList) {
		List<FSDbChannelEntity> dbChannels = new ArrayList<FSDbChannelEntity>();
		if (channelList != null && !channelList.isEmpty()) {
			int size = channelList.size();
			for (int i=0; i<size; i++) {
				FSChannelsEntity.Channel channel = channelList.get(i);
				if (channel != null) {
					dbChannels.add(new FSDbChannelEntity(i, 1, channel));
					// Also fills netMap on the first-run path.
					netMap.put(channel.getCode(), channel);
				}
			}
		}
		return dbChannels;
	}

	// 目前不筛选任何栏目
	private List<FSChannelsEntity.Channel> getRealChannels(List<FSChannelsEntity.Channel> channelList) {
		List<FSChannelsEntity.Channel> channelListR = new ArrayList<FSChannelsEntity.Channel>();
		if (channelList != null && !channelList.isEmpty()) {
			for (FSChannelsEntity.Channel channel : channelList) {
				channelListR.add(channel);
			}
		}
		return channelListR;
	}
	public abstract void onSuccess(List<FSDbChannelEntity> commonChannels, List<FSDbChannelEntity> otherChannels);
	public abstract void onFailed(FSHandler.EResp eresp);
}
