/*
 * Describes every remote request the program can make as one enum constant, each pairing an
 * endpoint address with a retry limit and the entity class its response is read into. Each
 * constant passes all three values to the constructor, which stores them in per-constant fields
 * that the three getters then return, so holding one constant is enough to know where to send a
 * request, how many attempts it is allowed and which type to build from the reply. The constants
 * are grouped by host and path: config, media, video, search, user, live, update, ad config, push,
 * hot app, site and the v1 pi endpoints. Many constants share an entity class, so the class alone
 * does not identify the request.
 */
package com.obrilor.video.das;

import com.obrilor.video.entity.FSAdConfigEntity;
import com.obrilor.video.entity.FSAuditEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSCRStrategyEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.entity.FSHotAppEntity;
import com.obrilor.video.entity.FSKKComments;
import com.obrilor.video.entity.FSKKMyTags;
import com.obrilor.video.entity.FSKKSubChannelsEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.entity.FSKKTagsEntity;
import com.obrilor.video.entity.FSKKTopics;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.entity.FSMediaSiteEntity;
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.entity.FSMediaTopicEntity;
import com.obrilor.video.entity.FSMediaTopicsEntity;
import com.obrilor.video.entity.FSMediaUpdateEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.entity.FSPersonalLikeEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.entity.FSSearchMediaEntity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.entity.FSSiteClassListEntity;
import com.obrilor.video.entity.FSSiteListEntity;
import com.obrilor.video.entity.FSSiteRecommendEntity;
import com.obrilor.video.entity.FSSiteSearchEntity;
import com.obrilor.video.entity.FSSiteSubChannelEntity;
import com.obrilor.video.entity.FSSiteUpTimeEntity;
import com.obrilor.video.entity.FSSiteVideoListEntity;
import com.obrilor.video.entity.FSStevejobsEntity;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.entity.FSUploadLogEntity;
import com.obrilor.video.entity.FSUserLoginEntity;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.entity.FSVideoDownloadEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.entity.FSVideoRecommendEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.entity.FSVideoSubChannelEntity;
import com.obrilor.video.entity.FSVideoTopEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;

/**
 * As an enum, the set of requests is fixed at compile time and each constant is a single instance,
 * so requests can be compared with == and used as map keys.
 */
public enum FSDasReq {

    /**
     * PO_UPLOAD_LOG is the only po-host entry with a retry limit of 1; the other ten config
     * entries below it allow 3.
     */
    PO_UPLOAD_LOG("http://po.video-api.example/v5/config/log", 1, FSUploadLogEntity.class),

    PO_INIT("http://po.video-api.example/v5/config/init", 3, FSCRStrategyEntity.class),

    PO_CHANNEL("http://po.video-api.example/v5/config/channel", 3, FSChannelsEntity.class),

    /**
     * The v5, v6 and v7 channel entries differ only in the version segment of the path; all three
     * read into FSChannelsEntity with a limit of 3, so picking a version changes nothing but the
     * address.
     */
    PO_CHANNEL_V6("http://po.video-api.example/v6/config/channel", 3, FSChannelsEntity.class),

    PO_CHANNEL_V7("http://po.video-api.example/v7/config/channel", 3, FSChannelsEntity.class),

    PO_HOME("http://po.video-api.example/v5/config/homepage", 3, FSHomePageEntity.class),

    PO_HOME_V7("http://po.video-api.example/v7/config/homepage", 3, FSHomePageEntity.class),

    PO_PERSONAL("http://po.video-api.example/v5/config/personal", 3, FSPersonalEntity.class),

    /**
     * Unlike the v5 personal entry, the v7 one maps to FSPersonalLikeEntity, so the two versions
     * yield different types from getEntityClass.
     */
    PO_PERSONAL_V7("http://po.video-api.example/v7/config/personal", 3, FSPersonalLikeEntity.class),

    PO_STEVEJOBS("http://po.video-api.example/v5/config/stevejobs", 3, FSStevejobsEntity.class),

