/*
 * Starts the application's service singletons in a fixed order and releases some of them at exit.
 * The order carries dependencies. FSConfig runs first because the channel ID it supplies is read
 * for FSUdid and FSApp. FSUdid runs before FSApp, which receives the identifier through get.
 * FSDirMgmt runs before FSApk, which is handed the ad APK directory. After every unit is started,
 * configuration and preferences are updated, logs and dumps uploaded, and directories cleaned.
 */
package com.obrilor.video.init;

import android.content.Context;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.cookie.FSCookie;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.exception.FSDump;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTimer;
import com.obrilor.video.upgrade.FSUpgrade;
import com.obrilor.video.util.FSDevice;

public class FSKKInit
{
	/**
	 * 初始化业务单元。
	 */
	public static void init(Context context, FSAppInfo appInfo)
	{
		// 0）初始化配置信息
		FSConfig.getInstance().init(context);
		
		// 1）初始化UUID，若不存在通用唯一设备编号，则生成
		FSUdid.getInstance().init(
			context,
			new FSUdid.Args(appInfo.getAppType(), FSConfig.getInstance().getInt(
				FSConfig.ConfigID.CHANNEL_ID, 0), FSDevice.Wifi.getMacAddress(context), // 获得MAC地址
				FSDevice.Dev.getDeviceID(context), // 获得设备ID
				FSDevice.OS.getAndroidID(context)));
		
		// 2）异步事件执行器
		FSExecutor.getInstance().init();
		
		// 3）定时器
		FSTimer.getInstance().init();
		
		// 4）首选项管理
		FSPreference.getInstance().init(context);
		
		// 5) 产品应用信息
		FSApp.getInstance().init(context, appInfo.getAppType().getName(), appInfo.getVersion(),
			FSUdid.getInstance().get(), FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
		
		// 6) 文件目录管理
		FSDirMgmt.getInstance().init(context, appInfo.getAppType());
		
		// 7) 日志管理器初始化
		FSLogger.getInstance().init();
		
		// 8) 错误日志管理器初始化
		FSDump.getInstance().init(context);
		
		// 9) 缓存器初始化
		FSCache.getInstance().init(context);
		
		// 10) 推流统计
		FSDas.getInstance().init(context);
		
		// Opens the local data store. destory releases it again.
		FSLocal.getInstance().init(context);
		
		// 11) Cookie管理器初始化
		FSCookie.getInstance().init(null);
		
		// 12) 广告APK管理器
		FSApk.getInstance().init(context, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_APK));
		
		// Ad endpoints (AD_CONFIG) and preload materials; destory destroys it.
		FSAd.getInstance().init(context, appInfo);
		
		// 13) 升级
		FSUpgrade.upgrade();
		
		// 14) 报表初始化器
		FSReporter.getInstance().init();
		
		// 更新配置与首选项，上传日志，清理目录
		FSConfig.getInstance().update();
		// These follow-up steps run only after every unit above has been initialised.
		FSPreference.getInstance().update();
		FSLogger.getInstance().upload();
		FSDump.getInstance().upload();
		FSDirMgmt.getInstance().clean();
	}
	
	/**
	 * 销毁业务单元。<br>
	 * 注意在程序结束后需要在最后一个要退出的Activity中调用该方法销毁多余资源。
	 */
	public static void destory()
	{
		// Only these four units are touched here. The executor, timer, cache, cookie and reporter
		// set up by init are left as they are.
		FSApk.getInstance().destroy();
		FSLocal.getInstance().destroy();
		FSAd.getInstance().destroy();
		FSLogger.getInstance().flush();
	}
}
