/*
 * Holds one row of the fs_kk_substance table as a serializable value: a subtitle id, three count
 * strings and two timestamps. FSKKSubStanceDao reads its getters to build insert and update
 * statements, and fills a fresh instance through the setters in select.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * 快看资讯记录
 * 
 */
public class FSKKDbSubStanceEntity implements Serializable {
    
    private static final long serialVersionUID = 5282059409848460085L;

    private String subtitle_id;
    
    private String hnum;
    
    private String qnum;
    
    private String tnum;
    
    private long tm;
    
    /**
     * Defaults to the construction time in whole seconds, because integer division drops the
     * remainder, so 5999 ms gives 5. The DAO's select replaces it with the stored value through
     * setCreate_tm.
     */
    private long create_tm = System.currentTimeMillis()/1000;

    public FSKKDbSubStanceEntity() {
        
    }
    
    /**
     * Sets only the five given fields, so create_tm keeps its construction-time default.
     */
    public FSKKDbSubStanceEntity(String subtitle_id, String hnum, String qnum,
            String tnum, long tm) {
        this.subtitle_id = subtitle_id;
        this.hnum = hnum;
        this.qnum = qnum;
        this.tnum = tnum;
        this.tm = tm;
    }

    public String getSubtitle_id() {
        return subtitle_id;
    }

    public void setSubtitle_id(String subtitle_id) {
        this.subtitle_id = subtitle_id;
    }

    public String getHnum() {
        return hnum;
    }

    public void setHnum(String hnum) {
        this.hnum = hnum;
    }

    public String getQnum() {
        return qnum;
    }

    public void setQnum(String qnum) {
        this.qnum = qnum;
    }

    public String getTnum() {
        return tnum;
    }

    public void setTnum(String tnum) {
        this.tnum = tnum;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public long getCreate_tm() {
        return create_tm;
    }

    public void setCreate_tm(long create_tm) {
        this.create_tm = create_tm;
    }
}
