/*
 * Application entry point: it stores itself in the static mFSAphoneApp, registers sub-channel
 * templates in every process, and runs FSKuaikanInit.init plus a startup report only when the
 * current process name is unknown or lacks ":funshionnotification". It logs the total time spent
 * in onCreate. onTerminate tears down the modules via FSKuaikanInit.destroy.
 */
package com.obrilor.kuaikan.mobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.obrilor.kuaikan.fragment.KKSubChannelTemplateFactory;
import com.obrilor.kuaikan.utils.Utils;
import com.obrilor.video.logger.FSLogcat;

/**
 * Application
 *
 */
public class FSKuaikanApp extends Application {

	public static FSKuaikanApp mFSAphoneApp;
	private static final String TAG = "FSAphoneApp";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code reached later in onCreate can use the static instance.
		mFSAphoneApp = this;
		long startTM = System.currentTimeMillis(); 
		FSLogcat.d(TAG, "Application startup, " + this);
		String currProcessName = getCurProcessName(this);
		// Runs in every process; FSKuaikanInit.init registers the templates again in the processes
		// that call it.
		KKSubChannelTemplateFactory.getInstance().registerSubChannelTemplates();
		// A null name, from a failed lookup, is treated like the main process and gets full
		// initialization.
		if(currProcessName==null || !currProcessName.contains(":funshionnotification")){
			FSKuaikanInit.init(this);
			// Measures from the start of onCreate to the end of init and sends it as a "manual"
			// start report.
			long btime = System.currentTimeMillis() - startTM;
			Utils.StartReport.getInstance().report(this, "manual", false, btime);
		}
		long endTM = System.currentTimeMillis(); 
		FSLogcat.d(TAG, "Application startup success, time used: " + (endTM-startTM) + "ms");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		FSKuaikanInit.destroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	/**
	 * Returns the name of the running process whose pid matches this one, or null when none
	 * matches or the lookup throws.
	 */
	private String getCurProcessName(Context context) {
		try{
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}catch(Exception e){
			FSLogcat.e(TAG, e.getMessage());
		}
		return null;
	}
}
