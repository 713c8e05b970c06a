/*
 * Stores and reads app settings in one private SharedPreferences file through a process-wide
 * FSPreference instance, and can refresh three strategy values from a server. Each PrefID constant
 * pairs a storage key with a default kept as a string. Each getter parses that default into the
 * requested type before asking SharedPreferences, and each putter writes one key and commits at
 * once. update() sends an asynchronous PO_INIT request whose success callback writes the returned
 * values back through putString, so init() must already have run when the response arrives.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSCRStrategyEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

/**
 * Typed access to the "obrilor" SharedPreferences file, with every key and its default coming
 * from PrefID. init() must run before any get or put, or sp is still null and the call throws
 * NullPointerException.
 */
public class FSPreference {
	/**
	 * Used as the log tag inside the anonymous handler below, which reaches it through the
	 * enclosing instance.
	 */
	private final String TAG = "FSPreference";
	private static final String PREF_OBRILOR = "obrilor";// 系统全局内务数据文件名
	
	/**
	 * Set only by init(); every get and put goes through it.
	 */
	private SharedPreferences sp = null;
	/**
	 * Shared instance, created on the first getInstance() call.
	 */
	private static FSPreference instance = null;

	public FSPreference() {
	}

	/**
	 * Lazily creates the instance on first call and returns the same one after that; the public
	 * constructor still allows other instances, each needing its own init().
	 */
	public static FSPreference getInstance() {
		if (null == instance) {
			instance = new FSPreference();
		}

		return instance;
	}

	/**
	 * Calling it again rebinds sp to the same file name, so values written earlier are still read
	 * back.
	 */
	public void init(Context mContext) {
		sp = mContext.getSharedPreferences(PREF_OBRILOR, Context.MODE_PRIVATE);
	}
	
	/**
	 * The request runs through FSDas; results arrive later in the handler, and an FSDasException
	 * thrown while issuing the request is only printed.
	 */
	public void update() {
		try {
			FSDas.getInstance().get(FSDasReq.PO_INIT, null, new FSHandler(this){

				@Override
				public void onSuccess(SResp sResp) {
					try {
						// The handler was constructed with this FSPreference, so the cast recovers
						// it here.
						FSPreference pref = (FSPreference) obj;
						// A response of another entity type or a null entity throws inside this
						// try and is only logged; no preference is changed in that case.
						FSCRStrategyEntity entity = (FSCRStrategyEntity)sResp.getEntity();
						// Only non-null fields overwrite stored values, so a partial response
						// keeps earlier values or the PrefID defaults for the missing ones.
						if (null != entity.getUc()) {
							pref.putString(PrefID.PREF_UC, entity.getUc());
						}
						if (null != entity.getPlay()) {
							pref.putString(PrefID.PREF_PLAY_DEFAULT_DEFINITION, entity.getPlay());
						}
						if (null != entity.getDownload()) {
							pref.putString(PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION, entity.getDownload());
						}
					} catch (Exception e) {
						FSLogcat.e(TAG, e.getMessage());
					}
				}

				@Override
				public void onFailed(EResp eResp) {
					// On failure the stored strategy values stay untouched.
					FSLogcat.e(TAG, eResp.getErrMsg());
				}
				
			});
		} catch (FSDasException e) {
			e.printStackTrace();
		}
	}

	public int getInt(PrefID prefID) {
		// The default is parsed on every call, even when the key is stored, so a PrefID whose
		// default is not a number throws NumberFormatException here; for example
		// PREF_NUM_OF_DOWNLOAD_MEANWHILE with default "3" yields 3, but PREF_USER_ID with default
		// "" throws.
		return sp.getInt(prefID.getKey(), Integer.parseInt(prefID.getDefaultValue()));
	}
	
	public long getLong(PrefID prefID) {
		// Same parsing rule as getInt; "0" defaults such as PREF_UPTIME give 0L.
		return sp.getLong(prefID.getKey(), Long.parseLong(prefID.getDefaultValue()));
	}

	public float getFloat(PrefID prefID) {
		// Float.parseFloat also throws for an empty default.
		return sp.getFloat(prefID.getKey(), Float.parseFloat(prefID.getDefaultValue()));
	}

	public String getString(PrefID prefID) {
		return sp.getString(prefID.getKey(), prefID.getDefaultValue());
	}

	public boolean getBoolean(PrefID prefID) {
		// Boolean.parseBoolean never throws: "true" in any letter case gives true and any other
		// string, "0" included, gives false.
		return sp.getBoolean(prefID.getKey(), Boolean.parseBoolean(prefID.getDefaultValue()));
	}
	
	public void putInt(PrefID prefID, int value) {
		// Each put opens its own editor and commits right away, so every call writes the file
		// synchronously.
		Editor editor = sp.edit();
		editor.putInt(prefID.getKey(), value);
		editor.commit();
	}
	
	public void putLong(PrefID prefID, long value) {
		Editor editor = sp.edit();
		editor.putLong(prefID.getKey(), value);
		editor.commit();
	}

