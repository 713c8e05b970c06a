/*
 * Sends analytics events through MobclickAgent.onEvent. Each report method clears one static map,
 * fills it with that event's attribute keys and passes it with a fixed event id. The public
 * constants give the page names, page ids, play modes, drawer click targets and share destinations
 * that callers pass as attribute values. The map is shared by every call, so reports must not run
 * on several threads at once or their entries would mix.
 */
package com.obrilor.kuaikan.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FSKKUmengReporter {

    /**
     * Page names sent as the page attribute, paired with a pageid value.
     */
    public static final String PAGE_ID_HOME = "homeID";
    public static final String PAGE_ID_TAG = "tagID";
    public static final String PAGE_ID_PERSON = "personID";

    public static final String PAGE_KANDIAN = "subkandian";
    public static final String PAGE_SUBSTREAM = "substream";
    public static final String PAGE_SUBCOLLECT = "subcollect";
    public static final String PAGE_SUBDOWNLOAD = "subdownload";
    public static final String PAGE_SUBHISTORY = "subhistory";

    public static final String PAGE_SUBSTANCE = "substance";
    public static final String PAGE_SUBPERSON = "subperson";

    /**
     * Numeric page ids kept as strings because every attribute value in the map is a String.
     */
    public static final String PAGE_ID_KANDIAN = "9";
    public static final String PAGE_ID_SEARCH = "8";
    public static final String PAGE_ID_HISTORY = "7";
    public static final String PAGE_ID_DOWNLOAD = "6";
    public static final String PAGE_ID_COLLECT = "5";
    public static final String PAGE_SEARCH = "subsearch";

    /**
     * Values for the mode attribute of the play event.
     */
    public static final String MODE_MANU = "manual";
    public static final String MODE_AUTO = "automatic";

    /**
     * Values for the click attribute of the drawer event.
     */
    public static final String CLICK_DEFINATION = "defination";
    public static final String CLICK_HOME = "home";
    public static final String CLICK_SETTING = "setting";
    public static final String CLICK_HISTORY = "history";
    public static final String CLICK_COLLECT = "collect";
    public static final String CLICK_DOWNLOAD = "download";
    public static final String CLICK_KANDIAN = "kandian";

    /**
     * Values for the to attribute of the share event.
     */
    public static final String SHARE_TO_QUAN = "quan";
    public static final String SHARE_TO_WX = "wx";
    public static final String SHARE_TO_QQ = "qq";
    public static final String SHARE_TO_QZONE = "qzone";
    public static final String SHARE_TO_WB = "wb";
    public static final String SHARE_TO_COPY = "copy";

    /**
     * Created lazily on the first getInstance call; all report state lives in the static map, not
     * in the instance.
     */
    private static FSKKUmengReporter instance;
    /**
     * Reused for every event; clearing it first keeps an earlier event's keys, such as tag from
     * liketagReport, out of a later addtag event.
     */
    private static Map<String, String> mMapValue = new HashMap<String, String>();

    private FSKKUmengReporter() {
    }

    public static FSKKUmengReporter getInstance() {
        if (instance == null) {
            instance = new FSKKUmengReporter();
        }
        return instance;
    }

    /**
     * Sends event addtag with only page and pageid.
     */
    public void addtagReport(Context context, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "addtag", mMapValue);
    }

    /**
     * liketag and intag send the same three keys, tag, page and pageid, and differ only in event
     * id.
     */
    public void liketagReport(Context context, String tagid, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("tag", tagid);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "liketag", mMapValue);
    }

    public void intagReport(Context context, String tagid, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("tag", tagid);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "intag", mMapValue);
    }

    /**
     * Sends event play; mode takes MODE_MANU or MODE_AUTO.
     */
    public void playReport(Context context, String mode, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("mode", mode);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "play", mMapValue);
    }

    /**
     * Sends event share with the video id, a SHARE_TO_* destination, page and pageid.
     */
    public void shareReport(Context context, String videoid, String to, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("video", videoid);
        mMapValue.put("to", to);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "share", mMapValue);
    }

    public void drawerReport(Context context, String click) {
        mMapValue.clear();
        mMapValue.put("click", click);
        MobclickAgent.onEvent(context, "drawer", mMapValue);
    }

    /**
     * The event id is drawer_resolution, while the attribute key is definition.
     */
    public void drawerResolutionReport(Context context, String definition) {
        mMapValue.clear();
        mMapValue.put("definition", definition);
        MobclickAgent.onEvent(context, "drawer_resolution", mMapValue);
    }

    /**
     * download, collect and kandian events all carry video, page and pageid.
     */
    public void downloadReport(Context context, String videoId, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("video", videoId);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "download", mMapValue);
    }

    public void collectReport(Context context, String videoId, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("video", videoId);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "collect", mMapValue);
    }

    public void kandianReport(Context context, String videoId, String page, String pageid) {
        mMapValue.clear();
        mMapValue.put("video", videoId);
        mMapValue.put("page", page);
        mMapValue.put("pageid", pageid);
        MobclickAgent.onEvent(context, "kandian", mMapValue);
    }

    /**
     * Sends the raw search text under the key word.
     */
    public void searchReport(Context context, String content) {
        mMapValue.clear();
        mMapValue.put("word", content);
        MobclickAgent.onEvent(context, "search", mMapValue);
    }
    
    /**
     * Sends the value under key uc with event id sexedcheck.
     */
    public void sexReport(Context context, String sex) {
        mMapValue.clear();
        mMapValue.put("uc", sex);
        MobclickAgent.onEvent(context, "sexedcheck", mMapValue);
    }
    
}
