/*
 * Reads ad endpoint URLs from a remote ad config and stores them in preferences, then uses those
 * stored URLs to request ad strategies and to download ad material files into a local cache. init
 * runs syncAdConfig, preparePublicParams and syncPreloadAds in that order. The shared state is
 * publicParams, which preparePublicParams fills and getBaseUrl appends to every ad URL it builds.
 * Each material file is named by the SHA-1 of its remote URL. A file with the bare hash name marks
 * a download in progress, and the same name with a format suffix marks a finished cached file.
 * Preloading takes the first material from a preload list and passes the rest to
 * OnPreloadMaterial, which downloads them one at a time.
 */
package com.obrilor.video.ad;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdConfigEntity;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdPreloadEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSDir;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Implements FSAd with endpoints from preferences, HTTP requests through FSDas and FSHttp, and a
 * file cache under FSDirMgmt directories. Results reach callers only through FSAdCallBack objects
 * and are never returned directly.
 */
public class FSAdImpl extends FSAd {

    private static final String TAG = "FSADImpl";

    /**
     * Holds the common device and app query parameters that preparePublicParams fills and
     * getBaseUrl merges onto the end of each ad URL. It stays empty until init reaches
     * preparePublicParams, so URLs built before that carry only uid.
     */
    private FSHttpParams publicParams;

    /**
     * The parameter set is created here so that getBaseUrl can merge it even when init was never
     * called or failed before filling it.
     */
    public FSAdImpl() {
        publicParams = new FSHttpParams();
    }