	public void putFloat(PrefID prefID, float value) {
		Editor editor = sp.edit();
		editor.putFloat(prefID.getKey(), value);
		editor.commit();
	}

	public void putString(PrefID prefID, String value) {
		Editor editor = sp.edit();
		editor.putString(prefID.getKey(), value);
		editor.commit();
	}

	public void putBoolean(PrefID prefID, boolean value) {
		Editor editor = sp.edit();
		editor.putBoolean(prefID.getKey(), value);
		editor.commit();
	}
	
	/**
	 * Every key and default lives here; getters of a given type must only be used with constants
	 * whose default parses as that type.
	 */
	public enum PrefID {
		// 系统基本配置
		PREF_MAC("pref_mac", "000000000000"),
		PREF_WORK_DIR("pref_work_dir", ""),
		PREF_MEDIA_DIR("pref_media_dir", ""),
		// 服务内容缓存时间
		PREF_CONFIG_LAST_UPDATE_TIME("pref_config_last_update_time", "0"),
		PREF_CACHE_RULES_LAST_UPDATE_TIME("pref_cache_rules_last_update_time", "0"),
		// 我的界面配置数据
		PREF_RECEIVE_PUSH("pref_receive_push", "true"),
		PREF_RECEIVE_DESKTOP("pref_receive_desktop", "true"),
		PREF_DOWNLOAD_ONLY_UNDER_WIFI("pref_download_only_under_wifi", "true"),
		PREF_NUM_OF_DOWNLOAD_MEANWHILE("pref_num_of_download_meanwhile", "3"),
		PREF_PATH_OF_DOWNLOAD("pref_path_of_download", "SD卡"),
		PREF_PRIOR_CODERATE_WHEN_DOWNLOAD("pref_prior_coderate_when_download", "流畅"),
		// 用戶登陸信息
		PREF_USER_IS_LOGINED("pref_user_is_logined", "false"),
		PREF_USER_ID("pref_user_id", ""),
		PREF_USER_NAME("pref_user_name", ""),
		PREF_USER_ICON("pref_user_icon", ""),
		PREF_USER_TOKEN("pref_user_token", ""),
		PREF_USER_LOGIN_PLATTYPE("pref_user_login_plattype", ""),
		//搜索数据
		PREF_SEARCH_HISTORY("pref_search_history", ""),
		// 开机导航页标记位
		PREF_GUIDE_MARK("pref_guide_mark", "0"),
		// 全屏引导
		PREF_PLAYER_FL_SCRN_GUIDER("player_fl_scrn_guider", "false"),
		// 升级信息
		PREF_UPDATE_INFO("pref_update_info", ""),
		// 标识已经优化媒体根目录
		PREF_UPGRADE_MEDIA_PATH("pref_upgrade_mediapath", "false"),
		// 标识已经优化数据库
		PREF_UPGRADE_DATABASE("pref_upgrade_database", "false"),
		// 标识已经优化平板版缓存目录
		PREF_UPGRADE_PAD_P2PROOT_PATH_DONE("pref_upgrade_pad_p2proot_path_done", "false"),
		//更新
		PREF_UPDATE_CANCEL_LAST_TIME("pref_update_cancel_last_time", "0"),
		PREF_UPDATE_IS_HAVE("pref_update_is_have", "false"),
		//初始strategy
		PREF_UC("pref_uc", "99"),
		PREF_PLAY_DEFAULT_DEFINITION("pref_play_default_definition", "sd"),
		PREF_DOWNLOAD_DEFAULT_DEFINITION("pref_download_default_definition", "sd"),
		//favorite 上次检查时间
		PREF_FAVORITE_UPDATE_LAST_CHECK_TIME("pre_favorite_update_last_check_time", "0"),
		//广告数据
		PREF_AD_CONFIG_UPDATE_TM("pref_ad_config_update_tm", "0"),
		/**
		 * The advertising entries default to full request URLs, which stored values can replace.
		 */
		PREF_AD_LAUNCH("pref_ad_launch", "http://pub.video.example/interface/deliver?ap=ape_lp_v1&deliver_ver=v1"),
		PREF_AD_GUIDE("pref_ad_guide", "http://pub.video.example/interface/deliver?ap=ape_gp_v1&deliver_ver=v1"),
		PREF_AD_ICON("pref_ad_icon", "http://pub.video.example/interface/deliver?ap=ape_icon_v1&deliver_ver=v1"),
		PREF_AD_FOCUS_IMG("pref_ad_focus_img", "http://pub.video.example/interface/deliver?ap=ape_fpf_v1&deliver_ver=v1"),
		PREF_AD_FOCUS_VIDEO("pref_ad_focus_video", "http://pub.video.example/interface/deliver?ap=ape_fpv_v1&deliver_ver=v1"),
		PREF_AD_ONLINE_PREROLL("pref_ad_online_preroll", "http://pub.video.example/interface/deliver?ap=ape_opr_v1&deliver_ver=v1"),
		PREF_AD_LOCAL_PREROLL("pref_ad_local_preroll", "http://pub.video.example/interface/deliver?ap=ape_lpr_v1&deliver_ver=v1"),
		PREF_AD_ONLINE_PAUSE("pref_ad_online_pause", "http://pub.video.example/interface/deliver?ap=ape_ops_v1&deliver_ver=v1"),
		PREF_AD_LOCAL_PAUSE("pref_ad_local_pause", "http://pub.video.example/interface/deliver?ap=ape_lps_v1&deliver_ver=v1"),
		PREF_AD_FEED("pref_ad_frontpage_feed", "http://pub.video.example/interface/deliver?ap=ape_fpd_v1&deliver_ver=v1"),
		PREF_AD_EXIT("pref_ad_exit_tips", "http://pub.video.example/interface/deliver?ap=ape_etips_v1&deliver_ver=v1"),
		/**
		 * The materials URL lists several ad positions in one query value, separated by vertical
		 * bars.
		 */
		PREF_AD_PRELOAD_URL("pref_ad_preload_url", "http://pub.video.example/interface/materials?ap=ape_opr_v1|ape_lpr_v1&client=aphone"),
		PREF_AD_MMA_URL("pre_ad_mma_url", "http://content.video.example/home/app/sdkconfig.xml"),
		PREF_AD_PP_BANNER("pref_ad_playpage_banner", "http://pub.video.example/interface/deliver?ap=ape_ppb_v1&deliver_ver=v1"),
		PREF_AD_PP_VEDIO("pref_ad_playpage_vedio", "http://pub.video.example/interface/deliver?ap=ape_ppv_v1&deliver_ver=v1"),
		//apad广告数据
		PREF_AD_APD_LAUNCH("pref_ad_apd_launch", "http://pub.video.example/interface/deliver?ap=apd_lp_v1&deliver_ver=v1"),
		PREF_AD_APD_ICON("pref_ad_apd_icon", "http://pub.video.example/interface/deliver?ap=apd_icon_v1&deliver_ver=v1"),
		PREF_AD_APD_FOCUS_IMG("pref_ad_apd_focus_img", "http://pub.video.example/interface/deliver?ap=apd_fpf_v1&deliver_ver=v1"),
		PREF_AD_APD_ONLINE_PREROLL("pref_ad_apd_online_preroll", "http://pub.video.example/interface/deliver?ap=apd_opr_v1&deliver_ver=v1"),
		PREF_AD_APD_LOCAL_PREROLL("pref_ad_apd_local_preroll", "http://pub.video.example/interface/deliver?ap=apd_lpr_v1&deliver_ver=v1"),
		PREF_AD_APD_ONLINE_PAUSE("pref_ad_apd_online_pause", "http://pub.video.example/interface/deliver?ap=apd_ops_v1&deliver_ver=v1"),
		PREF_AD_APD_LOCAL_PAUSE("pref_ad_apd_local_pause", "http://pub.video.example/interface/deliver?ap=apd_lps_v1&deliver_ver=v1"),
		PREF_AD_APD_PRELOAD_URL("pref_ad_apd_preload_url", "http://pub.video.example/interface/materials?ap=apd_lp_v1|apd_opr_v1|apd_lpr_v1&client=apad"),
		PREF_AD_APD_MMA_URL("pre_ad_apd_mma_url", "http://content.video.example/home/app/sdkconfig.xml"),
		// 广告上报标记
		PREF_AD_REPORT("pref_ad_report", "false"),
		// 本地视频已扫描未扫描
		PREF_LOCAL_VIDEO_HAS_SCANED("pref_local_video_has_scaned", "false"),
		// 离线视频可播放提示
		PREF_CAN_PLAY_HAS_TIP("pref_can_play_tip", "false"),
		// 展示应用市场版本
		PREF_SHOW_APPSTORE_VERSION("pref_show_appstore_version", "-1"),
		//记录启动
		PREF_UPTIME("pref_uptime", "0"),	
		PREF_UNZIP_LIB("pref_unzip_lib", "false"),//是否解压lib包
		
		// KK用户设置
		KK_PREF_DEFINITION("kk_pref_definition", ""),//设置清晰度
		KK_PREF_DOWNLOAD_MAX_SIZE("kk_pref_download_max", "1"),//同时下载数
		/**
		 * Uses the same key as PREF_UPGRADE_DATABASE, so both constants read and write one stored
		 * entry.
		 */
		KK_PREF_UPGRADE_DATABASE("pref_upgrade_database", "false"),// 标识是否已经优化数据库
		KK_PREF_SEX("kk_sex", "0"), // 用户性别标识
		;

		/**
		 * Never reassigned after the constructor, so each constant's key and default stay fixed.
		 */
		private String key;
		private String defaultValue;

		private PrefID(String key, String defaultValule) {
			this.key = key;
			this.defaultValue = defaultValule;
		}

		public String getKey() {
			return key;
		}

		public String getDefaultValue() {
			return defaultValue;
		}
	}

}