    PO_AUDIT("http://po.video-api.example/v5/config/audit", 3, FSAuditEntity.class),

    /**
     * The pm-host entries all sit under the v5 media path; topic, profile and listing entries
     * allow 1 attempt.
     */
    PM_MEDIA_TOPICS("http://pm.video-api.example/v5/media/topics", 1, FSMediaTopicsEntity.class),

    PM_MEDIA_TOPIC("http://pm.video-api.example/v5/media/topic", 1, FSMediaTopicEntity.class),

    PM_MEDIA("http://pm.video-api.example/v5/media/profile", 1, FSMediaEntity.class),

    /**
     * Episode, play, mplay, pmplay, download and mdownload on the media host allow 3 attempts,
     * while the listing, profile and topic entries around them allow 1.
     */
    PM_MEDIA_EPISODE("http://pm.video-api.example/v5/media/episode", 3, FSMediaEpisodeEntity.class),

    /**
     * PM_MEDIA_PLAY, PM_MEDIA_MPLAY and PM_MEDIA_PMPLAY all resolve to FSMediaPlayEntity; for
     * example PM_MEDIA_MPLAY yields the v5 media/mplay path, a limit of 3 and
     * FSMediaPlayEntity.class.
     */
    PM_MEDIA_PLAY("http://pm.video-api.example/v5/media/play", 3, FSMediaPlayEntity.class),

    PM_MEDIA_MPLAY("http://pm.video-api.example/v5/media/mplay", 3, FSMediaPlayEntity.class),

    PM_MEDIA_PMPLAY("http://pm.video-api.example/v5/media/pmplay", 3, FSMediaPlayEntity.class),

    /**
     * Both media download entries share FSMediaDownloadEntity and the same limit of 3.
     */
    PM_MEDIA_DOWNLOAD("http://pm.video-api.example/v5/media/download", 3, FSMediaDownloadEntity.class),

    PM_MEDIA_MDOWNLOAD("http://pm.video-api.example/v5/media/mdownload", 3, FSMediaDownloadEntity.class),

    PM_MEDIA_FILTERS("http://pm.video-api.example/v5/media/filters", 1, FSMediaFiltersEntity.class),

    PM_MEDIA_RETRIEVAL("http://pm.video-api.example/v5/media/retrieval", 1, FSMediaRetrievalEntity.class),

    PM_MEDIA_TOP("http://pm.video-api.example/v5/media/top", 1, FSMediaTopEntity.class),

    PM_MEDIA_RECOMMEND("http://pm.video-api.example/v5/media/recommend", 1, FSMediaRecommendEntity.class),
    PM_MEDIA_RELATE("http://pm.video-api.example/v5/media/relate", 1, FSMediaRelateEntity.class),

    PM_MEDIA_UPDATE("http://pm.video-api.example/v5/media/update", 1, FSMediaUpdateEntity.class),

    PM_MEDIA_ALBUM("http://pm.video-api.example/v5/media/album", 1, FSMediaAlbumEntity.class),

    /**
     * The pv-host entries mirror several media ones under the v5 video path, but map to the
     * video-prefixed entity classes.
     */
    PV_VIDEO_TOPICS("http://pv.video-api.example/v5/video/topics", 1, FSVideoTopicsEntity.class),

    PV_VIDEO_TOPIC("http://pv.video-api.example/v5/video/topic", 1, FSVideoTopicEntity.class),

    PV_VIDEO("http://pv.video-api.example/v5/video/profile", 1, FSVideoEntity.class),

    PV_VIDEO_PLAY("http://pv.video-api.example/v5/video/play", 3, FSVideoPlayEntity.class),

    PV_VIDEO_DOWNLOAD("http://pv.video-api.example/v5/video/download", 3, FSVideoDownloadEntity.class),

    PV_VIDEO_FILTERS("http://pv.video-api.example/v5/video/filters", 1, FSVideoFiltersEntity.class),

