/*
 * Declares the ad service operations and gives callers one lazily created implementation through
 * getInstance. It also holds two lookup tables. One maps a material file extension to a Type, and
 * each Type names the FSDirMgmt work directory that matches that kind of material. The Ad
 * constants pair each ad slot with a fixed string key, which getAds returns.
 */
package com.obrilor.video.ad;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class FSAd {

	private static final String TAG = "FSAd";
	
	private static FSAd instance = null;
	
	/**
	 * Keys are lowercase extensions, filled once by the static block below. getAdType lowercases
	 * its input before looking them up, so "JPG" and "jpg" both match.
	 */
	private static Map<String, Type> typeFormats = new HashMap<String, FSAd.Type>();

	static {
		typeFormats.put("jpg", FSAd.Type.IMG);
		typeFormats.put("png", FSAd.Type.IMG);
		typeFormats.put("bmp", FSAd.Type.IMG);
		typeFormats.put("mp4", FSAd.Type.VIDEO);
	}
	
	/**
	 * The first call builds an FSAdImpl and stores it, and every later call returns that same
	 * object.
	 */
	public static FSAd getInstance() {
		if (instance == null) {
			instance = new FSAdImpl();
		}
		return instance;
	}
	
	public abstract void init(Context appContext, FSAppInfo appInfo);

	public abstract void loadStrategy(Ad ad, FSHttpParams commonParams, FSAdCallBack.OnLoadStrategy listener);
	
	public abstract void loadMaterial(Type adType, String url, FSAdCallBack.OnLoadMaterial listener);

	public abstract void syncPreloadAds(FSAppType appType);
	
	public abstract void loadApk(String url, String title, boolean allowedMeteredNetwork);
	
	public abstract void destroy();
	
	/**
	 * Example: "PNG" becomes "png" and returns IMG, while "gif" has no entry and returns OTHER. A
	 * null format throws on toLowerCase, which is caught and logged, so OTHER is returned as well.
	 */
	public static Type getAdType(String format) {
		try {
			String lowerFormat = format.toLowerCase(Locale.getDefault());
			// 如果获取到指定格式直接返回对应的广告素材类型
			if (typeFormats.containsKey(lowerFormat)) {
				return typeFormats.get(lowerFormat);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
		// 默认为其他类型广告素材
		return FSAd.Type.OTHER;
	}
	
	/**
	 * Each constant carries a fixed string key, which getAds returns unchanged.
	 */
	public static enum Ad {
		AD_LAUNCH("launch_pic_ad"),
		AD_GUIDE("guide_pic_ad"),
		AD_ICON("icon_ad"),
		AD_FOCUS_IMG("frontpage_focus_ad"),
		AD_FOCUS_VIDEO("frontpage_video_ad"),
		AD_ONLINE_PREROLL("online_preroll_ad"),
		AD_LOCAL_PREROLL("local_preroll_ad"),
		AD_ONLINE_PAUSE("online_pause_ad"),
		AD_LOCAL_PAUSE("local_pause_ad"),
		AD_FEED("frontpage_feed_ad"),
		AD_EXIT("exit_tips_ad"),
		AD_PRELOAD_MATERIAL("ad_preload_material"),
		AD_PP_BANNER("playpage_banner_ad"),
		AD_PP_VEDIO("playpage_vedio_ad"),
		AD_APD_LAUNCH("p_launch_pic_ad"),
		AD_APD_ICON("p_icon_ad"),
		AD_APD_FOCUS_IMG("p_frontpage_focus_ad"),
		AD_APD_ONLINE_PREROLL("p_online_preroll_ad"),
		AD_APD_LOCAL_PREROLL("p_local_preroll_ad"), 
		AD_APD_ONLINE_PAUSE("p_online_pause_ad"),
		AD_APD_LOCAL_PAUSE("p_local_pause_ad"),
		AD_APD_PRELOAD_MATERIAL("p_ad_preload_material");
		
		private String ads;
		
		private Ad(String ads) {
			this.ads = ads;
		}
		
		public String getAds() {
			return ads;
		}
	}
	
	/**
	 * Each category pairs a short name with the work directory for its materials. OTHER is the
	 * fallback that getAdType returns for any unmapped format.
	 */
	public static enum Type {
		IMG("img", FSDirMgmt.WorkDir.AD_IMG), 
		VIDEO("video", FSDirMgmt.WorkDir.AD_VIDEO),
		OTHER("other", FSDirMgmt.WorkDir.AD_OTHER);
		
		private String name;
		private FSDirMgmt.WorkDir dir;
		
		private Type(String name, FSDirMgmt.WorkDir dir) {
			this.name = name;
			this.dir = dir;
		}
		
		public String getName() {
			return name;
		}
		
		public FSDirMgmt.WorkDir getDir() {
			return dir;
		}
	}
}
