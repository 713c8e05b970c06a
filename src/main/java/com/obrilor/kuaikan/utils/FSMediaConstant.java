/*
 * Holds playback-related constants: media and video type codes, short key strings for media,
 * channel, episode and video ids, comment visibility flags and size limits. It also keeps one
 * mutable static play-type string shared across the app.
 */
package com.obrilor.kuaikan.utils;

public class FSMediaConstant {
    /**
     * LOGINOK also equals 0x02, the same as PLAYVIDEO, so the two cannot be told apart in one
     * switch.
     */
    public static final int PLAYMEDIA = 0x01;
    public static final int PLAYVIDEO = 0x02;
    
    public static final String MTYPE = "media";
    public static final String VTYPE = "video";
    
    public static final String MEDIAID = "mId";
    public static final String CHANNELCODE = "cCode";
    public static final String CHANNELID = "cId";
    public static final String EPISODENUM = "eNum";
    public static final String PLAYTIME = "playTime";
    public static final String ENTERENTITY = "enterEntity";
    public static final String EPISODEID = "eId";
    public static final String VIDEOID = "vId";
    
    /**
     * Global and mutable; it stays null until setPlayType runs, and any caller can overwrite it.
     */
    public static String PlayType = null;
    
    public static String getPlayType() {
        return PlayType;
    }

    public static void setPlayType(String playType) {
        PlayType = playType;
    }
    
    public static final String ENTRYTYPE = "entryType";
    
    public static final int LOGINOK = 0x02;
    public static final int HIDECOMMENT = 0x00;
    public static final int SHOWCOMMENT = 0x01;
    
    public static final String SHOWGRID = "grid";
    
    public static final String SHOWLIST = "list";
    
    public static final int MAXLENGTH = 140;
    public static final int MOVIEMAXNUM = 100;
    
}