    PV_VIDEO_RETRIEVAL("http://pv.video-api.example/v5/video/retrieval", 1, FSVideoRetrievalEntity.class),

    PV_VIDEO_RELATE("http://pv.video-api.example/v5/video/relate", 1, FSVideoRelateEntity.class),

    /**
     * PV_MEDIA_VIDEO uses the video host's advance path yet maps to the media-prefixed
     * FSMediaVideoEntity, and allows 3 attempts like the video play and download entries.
     */
    PV_MEDIA_VIDEO("http://pv.video-api.example/v5/video/advance", 3, FSMediaVideoEntity.class),

    PV_VIDEO_ALBUM("http://pv.video-api.example/v5/video/album", 1, FSVideoAlbumEntity.class),
    PV_VIDEO_SUB_TITLE("http://pv.video-api.example/v5/video/subtitle", 1, FSSubTitlesEntity.class),

    PV_VIDEO_RECOMMEND("http://pv.video-api.example/v5/video/recommend", 1, FSVideoRecommendEntity.class),
    PV_VIDEO_TOP("http://pv.video-api.example/v5/video/top", 1, FSVideoTopEntity.class),

    PV_VIDEO_SUB_CHANNEL("http://pv.video-api.example/v5/video/subchannel", 1, FSVideoSubChannelEntity.class),

    /**
     * All four search entries allow a single attempt and each has its own entity class.
     */
    PS_SEARCH_MEDIA("http://ps.video-api.example/v5/search/media", 1, FSSearchMediaEntity.class),

    PS_SEARCH_VIDEO("http://ps.video-api.example/v5/search/video", 1, FSSearchVideoEntity.class),

    PS_SEARCH_HINTWORD("http://ps.video-api.example/v5/search/suggestions", 1, FSSearchHintWordEntity.class),

    PS_SEARCH_HOTWORD("http://ps.video-api.example/v5/search/hotword", 1, FSSearchHotWordEntity.class),

    /**
     * The pu-host entries all allow 1 attempt.
     */
    PU_USER_PLATFORM("http://pu.video-api.example/v5/user/platform", 1, FSUserLoginPlatformEntity.class),

    PU_USER_LOGIN("http://pu.video-api.example/v5/user/login", 1, FSUserLoginEntity.class),

    /**
     * Media and video comment listings both read into FSMediaCommentEntity.
     */
    PU_MEDIA_COMMENT("http://pu.video-api.example/v5/user/mediacomment", 1, FSMediaCommentEntity.class),

    PU_VIDEO_COMMENT("http://pu.video-api.example/v5/user/videocomment", 1, FSMediaCommentEntity.class),

    /**
     * From PU_LIKE_MEDIA through PU_FEEDBACK every entry maps to FSBaseEntity, the same type used
     * by PSI_SITE_SUBSCRIPTION and the v1 liketag, addtag, addcomment and likecomment entries.
     */
    PU_LIKE_MEDIA("http://pu.video-api.example/v5/user/likemedia", 1, FSBaseEntity.class),

    PU_LIKE_VIDEO("http://pu.video-api.example/v5/user/likevideo", 1, FSBaseEntity.class),

    PU_COMMENT_MEDIA("http://pu.video-api.example/v5/user/commentmedia", 1, FSBaseEntity.class),

    PU_COMMENT_VIDEO("http://pu.video-api.example/v5/user/commentvideo", 1, FSBaseEntity.class),

    PU_ADD_FAVORITE_MEDIA("http://pu.video-api.example/v5/user/addmediafav", 1, FSBaseEntity.class),

    PU_ADD_FAVORITE_VIDEO("http://pu.video-api.example/v5/user/addvideofav", 1, FSBaseEntity.class),

    PU_DEL_FAVORITE_MEDIA("http://pu.video-api.example/v5/user/delmediafav", 1, FSBaseEntity.class),