    /**
     * The order matters because syncPreloadAds builds its URL through getBaseUrl, which appends
     * publicParams, so the parameters must be prepared first. One try block covers all three
     * steps, so an exception in one of them is logged and skips the steps after it. For example, a
     * failure in preparePublicParams means no preload sync on this init.
     */
    @Override
    public void init(Context ctx, FSAppInfo appInfo) {
        try {
            // May return without a request when the config was fetched recently, and the endpoints
            // stored by an earlier sync are then used.
            syncAdConfig(appInfo);
            preparePublicParams(ctx, appInfo);
            // Reads the preload endpoint from preferences at the moment it runs, so it uses
            // whatever value is stored then.
            syncPreloadAds(appInfo.getAppType());
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Maps the ad slot to its stored endpoint preference, then appends uid followed by every
     * public parameter as a query string. For example, a stored value "base?a=1" becomes
     * "base?a=1&uid=…&mac=…", and "base" becomes "base?uid=…&mac=…".
     */
    private String getBaseUrl(Ad ads) {
        String baseUrl = "";
        switch (ads) {
            case AD_LAUNCH:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LAUNCH);
                break;
            case AD_GUIDE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_GUIDE);
                break;
            case AD_ICON:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ICON);
                break;
            case AD_FOCUS_IMG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_IMG);
                break;
            case AD_FOCUS_VIDEO:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_VIDEO);
                break;
            case AD_ONLINE_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL);
                break;
            case AD_LOCAL_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LOCAL_PREROLL);
                break;
            case AD_ONLINE_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ONLINE_PAUSE);
                break;
            case AD_LOCAL_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LOCAL_PAUSE);
                break;
            case AD_FEED:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FEED);
                break;
            case AD_EXIT:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_EXIT);
                break;
            case AD_PRELOAD_MATERIAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PRELOAD_URL);
                break;
            case AD_PP_BANNER:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PP_BANNER);
                break;
            case AD_PP_VEDIO:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PP_VEDIO);
                break;
            case AD_APD_LAUNCH:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LAUNCH);
                break;
            case AD_APD_ICON:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ICON);
                break;
            case AD_APD_FOCUS_IMG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_FOCUS_IMG);
                break;
            case AD_APD_ONLINE_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PREROLL);
                break;
            case AD_APD_LOCAL_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PREROLL);
                break;
            case AD_APD_ONLINE_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PAUSE);
                break;
            case AD_APD_LOCAL_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PAUSE);
                break;
            case AD_APD_PRELOAD_MATERIAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_PRELOAD_URL);
                break;
            // Slots with no mapping keep the empty string, so the result is only "?" plus the
            // encoded parameters.
            default:
                break;
        }

        // If building or encoding the parameters throws, the error is logged and the endpoint is
        // returned without any added query.
        try {
            FSHttpParams params = FSHttpParams.newParams()
                    .put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID))
                    .mergeToEnd(publicParams);

            // The separator depends on whether the stored endpoint already carries a query string
            // of its own.
            if (baseUrl.contains("?")) {
                baseUrl += "&" + params.encode();
            } else {
                baseUrl += "?" + params.encode();
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }

        return baseUrl;
    }

    /**
     * Chooses the phone or pad preload endpoint by app type. Any other app type does nothing.
     */
    @Override
    public void syncPreloadAds(FSAppType appType) {
        try {
            switch(appType) {
                case APHONE:
                    syncPreloadMaterials(getBaseUrl(Ad.AD_PRELOAD_MATERIAL));
                    break;
                case APAD:
                    syncPreloadMaterials(getBaseUrl(Ad.AD_APD_PRELOAD_MATERIAL));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Requests the strategy list for one slot and gives the callback only the first entity, or
     * null when the list is empty. The extra params are always joined with "&", because the
     * getBaseUrl result already has a query part once its encoding succeeds. Every failure path
     * ends in callBack.notifyFailed, with the message passed through FSString.wrap.
     */
    @Override
    public void loadStrategy(Ad ad, FSHttpParams params, FSAdCallBack.OnLoadStrategy callBack) {
        // Declared before the try block so that the outer catch can log whatever URL was built
        // before the failure, possibly the empty string.
        String url = "";
        try {
            url = getBaseUrl(ad);

            if (params != null) {
                url += "&" + params.encode();
            }

            // The callback goes into FSHandler and is read back as obj inside each handler method
            // instead of being captured.
            FSDas.getInstance().get(url, FSAdEntity.class, new FSHandler(callBack, null) {
                @Override
                public void onSuccess(SResp sresp) {
                    FSAdCallBack.OnLoadStrategy callBack = (FSAdCallBack.OnLoadStrategy)obj;
                    try {
                        List<FSAdEntity> ads = (List<FSAdEntity>)sresp.getEntity();

                        // A missing or empty list counts as success with a null entity, not as a
                        // failure, so callers must accept null.
                        if (ads == null || ads.size() <= 0) {
                            callBack.notifySuccess(null);
                            FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY,
                                    "load strategy: " + sresp.getUrl() + " success, empty ad list, time used: " + sresp.getTimeUsed() + "ms");
                        } else {
                            // Only index 0 is passed on. Its own ad list size is what gets logged,
                            // counted as 0 when that list is null.
                            callBack.notifySuccess(ads.get(0));
                            FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY,
                                    "load strategy: " + sresp.getUrl() + " success, ad list size: " + (ads.get(0).getAd_list() == null ? 0 : ads.get(0).getAd_list().size()) + ", time used: " + sresp.getTimeUsed() + "ms");
                        }
                    } catch (Exception e) {
                        // Exceptions here include a failed cast of the entity. In that case the
                        // caller gets notifyFailed even though the HTTP request succeeded.
                        callBack.notifyFailed(FSString.wrap(e.getMessage()));
                        FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY,
                                "load strategy: " + sresp.getUrl() + " success, msg: " + FSString.wrap(e.getMessage()) + "time used: " + sresp.getTimeUsed() + "ms");
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    FSAdCallBack.OnLoadStrategy callBack = (FSAdCallBack.OnLoadStrategy)obj;
                    try {
                        // If the callback itself throws here, the catch below calls notifyFailed a
                        // second time with the exception message, so one request can produce two
                        // failure notifications.
                        callBack.notifyFailed(eresp.getErrMsg());
                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_STRATEGY,
                                "load strategy: " + eresp.getUrl() + " failed, msg: " + eresp.getErrMsg());
                    } catch (Exception e) {
                        callBack.notifyFailed(FSString.wrap(e.getMessage()));
                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_STRATEGY,
                                "load strategy: " + eresp.getUrl() + " failed, msg: " + FSString.wrap(e.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when getBaseUrl, the encoding of params, or starting the request throws. The
            // handlers above are then never invoked.
            callBack.notifyFailed(FSString.wrap(e.getMessage()));
            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_STRATEGY,
                    "load strategy: " + url + " failed, msg: " + FSString.wrap(e.getMessage()));
        }
    }

    /**
     * Resolves a remote material URL to a local file in the type's directory, named by the SHA-1
     * of the URL plus "." plus type.getName(). There are three outcomes. If the suffixed file
     * exists, it succeeds at once with time 0. If only the bare-hash file exists, it fails with
     * "download not completed". Otherwise it downloads to the bare-hash name and renames the file
     * on success. For example, with a type whose name is jpg, the cached file is "<sha1>.jpg".
     */
    @Override
    public void loadMaterial(Type type, String remoteMaterial, FSAdCallBack.OnLoadMaterial callBack) {
        try {
            String urlSha1 = FSDigest.sha1(remoteMaterial);
            String localDir = FSDirMgmt.getInstance().getPath(type.getDir());
            String localFile = urlSha1 + "." + type.getName();
            // The directory is created before any existence check, so the download target path
            // exists when the request starts.
            FSDir.createDirs(localDir);

            File materialFile = new File(localDir + "/" + localFile);
            if (materialFile.exists()) {
                // A cache hit reports 0 as time used because no request was made.
                callBack.notifySuccess(new FSAdCallBack.OnLoadMaterial.SLMResp(remoteMaterial, materialFile.getAbsolutePath(), 0));
                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL,
                        "success: load material: " + remoteMaterial + ". msg: cache found.");
            } else {
                // a file without the format suffix is a download still in progress
                File tmpFile = new File(localDir + "/" + urlSha1);
                if (tmpFile.exists()) {
                    // No new request is started while the bare-hash file exists. This failure
                    // reports time 0, while onError and the outer catch report -1.
                    callBack.notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(remoteMaterial, "download not completed.", 0));
                    FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                            "failed: load material: " + remoteMaterial + ". msg: download not completed.");
                } else {
                    // The handler's obj is an Object[] with the Type at index 0 and the callback
                    // at index 1. The handler methods below depend on this layout.
                    FSHttp.defaultHttpClient().get(remoteMaterial, localDir, urlSha1, false, new FSHttpHandler(new Object[] { type, callBack }) {
                        @Override
                        public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                            try {
                                Object[] args = (Object[]) obj;

                                File tmpFile = new File(resp.getLocalFile());
                                File newFile = new File(resp.getLocalFile() + "." + ((Type) args[0]).getName());
                                // The rename adds the format suffix, and that suffix is what marks
                                // the file as complete for later calls. The return value of
                                // renameTo is ignored, and the existence check that follows
                                // decides success.
                                tmpFile.renameTo(newFile);
                                // If the renamed file is missing, the thrown exception goes to the
                                // catch, which reports failure with the response's time used.
                                if (!newFile.exists()) {
                                    throw new Exception("get material failed.");
                                }

                                ((FSAdCallBack.OnLoadMaterial) args[1]).notifySuccess(new FSAdCallBack.OnLoadMaterial.SLMResp(req.getUrlString(), newFile.getAbsolutePath(), resp.getTimeUsed()));
                                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "success: load material: " + req.getUrlString() + ", time used: " + resp.getTimeUsed() + "ms");
                            } catch (Exception e) {
                                // obj is cast again here because args from the try block is out of
                                // scope in the catch.
                                Object[] args = (Object[]) obj;
                                ((FSAdCallBack.OnLoadMaterial) args[1]).notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), FSString.wrap(e.getMessage()), resp.getTimeUsed()));
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString() + " failed, msg: " + FSString.wrap(e.getMessage()));
                            }
                        }

                        @Override
                        public void onError(FSHttpRequest req, String errMsg) {
                            // Errors without a response report time -1. Exceptions from the
                            // callback are swallowed so that they never reach the HTTP handler.
                            try {
                                ((FSAdCallBack.OnLoadMaterial) ((Object[]) obj)[1]).notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), errMsg, -1));
                                FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString() + " failed, msg: " + errMsg);
                            } catch (Exception e) {
                                // do nothing.
                            }
                        }

                        @Override
                        public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                            // Failures with a response report that response's message and time
                            // used. Exceptions from the callback are swallowed in the same way.
                            try {
                                ((FSAdCallBack.OnLoadMaterial) ((Object[]) obj)[1]).notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), resp.getMsg(), resp.getTimeUsed()));
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString() + " failed, msg: " + resp.getMsg());
                            } catch (Exception e) {
                                // do nothing.
                            }
                        }

                        @Override
                        public void onRetry(FSHttpRequest req, String reason) {
                            // A retry is only logged and the callback is not notified, so the
                            // caller keeps waiting for a final success, error or failure.
                            try {
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString() + " failed, msg: " + reason + ", will retry later.");
                            } catch (Exception e) {
                                // do nothing.
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Covers errors in hashing, directory lookup and creation, the existence checks, or
            // starting the request, and reports time -1.
            callBack.notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(remoteMaterial, FSString.wrap(e.getMessage()), -1));
            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL,
                    "load material: " + remoteMaterial + " failed, msg: " + FSString.wrap(e.getMessage()));
        }
    }

    /**
     * Hands the download to FSApk with the title and metered-network flag unchanged, then logs the
     * URL locally.
     */
    @Override
    public void loadApk(String remoteApk, String title, boolean allowedMeteredNetwork) {
        FSApk.getInstance().download(remoteApk, title, allowedMeteredNetwork);
        FSLogcat.d(TAG, "download apk: " + remoteApk);
    }

    /**
     * Releases nothing: publicParams and the stored preference values stay as they are.
     */
    @Override
    public void destroy() {
        // do nothing.
    }

    /**
     * Skips the fetch when less than AD_CONFIG_UPDATE_TIME_LIMIT milliseconds have passed since
     * PREF_AD_CONFIG_UPDATE_TM. For example, last 1,000,000, now 1,500,000 and limit 600,000 give
     * a gap of 500,000, which is below the limit, so it returns. On success each non-empty URL
     * field overwrites its preference, and an empty field keeps the value stored before.
     */
    private void syncAdConfig(FSAppInfo appInfo) {
        try {
            long lastTM = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_AD_CONFIG_UPDATE_TM);
            long currTM = System.currentTimeMillis();
            if ((currTM - lastTM) < FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_CONFIG_UPDATE_TIME_LIMIT)) {
                return;
            }

            // Asks for the JSON file named after the client plus "-aconfig". For example, a client
            // name X requests file "X-aconfig" with fmt=json and the app version.
            FSHttpParams params = FSHttpParams.newParams()
                    .put("client", appInfo.getAppType().getName())
                    .put("file", appInfo.getAppType().getName() + "-aconfig")
                    .put("fmt", "json")
                    .put("ver", appInfo.getVersion());

            // Unlike getBaseUrl, this URL carries only these four parameters, without uid or
            // publicParams.
            String url = FSDasReq.AD_CONFIG.getPath() + "?" + params.encode();
            FSDas.getInstance().get(url, FSAdConfigEntity.class, new FSHandler() {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        // A null or wrong-typed entity throws at the cast or at the first getter
                        // and is logged, leaving every preference unchanged.
                        FSAdConfigEntity entity = (FSAdConfigEntity)sresp.getEntity();

                        // Null and empty values are skipped, so a partial config never clears an
                        // endpoint that is already stored.
                        if (!TextUtils.isEmpty(entity.getLaunch_pic_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_LAUNCH, entity.getLaunch_pic_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getGuide_pic_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_GUIDE, entity.getGuide_pic_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getIcon_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_ICON, entity.getIcon_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getFrontpage_focus_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_IMG, entity.getFrontpage_focus_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getFrontpage_video_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_VIDEO, entity.getFrontpage_video_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getOnline_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL, entity.getOnline_preroll_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getOnline_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_ONLINE_PAUSE, entity.getOnline_pause_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getLocal_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_LOCAL_PREROLL, entity.getLocal_preroll_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getLocal_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_LOCAL_PAUSE, entity.getLocal_pause_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getFrontpage_feed_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FEED, entity.getFrontpage_feed_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getExit_tips_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_EXIT, entity.getExit_tips_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getMma_config())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_MMA_URL, entity.getMma_config());
                        }
                        if (!TextUtils.isEmpty(entity.getAd_preload_url())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PRELOAD_URL, entity.getAd_preload_url());
                        }
                        if (!TextUtils.isEmpty(entity.getPlaypage_banner_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PP_BANNER, entity.getPlaypage_banner_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getPlaypage_vedio_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PP_VEDIO, entity.getPlaypage_vedio_ad());
                        }
                        // The p_ fields fill the APD preference keys, which getBaseUrl reads for
                        // the pad slots and the pad preload endpoint.
                        if (!TextUtils.isEmpty(entity.getP_launch_pic_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LAUNCH, entity.getP_launch_pic_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_icon_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ICON, entity.getP_icon_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_frontpage_focus_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_FOCUS_IMG, entity.getP_frontpage_focus_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_online_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PREROLL, entity.getP_online_preroll_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_local_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PREROLL, entity.getP_local_preroll_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_online_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PAUSE, entity.getP_online_pause_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_local_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PAUSE, entity.getP_local_pause_ad());
                        }
                        if (!TextUtils.isEmpty(entity.getP_mma_config())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_MMA_URL, entity.getP_mma_config());
                        }
                        if (!TextUtils.isEmpty(entity.getP_ad_preload_url())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_PRELOAD_URL, entity.getP_ad_preload_url());
                        }

                        // Written without an emptiness check, unlike the URL fields above, so
                        // every successful sync replaces the stored report flag.
                        FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_AD_REPORT, entity.isReport());
                    } catch (Exception e) {
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Fetches the preload list. It takes the first material, derives its format from the text
     * after the last dot in its URL, and removes that material from the list. On Wi-Fi it then
     * starts loadMaterial with an OnPreloadMaterial holding the remaining list. On any other
     * network type nothing is downloaded, including the remaining materials.
     */
    private void syncPreloadMaterials(final String url) {
        try {
            FSDas.getInstance().get(url, FSAdPreloadEntity.class, new FSHandler(this) {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_PRELOAD,
                                "ad preload config: " + sresp.getUrl() + " success, time used: " + sresp.getTimeUsed());
                        FSAdPreloadEntity preloadEntity = (FSAdPreloadEntity)sresp.getEntity();
                        if (preloadEntity != null) {
                            List<FSAdPreloadEntity.Material> materials = preloadEntity.getMaterial_list();
                            if (materials != null && materials.size() > 0) {
                                FSAdPreloadEntity.Material material = materials.get(0);
                                String materialUrl = material.getUrl();
                                int pos;
                                String format = "";
                                // For example, ".../clip.mp4" gives "mp4", and a URL with no dot
                                // leaves format empty before it reaches FSAd.getAdType.
                                if ((pos = materialUrl.lastIndexOf(".")) != -1) {
                                    format = materialUrl.substring(pos + 1);
                                }
                                // The first entry is removed before the download starts, so the
                                // list handed to the callback holds only the materials still to
                                // fetch.
                                materials.remove(0);

                                if (FSApp.getInstance().getCurrentNetType() == FSApp.NetType.WIFI) {
                                    // The call goes through FSAd.getInstance() rather than this.
                                    // The callback takes ownership of the list and consumes it
                                    // from the front.
                                    FSAd.getInstance().loadMaterial(FSAd.getAdType(format), materialUrl, new OnPreloadMaterial(materials));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The preload config request itself succeeded here, so the log says
                        // success and adds the exception that stopped the preload.
                        FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_PRELOAD,
                                "ad preload config: " + sresp.getUrl() + " success, time used: " + sresp.getTimeUsed() + ", exception: " + FSString.wrap(e.getMessage()));
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_PRELOAD,
                            "ad preload config: " + eresp.getUrl() + " failed, msg: " + FSString.wrap(eresp.getErrMsg()));
                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Adds the device and app identifiers that getBaseUrl sends with every ad request. access is
     * "1" on Wi-Fi and "0" otherwise. idfa and ispirvated are sent empty. The MAC is upper-cased
     * with the default locale.
     */
    private void preparePublicParams(Context ctx, FSAppInfo appInfo) {
        publicParams.put("mac", FSApp.getInstance().getMac().toUpperCase(Locale.getDefault()))
                .put("client", appInfo.getAppType().getName())
                .put("ver", appInfo.getVersion())
                .put("dev", FSDevice.OS.getModel())
                .put("screen", getScreen(ctx))
                .put("mchannel", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID))
                .put("idfa", "")
                .put("aid", FSDevice.OS.getAndroidID(ctx))
                .put("fudid", FSApp.getInstance().getFudid())
                .put("os", "android")
                .put("osver", FSDevice.OS.getVersion())
                .put("imei", FSDevice.Dev.getDeviceID(ctx))
                .put("ispirvated", "")
                .put("access", (FSDevice.Network.getType(ctx) == FSDevice.Network.Type.WIFI) ? "1" : "0");

        // ptnr is added only when a partner is set, so requests without one omit the key entirely.
        if (FSApp.getInstance().getPartner() != null) {
            publicParams.put("ptnr", FSApp.getInstance().getPartner());
        }
    }

    /**
     * Puts the larger dimension first, so orientation does not change the result. A 1080 by 1920
     * screen gives "1920*1080" in both portrait and landscape.
     */
    private String getScreen(Context ctx) {
        int width = FSScreen.getScreenWidth(ctx);
        int height = FSScreen.getScreenHeight(ctx);

        return (height > width) ? (height + "*" + width) : (width + "*" + height);
    }

    /**
     * Chains the preload downloads. Each success or failure calls preloadNext, so one failed
     * material does not stop the rest. The same instance is the callback for every download in the
     * chain, and its list shrinks by one per step. The Wi-Fi check in syncPreloadMaterials is not
     * repeated here, so once started the chain continues on any network.
     */
    public class OnPreloadMaterial extends FSAdCallBack.OnLoadMaterial {
        /**
         * Materials still to download, taken from the front. It is the list that
         * syncPreloadMaterials already trimmed of its first entry.
         */
        private List<FSAdPreloadEntity.Material> materials;
        public OnPreloadMaterial(List<FSAdPreloadEntity.Material> materials) {
            this.materials = materials;
        }

        /**
         * Derives the format the same way syncPreloadMaterials does and removes the entry before
         * starting its download. The chain ends when the list is null or empty. Any throwable is
         * swallowed, which also ends the chain.
         */
        private void preloadNext() {
            try {
                if (materials != null && materials.size() > 0) {
                    FSAdPreloadEntity.Material material = materials.get(0);
                    String materialUrl = material.getUrl();
                    int pos;
                    String format = "";
                    if ((pos = materialUrl.lastIndexOf(".")) != -1) {
                        format = materialUrl.substring(pos + 1);
                    }
                    materials.remove(0);

                    // Passes this instance again as the callback, so the next result comes back
                    // here and moves the chain forward.
                    FSAd.getInstance().loadMaterial(FSAd.getAdType(format), materialUrl, OnPreloadMaterial.this);
                }
            } catch (Throwable e) {
                // do nothing.
            }
        }

        @Override
        public void onSuccess(SLMResp resp) {
            try {
                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_PRELOAD,
                        "ad preload material: " + resp.getUrl() + " success, time used: " + resp.getTimeUsed());

                // Logs the result and moves on to the next material. Throwables are swallowed so a
                // logging error cannot reach the material loader.
                preloadNext();
            } catch (Throwable e) {
                // do nothing.
            }
        }

        @Override
        public void onFailed(ELMResp resp) {
            try {
                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_PRELOAD,
                        "ad preload material: " + resp.getUrl() + " failed, time used: " + resp.getTimeUsed());

                // A failure moves on in the same way as a success, so the remaining materials are
                // still attempted.
                preloadNext();
            } catch (Throwable e) {
                // do nothing.
            }
        }
    }
}
