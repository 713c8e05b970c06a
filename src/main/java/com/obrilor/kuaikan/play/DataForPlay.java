package com.obrilor.kuaikan.play;

/**
 * 
 * @info data entity for play
 * 
 */
public abstract class DataForPlay {
    /** current time position from play object */
    public int playedTime = 0;
    /** infomation of definition or resolution */
    public String channelCode;
    public String channelId;
    /**
     * Distinguishes online playback from local or downloaded playback.
     */
    public boolean isOnline = false;

    /**
     * Only the position is checked; channel fields may be null and still pass, and a zero position
     * counts as legal.
     */
    public boolean isLegal() {

        return playedTime >= 0;
    }
}
