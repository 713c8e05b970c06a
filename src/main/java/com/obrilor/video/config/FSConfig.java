/*
 * Provides typed access to key/value settings, each named by a ConfigID that carries its key and
 * fallback value. init loads a bundled asset file and then a file in the config work directory
 * into one Properties object, so keys in the work-directory copy override the bundled ones. update
 * downloads a fresh file under a temporary name at most once per interval; on success
 * ConfigUpdateHandler calls replaceLocalConfigFile to swap it in as the work-directory file. That
 * swap does not reload the in-memory properties, so new values only apply after init runs again.
 */
package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FSConfig {
	private static final String TAG = "FSConfig";
	private final String CONFIG_FILE_NAME = "config.ini"; 
	private static FSConfig instance = null;
	private Properties properties;
	
	public FSConfig() {
		properties = new Properties();
	}
	
	public static FSConfig getInstance() {
		if(instance == null) {
			instance = new FSConfig();
		}
		return instance;
	}
	
	/**
	 * Order matters: Properties.load adds to the existing entries, so loading the outer file
	 * second lets its values replace the inner ones for the same key; either file may be absent
	 * without error.
	 */
	public void init(Context context) {
		initWithInner(context);
		initWithOuter();
	}
	
	/* 更新配置文件 */
	public void update() {
		try {
			long lastUpdateTM = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME);
			/*
			 * 距离上一次配置文件更新时间是否超过指定阈值
			 */
			if(System.currentTimeMillis() - lastUpdateTM >= getLong(ConfigID.CONFIG_UPDATE_TIME_LIMIT)) {
				// The timestamp is written before the download starts, so a failed or slow
				// download is not retried until the interval passes again (default 259200000 ms,
				// three days).
				FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME, System.currentTimeMillis());
				StringBuilder sb = new StringBuilder(getString(ConfigID.URL_UPDATE_CONFIG));
				sb.append("?");
				sb.append(FSHttpParams.newParams().put("cl", FSApp.getInstance().getType()).put("ve", FSApp.getInstance().getVersion()).encode());
				
				String remoteFile = sb.toString();
				// The download lands beside the live file under a temporary name, so a partial
				// download never writes over config.ini directly.
				String localFile = CONFIG_FILE_NAME + ".tmp";
				FSHttp.defaultHttpClient().get(remoteFile, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), localFile, false, new ConfigUpdateHandler(this));
			}
		} catch(Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}
	
	/* 初始化内部配置文件， 如果外部配置文件不存在的话就只读取改配置文件 */
	private void initWithInner(Context context) {
		InputStream is = null;
		// Exceptions here, such as a missing asset, are swallowed, and whatever was already loaded
		// is kept.
		try {
			is = context.getAssets().open(CONFIG_FILE_NAME);
			properties.load(is);
		} catch (Exception e) {
			
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/* 读取外部配置文件 */
	private void initWithOuter() {
		InputStream is = null;
		try {
			StringBuilder sb = new StringBuilder(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG));
			sb.append("/");
			sb.append(CONFIG_FILE_NAME);
			
			is = new FileInputStream(sb.toString());
			properties.load(is);
		} catch (Exception e) {
			
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/* 替换本地配置文件 */
	private void replaceLocalConfigFile(String path) {
		// Accepts the downloaded file only if it is non-empty and parses to at least one property;
		// otherwise it is deleted and the current config.ini stays. The properties parsed here are
		// a local copy used only for that check.
		File remoteNew = new File(path);
		try {
			if(remoteNew.exists()) {
				if(remoteNew.length() == 0) {
					remoteNew.delete();
				} else {
					Properties properties = new Properties();
					properties.load(new FileInputStream(remoteNew));
					/* 空的属性文件 */
					if(properties.isEmpty()) {
						remoteNew.delete();
					} else {
						StringBuilder sb = new StringBuilder(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG));
						sb.append("/");
						sb.append(CONFIG_FILE_NAME);
						File localOld = new File(sb.toString());
						if(localOld.exists()) {
							localOld.delete();
						}
						
						remoteNew.renameTo(localOld);
					}
				}
			}
		} catch(Exception e) {
			// On any failure the temporary download is removed so the next update starts clean,
			// and the error is logged.
			try {
				if(remoteNew.exists()) {
					remoteNew.delete();
				}
			}catch(Exception ignore) { }
			
			FSLogcat.e(TAG, e.getMessage());
		}
	}
		
	/**
	 * The no-argument numeric getters parse the ConfigID default with valueOf, which throws
	 * NumberFormatException if that default is not a number, e.g. getInt(URL_UPDATE_CONFIG). Use
	 * them only with IDs whose default fits the type.
	 */
	public int getInt(ConfigID id) {
		return getInt(id, Integer.valueOf(id.getDefaultValue()));
	}
	
	public long getLong(ConfigID id) {
		return getLong(id, Long.valueOf(id.getDefaultValue()));
	}
	
	public float getFloat(ConfigID id) {
		return getFloat(id, Float.valueOf(id.getDefaultValue()));
	}
	
	public String getString(ConfigID id) {
		return properties.getProperty(id.getKey(), id.getDefaultValue());
	}
	
	public boolean getBoolean(ConfigID id) {
		return getBoolean(id, Boolean.valueOf(id.getDefaultValue()));
	}
	
	/**
	 * A missing key and an unparsable value both yield defaultValue; e.g. a stored "abc" returns
	 * the argument, while a stored "12" returns 12.
	 */
	public int getInt(ConfigID id, int defaultValue) {
		int retValue = defaultValue;
		String val = properties.getProperty(id.getKey(), null);
		
		if(val != null) {
			try {
				retValue = Integer.valueOf(val);
			}catch(Exception e) {
				retValue = defaultValue;
			}
		}
		return retValue;
	}
	
	/**
	 * Same rules as getInt: absent or non-numeric values fall back to defaultValue, and values
	 * beyond long range also fail to parse and fall back.
	 */
	public long getLong(ConfigID id, long defaultValue) {
		long retValue = defaultValue;
		String val = properties.getProperty(id.getKey(), null);
		
		if(val != null) {
			try {
				retValue = Long.valueOf(val);
			}catch(Exception e) {
				retValue = defaultValue;
			}
		}
		
		return retValue;
	}
	
	/**
	 * Float.valueOf also accepts forms such as "1e3" or "NaN", which parse instead of falling
	 * back.
	 */
	public float getFloat(ConfigID id, float defaultValue) {
		float retValue = defaultValue;
		String val = properties.getProperty(id.getKey(), null);
		
		if(val != null) {
			try {
				retValue = Float.valueOf(val);
			}catch(Exception e) {
				retValue = defaultValue;
			}
		}
		
		return retValue;
	}
	
	/**
	 * There is no parsing here, unlike the numeric getters; a key present with an empty value
	 * returns that empty value, not the default.
	 */
	public String getString(ConfigID id, String defaultValue) {
		return properties.getProperty(id.getKey(), defaultValue);
	}
	
	/**
	 * Matches only "true" or "false" ignoring case; anything else, such as "yes" or "1", keeps
	 * defaultValue.
	 */
	public boolean getBoolean(ConfigID id, boolean defaultValue) {
		boolean retVal = defaultValue;
		String val = properties.getProperty(id.getKey(), null);
		
		if(val != null) {
			if(val.compareToIgnoreCase("true") == 0) {
				retVal = true;
			}else if(val.compareToIgnoreCase("false") == 0) {
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Each entry pairs a properties key with the string returned when that key is missing; the
	 * typed getters parse the numeric defaults, e.g. getInt(AD_LAUNCH_MAXTIME) yields 3 when the
	 * key is absent.
	 */
	public enum ConfigID {
		/* 渠道号ID */
		CHANNEL_ID("SID", "0"),
		/* 应用开机统计上报最大请求次数 */
		APP_REPORT_MAX_RETRY_COUNT("app_report_max_retry_count", "3"),
		/* DUMP文件放置目录的最大时间 */
		DUMP_FILE_EXPIRE_TIME("dump_file_expire_time", "259200000"),
		/* 配置文件更新URL */
		URL_UPDATE_CONFIG("url_update_config", "http://config.vendor.example/v5/config/general"),
		/* 缓存规则更新URL */
		URL_UPDATE_CACHE_RULES("url_udpate_cache_rules", "http://config.vendor.example/v5/config/cache"),
		/* DUMP文件提交URL */
		URL_POST_DUMP_FILE("url_post_dump_file", "http://log.vendor.example/app/index.php?type=crash"),
		/* 提交应用运行日志URL */
		URL_POST_LOG_FILE("url_post_log_file", "http://log.vendor.example/app/index.php?type=log"),
		/* 配置文件更新间隔时间阈值，超过该阈值需要激发更新， 单位为毫秒 */
		CONFIG_UPDATE_TIME_LIMIT("config_update_time_limit", "259200000"),
		/* 缓存规则更新间隔时间阈值， 单位为毫秒 */
		CACHE_RULE_UPDATE_TIME_LIMIT("cache_rule_update_time_limit", "259200000"),
		/* 平板节目升级包的升级地址 */
		APK_OBRILOR_VIDEO_PAD_URL("apk_obrilor_video_pad_url", "http://update.vendor.example/partner/download.php?pn=apad"),
		/* 手机版节目升级包的升级地址 */
		APK_OBRILOR_VIDEO_PHONE_URL("apk_obrilor_video_phone_url", "http://update.vendor.example/partner/download.php?pn=aphone"),
		/* 广告配置更新间隔时间阈值 */
		AD_CONFIG_UPDATE_TIME_LIMIT("ad_config_update_time_limit", "86400000"),
		/* 广告配置加载中出现等待超时拉起的最大等待时间 */
		AD_LAUNCH_WAIT_TIMEOUT("ad_launch_wait_timeout", "1000"),
		/* 广告数据下载未完成时的最大尝试拉起次数 */
		AD_LAUNCH_MAXTIME("ad_launch_maxtime", "3"),
		/* 广告应用清理比较的时间阈值 */
		AD_CLEAN_APK_TIME_LIMIT("ad_clean_apk_time_limit", "86400000"),
		/* 广告信息列表请求的最大重试次数 */
		AD_REPORT_MAX_RETRY_COUNT("ad_report_max_retry_count", "3"),
		/* 广告信息列表请求的最大等待时间 */
		AD_EXIT_WAIT_TIMEOUT("ad_exit_wait_timeout", "1500"),
		
		/* 软件按两次返回键退出的最大间隔时间 */
		EXIT_KEY_BACK_INTERVAL_TIME("exit_key_back_interval_time", "5000"),
		
		/* 位置同步请求位置信息到实际提交时延的众数 */
		LOCALIZE_SYNC_DELAY_SECONDS("localize_sync_delay_seconds", "10"),
		/* 位置同步请求位置大小步进（保证每次请求的位置一定在播放期内） */
		LOCALIZE_SYNC_STEP_SECONDS("localize_sync_step_seconds", "2"),
		/* 位置同步收集历史完成时间的判断（如果都在该时间阈值内，认为历史完成） */
		LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS("localize_history_complete_time_range_seconds", "5"),
		
		/* 在线播放时的预加载超时时间 */
		PLAYER_ONLINE_PREROLL_TIMEOUT("player_online_preroll_timeout", "5000"),
		/* 本地播放时的预加载超时时间 */
		PLAYER_LOCAL_PREROLL_TIMEOUT("player_local_preroll_timeout", "3000"),
		/* 应用打包时间戳 */
		APP_PACK_TIMESTAMP("app_pack_timestamp", "0"),
		/* 应用审核政策的更改时间（比较时间戳） */
		APP_REVIEW_STRATEGY_TIME_LIMIT("app_review_strategy_time_limit", "0"),
		WIDGET_AFINAL_LOAD_CORE_THREAD_SIZE("widget_afinal_load_core_thread_size", "6"),
		WIDGET_AFINAL_LOAD_THREAD_SIZE("widget_afinal_load_thread_size", "16"),
		WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE("widget_imageloader_memory_cache_size", "6"),
		WIDGET_IAMGELOADER_DISK_CACHE_SIZE("widget_imageloader_disk_cache_size", "16"),
		WIDGET_IAMGELOADER_LOAD_THREAD_SIZE("widget_afinal_load_thread_size", "5"),
		
		/* P2P回调超时时间 */
		P2P_CALLBACK_TIMEOUT("p2p_callbck_timeout", "60000");
		
		private String key;
		private String defaultValue;
		
		ConfigID(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public String getKey() {
			return key;
		}

		public String getDefaultValue() {
			return defaultValue;
		}		
	}
	
	/**
	 * Receives the outcome of the download started in update. Only success touches files; the
	 * error, failure and retry callbacks just log, leaving the current config in place. Because it
	 * is nested, it can call the private replaceLocalConfigFile on the FSConfig it holds.
	 */
	public static class ConfigUpdateHandler extends FSHttpHandler {

		private FSConfig config = null;
		
		public ConfigUpdateHandler(FSConfig config) {
			this.config = config;
		}
		
		@Override
		public void onError(FSHttpRequest req, String err) {
			FSLogger.getInstance().loge(FSLogger.LT.CONFIG_UPDATE, "configure update: " + req.getUrlString() + " failed, error: " + FSString.wrap(err));
		}

		@Override
		public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
			FSLogger.getInstance().logf(FSLogger.LT.CONFIG_UPDATE, "configure update: " + req.getUrlString() + " failed, time used: "
					+ resp.getTimeUsed() + "ms, error: " + FSString.wrap(resp.getMsg()));
		}

		@Override
		public void onRetry(FSHttpRequest req, String reason) {
			FSLogger.getInstance().logi(FSLogger.LT.CONFIG_UPDATE, "configure update: " + req.getUrlString() + " retry, reason: " + FSString.wrap(reason));
		}

		@Override
		public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
			try {
				// The response's local file is the temporary download path; exceptions are caught
				// below and logged instead of reaching the HTTP layer.
				config.replaceLocalConfigFile(resp.getLocalFile());
				FSLogger.getInstance().logs(FSLogger.LT.CONFIG_UPDATE, "configure update: " + req.getUrlString() + " success, time used: " + resp.getTimeUsed() + "ms");
			} catch(Exception e) {
				FSLogger.getInstance().logs(FSLogger.LT.CONFIG_UPDATE, "configure update: " + req.getUrlString() + " success, time used: "
						+ resp.getTimeUsed() + "ms, error: " + FSString.wrap(e.getMessage()));
			}
		}
	}
}