    PU_DEL_FAVORITE_VIDEO("http://pu.video-api.example/v5/user/delvideofav", 1, FSBaseEntity.class),

    PU_SYNC_FAVORITE_MEDIA("http://pu.video-api.example/v5/user/syncmediafav", 1, FSBaseEntity.class),

    PU_SYNC_FAVORITE_VIDEO("http://pu.video-api.example/v5/user/syncvideofav", 1, FSBaseEntity.class),

    PU_FEEDBACK("http://pu.video-api.example/v5/user/feedback", 1, FSBaseEntity.class),

    /**
     * The four live entries allow 1 attempt each.
     */
    PL_LIVE_LIST("http://pl.video-api.example/v5/live/list", 1, FSLiveListEntity.class),
    PL_LIVE_PlAY("http://pl.video-api.example/v5/live/play", 1, FSLivePlayEntity.class),
    PL_LIVE_EPG("http://pl.video-api.example/v5/live/epg", 1, FSLiveEpgEntity.class),
    PL_LIVE_EPG_DATE("http://pl.video-api.example/v5/live/epgdate", 1, FSLiveEpgDateEntity.class),

    /**
     * Both update entries read into FSUpdateObrilorAppEntity with a limit of 1 and differ only in
     * address.
     */
    UD_UPDATE("http://update.video-api.example/update/check_android.php", 1, FSUpdateObrilorAppEntity.class),

    UD_UPDATE1("http://update.video-api.example/interface/", 1, FSUpdateObrilorAppEntity.class),

    /**
     * AD_CONFIG is the only entry on its host and allows 3 attempts.
     */
    AD_CONFIG("http://conf.video-api.example/interface/config", 3, FSAdConfigEntity.class),

    PP_PUSH_CONTENT("http://push.video-api.example/push", 1, FSPushEntity.class),

    HOMEPAGE_HOT_APP("http://agc.video-api.example/api/hotapp/", 1, FSHotAppEntity.class),

    /**
     * The nine psi-host site entries all allow 1 attempt.
     */
    PSI_SITE_LIST("http://psi.video-api.example/v5/site/list", 1, FSSiteListEntity.class),

    PSI_SITE_SEARCH("http://psi.video-api.example/v5/site/search", 1, FSSiteSearchEntity.class),

    PSI_SITE_CLASSLIST("http://psi.video-api.example/v5/site/classlist",1, FSSiteClassListEntity.class),

    PSI_SITE_SUBCHANNEL("http://psi.video-api.example/v5/site/channel",1,FSSiteSubChannelEntity.class),

    PSI_SITE_VIDEOLIST("http://psi.video-api.example/v5/site/videolist",1,FSSiteVideoListEntity.class),

    PSI_SITE_RECOMMAND("http://psi.video-api.example/v5/site/recommend",1,FSSiteRecommendEntity.class),

    PSI_SITE_UPTIME("http://psi.video-api.example/v5/site/update",1,FSSiteUpTimeEntity.class),

    /**
     * The subscribe entry maps to FSBaseEntity, unlike the other site entries, which each have
     * their own class.
     */
    PSI_SITE_SUBSCRIPTION("http://psi.video-api.example/v5/site/subscribe",1,FSBaseEntity.class),

    PSI_MEDIA_SITE("http://psi.video-api.example/v5/site/mvsites",1,FSMediaSiteEntity.class),


