/*
 * Records one received push message: its id and when it arrived.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * One row of fs_push_history: a push message received.
 */
public class FSDbPushEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageID;
	// 接收时间(毫秒)
	private long pushTM;

	public FSDbPushEntity() {
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public long getPushTM() {
		return pushTM;
	}

	/**
	 * Milliseconds, unlike the seconds the other entities use for their times.
	 */
	public void setPushTM(long pushTM) {
		this.pushTM = pushTM;
	}
}
