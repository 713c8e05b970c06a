/*
 * Holds an advertising configuration response as one String per ad slot, plus a parallel set of
 * p_-prefixed fields for the 纵向 (portrait) variants and an int report flag. Values are only stored
 * and returned; nothing here parses, validates or falls back between fields. The constructor
 * presets the inherited return code and message, so a new instance already reads as a successful
 * response. isReport turns the int flag into a boolean.
 */
package com.obrilor.video.entity;

/**
 * 广告配置实体.
 *
 */
public class FSAdConfigEntity extends FSBaseEntity {

    /**
     * Fixed id for Java serialization; if it changes, instances serialized with the old value no
     * longer deserialize.
     */
    private static final long serialVersionUID = -172038755997833960L;

    /** 开机广告 */
    private String launch_pic_ad;

    /** 图标广告 */
    private String icon_ad;

    /** 首页焦点广告 */
    private String frontpage_focus_ad;

    /** 首页视频滚动页广告 */
    private String frontpage_video_ad;

    /** 播映前广告（在线） */
    private String online_preroll_ad;

    /** 播映前广告（离线） */
    private String local_preroll_ad;

    /** 暂停广告（在线） */
    private String online_pause_ad;

    /** 暂停广告（离线） */
    private String local_pause_ad;

    /** 引导页广告 */
    private String guide_pic_ad;

    /** 首页视频流广告 */
    private String frontpage_feed_ad;

    /** 退出提示广告 */
    private String exit_tips_ad;

    /** 播放页banner广告 */
    private String playpage_banner_ad;

    /** 播放页vedio广告*/
    private String playpage_vedio_ad;

    /** 第三方监测配置 */
    private String mma_config;

    /** 预缓存url */
    private String ad_preload_url;

    /** 开机广告-纵向 */
    private String p_launch_pic_ad;

    /** 首页焦点广告-纵向 */
    private String p_frontpage_focus_ad;

    /** 图标广告-纵向 */
    private String p_icon_ad;

    /** 播映前广告（在线）-纵向 */
    private String p_online_preroll_ad;

    /** 播映前广告（离线）-纵向 */
    private String p_local_preroll_ad;

    /** 暂停广告（在线）-纵向*/
    private String p_online_pause_ad;

    /** 暂停广告（离线）-纵向 */
    private String p_local_pause_ad;

    /** 第三方监测配置-纵向 */
    private String p_mma_config;

    /** 预缓存URL-纵向 */
    private String p_ad_preload_url;

    /** 默认广告是否上报 0 false - 1 true*/
    private int report = 0;

    /**
     * Only this exact value makes isReport return true. It is a per-instance constant, not shared
     * state.
     */
    private final int REPORT_TRUE = 1;

    /**
     * Calls the FSBaseEntity setters after super() to seed retcode "200" and retmsg "OK". A caller
     * that fills only the ad fields therefore still returns a success status, and a later
     * setRetcode or setRetmsg overrides these defaults.
     */
    public FSAdConfigEntity() {
        super();
        super.setRetcode("200");
        super.setRetmsg("OK");
    }

    /**
     * Returns whatever was last set, or null if nothing was. It never substitutes p_launch_pic_ad
     * when this slot is empty.
     */
    public String getLaunch_pic_ad() {
        return launch_pic_ad;
    }

    public void setLaunch_pic_ad(String launch_pic_ad) {
        this.launch_pic_ad = launch_pic_ad;
    }

    public String getIcon_ad() {
        return icon_ad;
    }

    public void setIcon_ad(String icon_ad) {
        this.icon_ad = icon_ad;
    }

    public String getFrontpage_focus_ad() {
        return frontpage_focus_ad;
    }

    public void setFrontpage_focus_ad(String frontpage_focus_ad) {
        this.frontpage_focus_ad = frontpage_focus_ad;
    }

    public String getFrontpage_video_ad() {
        return frontpage_video_ad;
    }

    public void setFrontpage_video_ad(String frontpage_video_ad) {
        this.frontpage_video_ad = frontpage_video_ad;
    }

    public String getOnline_preroll_ad() {
        return online_preroll_ad;
    }

    public void setOnline_preroll_ad(String online_preroll_ad) {
        this.online_preroll_ad = online_preroll_ad;
    }

    public String getLocal_preroll_ad() {
        return local_preroll_ad;
    }

    public void setLocal_preroll_ad(String local_preroll_ad) {
        this.local_preroll_ad = local_preroll_ad;
    }

    public String getOnline_pause_ad() {
        return online_pause_ad;
    }

    public void setOnline_pause_ad(String online_pause_ad) {
        this.online_pause_ad = online_pause_ad;
    }

