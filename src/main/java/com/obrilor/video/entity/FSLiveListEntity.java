package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表实体.
 *
 */
public class FSLiveListEntity extends FSBaseEntity {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 8777330135048820254L;

    /** 焦点直播 */
    private List<Content> focus = new ArrayList<Content>();

    /** 直播推荐 */
    private List<Recommend> lives = new ArrayList<Recommend>();

    /**
     * 取得焦点直播.
     * 
     * @return 焦点直播
     */
    public List<Content> getFocus() {
        return focus;
    }

    /**
     * 设置焦点直播.
     * 
     * @param fusions
     *            焦点直播
     */
    public void setFocus(List<Content> fusions) {
        // Stores the list passed in, without copying, so later changes by the caller are visible
        // here.
        this.focus = fusions;
    }

    /**
     * 取得直播推荐.
     * 
     * @return 直播推荐
     */
    public List<Recommend> getLives() {
        return lives;
    }

    /**
     * 设置直播推荐.
     * 
     * @param lives
     *            直播推荐
     */
    public void setLives(List<Recommend> lives) {
        // Stores the list passed in, without copying, and accepts null.
        this.lives = lives;
    }

    /**
     * 直播推荐实体.
     * 
     */
    public static class Recommend implements Serializable {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 4641438330256945591L;

        /** 直播ID */
        private String id;

        /** 标题 */
        private String name;

        /** 已上图URL */
        private String still;

        /** 正在播放 */
        private String playing;

        /** 接着播 */
        private String next;

        /** 图片/文字显示模板 */
        private String template;

        /** 暂留位 */
        private String url;

        /**
         * 获取直播ID.
         * 
         * @return 直播ID
         */
        public String getId() {
            // All fields are plain strings with no checks; any of them is null until set.
            return id;
        }

        /**
         * 设置直播ID.
         * 
         * @param id
         *            直播ID
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * 取得标题.
         * 
         * @return 标题
         */
        public String getName() {
            return name;
        }

        /**
         * 设置标题.
         * 
         * @param name
         *            标题
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * 取得已上图URL.
         * 
         * @return 已上图URL
         */
        public String getStill() {
            return still;
        }

        /**
         * 设置已上图URL.
         * 
         * @param still
         *            已上图URL
         */
        public void setStill(String still) {
            this.still = still;
        }

        /**
         * 取得正在播放.
         * 
         * @return 正在播放
         */
        public String getPlaying() {
            return playing;
        }

        /**
         * 设置正在播放.
         * 
         * @param playing
         *            正在播放
         */
        public void setPlaying(String playing) {
            this.playing = playing;
        }

        /**
         * 取得接着播.
         * 
         * @return 接着播
         */
        public String getNext() {
            return next;
        }

        /**
         * 设置接着播.
         * 
         * @param next
         *            接着播
         */
        public void setNext(String next) {
            this.next = next;
        }

        /**
         * 取得图片/文字显示模板.
         * 
         * @return 图片/文字显示模板
         */
        public String getTemplate() {
            return template;
        }

        /**
         * 设置图片/文字显示模板.
         * 
         * @param template
         *            图片/文字显示模板
         */
        public void setTemplate(String template) {
            this.template = template;
        }

        /**
         * 取得暂留位.
         * 
         * @return 暂留位
         */
        public String getUrl() {
            return url;
        }

        /**
         * 设置暂留位.
         * 
         * @param url
         *            暂留位
         */
        public void setUrl(String url) {
            this.url = url;
        }

    }

}
