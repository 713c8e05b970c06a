/*
 * Holds one live program's EPG details (times, name, channel) as a serializable record for a
 * database row. It is filled either field by field through its setters or from an
 * FSLiveEpgEntity.Epg entry through the copying constructor. The create and update times start as
 * the current Unix time in seconds when an instance is built, and callers may overwrite them with
 * the setters.
 */
package com.obrilor.video.db;

import android.text.TextUtils;

import com.obrilor.video.entity.FSLiveEpgEntity;

import java.io.Serializable;

public class FSDbLiveOrderEntity implements Serializable {

    private static final long serialVersionUID = 5282059409848460085L;

    // 数据库表中自增的id
    private int recordID;

    // 直播节目的EPG id
    private String epgId;

    // 开始时间的时间戳
    private long timestamp;

    // 结束时间的时间戳
    private long endtimestamp;


    // 开播的时间
    private String time;

    // 节目名称
    private String name;

    // 节目对应的频道名称
    private String tv;

    /**
     * Separate from recordID and epgId; neither constructor sets it, so it stays null until setId
     * is called.
     */
    private String id;
    
    // 更新时间
    private long updateTM = System.currentTimeMillis() / 1000;

    // 创建时间
    private long createTM = System.currentTimeMillis() / 1000;

    public FSDbLiveOrderEntity() {
    }

    /**
     * Copies the entry's id, start and end times, display time and name; tv and id stay null and
     * recordID stays 0, so the channel name is filled only through setTv.
     */
    public FSDbLiveOrderEntity(FSLiveEpgEntity.Epg liveEpg) {
        epgId = liveEpg.getId();
        timestamp = liveEpg.getBegintime();
        endtimestamp = liveEpg.getEndtime();
        time = liveEpg.getTimeshow();
        name = liveEpg.getName();
    }

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getEndtimestamp() {
        return endtimestamp;
    }

    public void setEndtimestamp(long endtimestamp) {
        this.endtimestamp = endtimestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        // Null or empty input is stored as an empty string, so getTv does not return null once
        // this setter has run; before that, tv can still be null.
        this.tv = TextUtils.isEmpty(tv) ? "" : tv;
    }

    public long getUpdateTM() {
        return updateTM;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