    public String getLocal_pause_ad() {
        return local_pause_ad;
    }

    public void setLocal_pause_ad(String local_pause_ad) {
        this.local_pause_ad = local_pause_ad;
    }

    public String getGuide_pic_ad() {
        return guide_pic_ad;
    }

    public void setGuide_pic_ad(String guide_pic_ad) {
        this.guide_pic_ad = guide_pic_ad;
    }

    public String getFrontpage_feed_ad() {
        return frontpage_feed_ad;
    }

    public void setFrontpage_feed_ad(String frontpage_feed_ad) {
        this.frontpage_feed_ad = frontpage_feed_ad;
    }

    public String getExit_tips_ad() {
        return exit_tips_ad;
    }

    public void setExit_tips_ad(String exit_tips_ad) {
        this.exit_tips_ad = exit_tips_ad;
    }

    /**
     * Third-party monitoring configuration held as a raw string. The portrait counterpart lives
     * separately in p_mma_config, and each must be set on its own.
     */
    public String getMma_config() {
        return mma_config;
    }

    public void setMma_config(String mma_config) {
        this.mma_config = mma_config;
    }

    /**
     * Static accessor for the serialization id; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * The pre-cache URL is stored exactly as given, with no format check.
     */
    public String getAd_preload_url() {
        return ad_preload_url;
    }

    public void setAd_preload_url(String ad_preload_url) {
        this.ad_preload_url = ad_preload_url;
    }

    public String getPlaypage_banner_ad() {
        return playpage_banner_ad;
    }

    public void setPlaypage_banner_ad(String playpage_banner_ad) {
        this.playpage_banner_ad = playpage_banner_ad;
    }

    public String getPlaypage_vedio_ad() {
        return playpage_vedio_ad;
    }

    public void setPlaypage_vedio_ad(String playpage_vedio_ad) {
        this.playpage_vedio_ad = playpage_vedio_ad;
    }

    /**
     * First of the portrait (纵向) accessors. Each p_ field is independent of its unprefixed
     * counterpart, so setting one never changes the other.
     */
    public String getP_launch_pic_ad() {
        return p_launch_pic_ad;
    }

    public void setP_launch_pic_ad(String p_launch_pic_ad) {
        this.p_launch_pic_ad = p_launch_pic_ad;
    }

    public String getP_frontpage_focus_ad() {
        return p_frontpage_focus_ad;
    }

    public void setP_frontpage_focus_ad(String p_frontpage_focus_ad) {
        this.p_frontpage_focus_ad = p_frontpage_focus_ad;
    }

    public String getP_icon_ad() {
        return p_icon_ad;
    }

    public void setP_icon_ad(String p_icon_ad) {
        this.p_icon_ad = p_icon_ad;
    }

    public String getP_online_preroll_ad() {
        return p_online_preroll_ad;
    }

    public void setP_online_preroll_ad(String p_online_preroll_ad) {
        this.p_online_preroll_ad = p_online_preroll_ad;
    }

    public String getP_local_preroll_ad() {
        return p_local_preroll_ad;
    }

    public void setP_local_preroll_ad(String p_local_preroll_ad) {
        this.p_local_preroll_ad = p_local_preroll_ad;
    }

    public String getP_online_pause_ad() {
        return p_online_pause_ad;
    }

    public void setP_online_pause_ad(String p_online_pause_ad) {
        this.p_online_pause_ad = p_online_pause_ad;
    }

    public String getP_local_pause_ad() {
        return p_local_pause_ad;
    }

    public void setP_local_pause_ad(String p_local_pause_ad) {
        this.p_local_pause_ad = p_local_pause_ad;
    }

    public String getP_mma_config() {
        return p_mma_config;
    }

    public void setP_mma_config(String p_mma_config) {
        this.p_mma_config = p_mma_config;
    }

    public String getP_ad_preload_url() {
        return p_ad_preload_url;
    }

    public void setP_ad_preload_url(String p_ad_preload_url) {
        this.p_ad_preload_url = p_ad_preload_url;
    }

    /**
     * Returns the raw int, which is 0 until setReport is called; isReport gives the boolean view.
     */
    public int getReport() {
        return report;
    }

    /**
     * Any int is accepted, but only 1 later reads as true. For example, 2 or -1 are stored
     * unchanged yet still count as not reporting.
     */
    public void setReport(int report) {
        this.report = report;
    }

    /**
     * Compares with REPORT_TRUE exactly: report 1 gives true, while the default 0 and every other
     * value give false.
     */
    public boolean isReport() {
        return this.report == REPORT_TRUE;
    }
}
