package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSMediaPlayEntity extends FSBaseEntity {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 7632566046631709672L;

    /** 来自的清晰度 */
    private String episode;

    /** 选择的清晰度, 用于追剧 */
    private String selected;

    /** Play */
    private List<Play> mp4 = new ArrayList<Play>();

    /**
     * 取得来自的清晰度.
     * 
     * @return 来自的清晰度
     */
    public String getEpisode() {
        return episode;
    }

    /**
     * 设置来自的清晰度.
     * 
     * @param episode
     *            来自的清晰度
     */
    public void setEpisode(String episode) {
        this.episode = episode;
    }

    /**
     * 取得选择的清晰度, 用于追剧.
     * 
     * @return 选择的清晰度
     */
    public String getSelected() {
        return selected;
    }

    /**
     * 设置选择的清晰度, 用于追剧.
     * 
     * @param selected
     *            选择的清晰度
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    /**
     * 取得播放资源地址.
     * 
     * @return 播放资源地址
     */
    public List<Play> getMp4() {
        return mp4;
    }

    /**
     * 设置播放资源地址.
     * 
     * @param playUrls
     *            播放资源地址
     */
    public void setMp4(List<Play> playUrls) {
        // Stores the given list as is, with no copying and no null check.
        this.mp4 = playUrls;
    }

    /**
     * 取得serialVersionUID.
     * 
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        // Returns the serialization id only; it holds no play data.
        return serialVersionUID;
    }

}