    /**
     * The v1 pi entries use all three limits: 1 for titlebar, tag actions, search, tag lists and
     * comment listing; 2 for stream, stance, tags, mine and the two comment writes; 3 for play.
     */
    KK_PI_VIDEO_TITLEBAR("http://pi.video-api.example/v1/video/titlebar",1, FSKKSubChannelsEntity.class),
    /**
     * The four stream and stance entries share FSKKSubStanceEntity, which KK_PI_SEARCH also uses.
     */
    KK_PI_VIDEO_HSTREAM("http://pi.video-api.example/v1/video/hstream",2, FSKKSubStanceEntity.class),
    KK_PI_VIDEO_TSTREAM("http://pi.video-api.example/v1/video/tstream", 2, FSKKSubStanceEntity.class),
    KK_PI_VIDEO_HSTANCE("http://pi.video-api.example/v1/video/hstance",2, FSKKSubStanceEntity.class),
    KK_PI_VIDEO_TSTANCE("http://pi.video-api.example/v1/video/tstance", 2, FSKKSubStanceEntity.class),
    /**
     * KK_PI_VIDEO_PLAY reuses FSVideoPlayEntity from PV_VIDEO_PLAY, with the same limit of 3.
     */
    KK_PI_VIDEO_PLAY("http://pi.video-api.example/v1/video/play", 3, FSVideoPlayEntity.class),

    KK_PI_VIDEO_TAGS("http://pi.video-api.example/v1/video/tags", 2, FSKKTagsEntity.class),
    KK_PI_USER_LIKETAG("http://pi.video-api.example/v1/user/liketag", 1, FSBaseEntity.class),
    KK_PI_USER_ADDTAG("http://pi.video-api.example/v1/user/addtag", 1, FSBaseEntity.class),
    /**
     * KK_PI_USER_TOPICS is on the video path segment mine, not the user one, despite its USER
     * prefix.
     */
    KK_PI_USER_TOPICS("http://pi.video-api.example/v1/video/mine", 2, FSKKTopics.class),
    KK_PI_SEARCH("http://pi.video-api.example/v1/search/video", 1, FSKKSubStanceEntity.class),
    /**
     * KK_PI_MY_TAG, KK_PI_KANDIAN and KK_PI_SEARCHTAAG all map to FSKKMyTags.
     */
    KK_PI_MY_TAG("http://pi.video-api.example/v1/video/mytags", 1, FSKKMyTags.class),
    KK_PI_KANDIAN("http://pi.video-api.example/v1/video/hottags", 1, FSKKMyTags.class),
    KK_PI_SEARCHTAAG("http://pi.video-api.example/v1/video/searchtag", 1, FSKKMyTags.class),
    KK_PI_COMMENTS("http://pi.video-api.example/v1/user/tagcomment", 1, FSKKComments.class),
    /**
     * The send-comment and like-comment entries allow 2 attempts, one more than the other user
     * actions on this host.
     */
    KK_PI_SEND_COMMENTS("http://pi.video-api.example/v1/user/addcomment", 2, FSBaseEntity.class),
    KK_PI_LIKE_COMMENTS("http://pi.video-api.example/v1/user/likecomment", 2, FSBaseEntity.class);

    /**
     * The null initializer is always replaced, since every constant passes a path to the
     * constructor; nothing in this enum assigns it afterwards.
     */
    private String path = null;

    /**
     * The default of 1 is likewise always replaced by the constructor; the constants use only the
     * values 1, 2 and 3.
     */
    private int maxRetryCount = 1;

    /**
     * Held as Class<?>, so code reading it gets an untyped class and must cast or work
     * reflectively to obtain a typed response; for PU_FEEDBACK it is FSBaseEntity.class.
     */
    private Class<?> entityClass = null;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialization; this one copies its arguments as given with no checks, so a null path or
     * class would be stored unchanged.
     */
    private FSDasReq(String path, int maxRetryCount, Class<?> entityClass) {
        this.path = path;
        this.maxRetryCount = maxRetryCount;
        this.entityClass = entityClass;
    }

    /**
     * Returns the stored address; for PV_VIDEO_TOP this is the v5 video/top path on the pv host.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the per-constant limit; for PV_VIDEO_TOP that is 1, for KK_PI_VIDEO_HSTREAM 2 and
     * for PO_INIT 3.
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Returns the same Class object to every caller, and constants mapped to the same type return
     * identical objects, e.g. PU_LIKE_MEDIA and PU_FEEDBACK.
     */
    public Class<?> getEntityClass() {
        return entityClass;
    }
}
