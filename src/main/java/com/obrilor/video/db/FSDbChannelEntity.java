/*
 * Holds one channel row in memory, with fields matching the fs_channel columns. It is filled
 * either from a database cursor by FSChannelDao or from a network channel object through the
 * three-argument constructor. The data_type field records which of those sources an instance came
 * from, using NET_DATA or DB_DATA. The string setters for is_common and is_drag turn text into
 * booleans, treating only "1" as true.
 */
package com.obrilor.video.db;

import android.text.TextUtils;

import com.obrilor.video.entity.FSChannelsEntity;

import java.io.Serializable;

public class FSDbChannelEntity implements Serializable {
	
	public static final int NET_DATA = 1;
	public static final int  DB_DATA = 0;
	
	/**
	 * Fixed version id for Java serialization, so serialized instances stay readable while the
	 * class shape stays compatible.
	 */
	private static final long serialVersionUID = 5282059409848460085L;


	private int record_id;

	private int order_id;

	/**
	 * Defaults to the current time in whole seconds at construction, e.g. 5,250 ms gives 5; select
	 * overwrites it with the stored value.
	 */
	private long create_tm = System.currentTimeMillis() / 1000;

	private String channel_name;
	
	private String channel_template;
	
	private String channel_streamplay;
	
	private String channel_code;
	
	private String channel_id;
	
	private String channel_url;
	
	private String channel_icon1;
	
	private String channel_icon2;
	
	private String channel_icon3;
	
	private String channel_icon4;
	
	private boolean is_common;
	
	private boolean is_drag;
	
	private boolean is_audit;
	
	/**
	 * Starts at 0, which equals DB_DATA, so an instance made with the no-argument constructor
	 * counts as database data unless set otherwise.
	 */
	private int data_type;

	public int getData_type() {
		return data_type;
	}




	public void setData_type(int data_type) {
		this.data_type = data_type;
	}




	public boolean is_common() {
		return is_common;
	}




	public void setIs_common(boolean is_common) {
		this.is_common = is_common;
	}




	/**
	 * A null or empty string gives false, and only the exact text "1" gives true, so "true" or "
	 * 1" also give false.
	 */
	public void setIs_common(String is_common) {
		if(TextUtils.isEmpty(is_common)){
			this.is_common = false;
		}else{
			this.is_common = is_common.equals("1")?true:false;
		}
	}




	public boolean is_drag() {
		return is_drag;
	}




	public void setIs_drag(boolean is_drag) {
		this.is_drag = is_drag;
	}
	
	public void setIs_drag(String is_drag) {
		if(TextUtils.isEmpty(is_drag)){
			this.is_drag = false;
		}else{
			this.is_drag = is_drag.equals("1")?true:false;
		}
	}




	public FSDbChannelEntity() {
		super();
	}



	/**
	 * Order and data type are always set. The channel fields are copied only when channel is not
	 * null, and is_audit is never copied, so it stays false. record_id stays 0 until a row is read
	 * back.
	 */
	public FSDbChannelEntity(int order_id, int data_type, FSChannelsEntity.Channel channel) {
		super();
		this.setOrder_id(order_id);
		this.setData_type(data_type);
		if(channel != null){
			this.setChannel_name(channel.getName());
			this.setChannel_template(channel.getTemplate());
			this.setChannel_streamplay(channel.getStreamplay());
			this.setChannel_code(channel.getCode());
			this.setChannel_id(channel.getId());
			this.setChannel_url(channel.getUrl());
			this.setChannel_icon1(channel.getIcon1());
			this.setChannel_icon2(channel.getIcon2());
			this.setChannel_icon3(channel.getIcon3());
			this.setChannel_icon4(channel.getIcon4());
			this.setIs_common(channel.getIs_common());
			this.setIs_drag(channel.getIs_drag());
		}
	}




	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}


	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public long getCreate_tm() {
		return create_tm;
	}

	public boolean is_audit() {
		return is_audit;
	}




	public void setIs_audit(boolean is_audit) {
		this.is_audit = is_audit;
	}




	public void setCreate_tm(long create_tm) {
		this.create_tm = create_tm;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getChannel_template() {
		return channel_template;
	}
	
	public String getChannel_streamplay() {
		return channel_streamplay;
	}

	public void setChannel_streamplay(String channel_streamplay) {
		this.channel_streamplay = channel_streamplay;
	}

	public void setChannel_template(String channel_template) {
		this.channel_template = channel_template;
	}

	public String getChannel_code() {
		return channel_code;
	}

	public void setChannel_code(String channel_code) {
		this.channel_code = channel_code;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_url() {
		return channel_url;
	}

	public void setChannel_url(String channel_url) {
		this.channel_url = channel_url;
	}

	public String getChannel_icon1() {
		return channel_icon1;
	}

	public void setChannel_icon1(String channel_icon1) {
		this.channel_icon1 = channel_icon1;
	}

	public String getChannel_icon2() {
		return channel_icon2;
	}

	public void setChannel_icon2(String channel_icon2) {
		this.channel_icon2 = channel_icon2;
	}

	public String getChannel_icon3() {
		return channel_icon3;
	}

	public void setChannel_icon3(String channel_icon3) {
		this.channel_icon3 = channel_icon3;
	}

	public String getChannel_icon4() {
		return channel_icon4;
	}

	public void setChannel_icon4(String channel_icon4) {
		this.channel_icon4 = channel_icon4;
	}

}
