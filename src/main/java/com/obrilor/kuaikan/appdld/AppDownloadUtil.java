/*
 * Static helpers for downloaded apps: reading a package name from an APK file, installing or
 * launching an app tracked as a task in AppDld under its id and version, checking whether a
 * package is installed, and formatting byte counts. Install and start first send an operation
 * report through AppDownloadReport, then act, and any exception ends the call silently.
 */
package com.obrilor.kuaikan.appdld;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obrilor.video.util.FSSystem;

public class AppDownloadUtil {

    public static final int APP_INSTALLED_TYPE = 1;                    //安装完毕
    public static final int APP_UNINSTALLED_TYPE = 16;                 //未安装或者被直接删除
    
    public static final String FRAGMENT_TYPE_KEY = "fragment_type";
    public static final String REPORTED_URL = "http://report.example/ecom_game/mobile_downloader";
    public static final int UI_FLUSH_INTERVAL = 2;
    public static final String LOG_PREFIX = "appdownload==";

    public static String getPackageName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();

        // Parses the archive without installing it; a missing or unparsable file gives a null
        // info, so the method returns null.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

        if (info != null)
            return info.packageName;
        else
            return null;
    }

    public static void installApp(Context context, String appID, String appVersion) {
        // Unknown id or version pairs yield no task, and the call does nothing.
        AppTaskEntity task = AppDld.getInstance().getTask(appID, appVersion);
        if (task != null) {
            try {    
            	AppDownloadReport.getInstance().doAppOperationReport(task.getAppInfo().getId(),
                        task.getAppInfo().getVersion(), task.getAppInfo().getName(), "install_app",
                        task.getAppInfo().getState(), "", task.getAppInfo().getDownloadURL());
                
                // Gives other processes read and execute access to the downloaded file before
                // installation.
                String cmd = "chmod 755 "+task.getAppInfo().getPath();
                Runtime.getRuntime().exec(cmd);
                
                FSSystem.install(context, task.getAppInfo().getPath());
            } catch (Exception e) {
            }
        }
    }

    //启动APP
    public static void startApp(Context context, String appID, String appVersion) {
        try {
            AppTaskEntity task = AppDld.getInstance().getTask(appID, appVersion);
            // Only a task whose state equals 9 is reported and launched.
            if (task != null && task.getAppInfo().getState() == 9) {
                AppDownloadReport.getInstance().doAppOperationReport(task.getAppInfo().getId(),
                        task.getAppInfo().getVersion(), task.getAppInfo().getName(), "start_app",
                        task.getAppInfo().getState(), "", task.getAppInfo().getDownloadURL());
                
                PackageManager pm = context.getPackageManager();
                // Returns null when the package has no launchable activity; the error
                // startActivity then raises is caught below.
                Intent intent = pm.getLaunchIntentForPackage(task.getAppInfo().getPackageName());
    
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    //查询APP是否安装
    public static boolean isAppInstalled(Context context, String appPackageName, String appVersion) {
        boolean ret = false;
        try {
            // An uninstalled package makes getPackageInfo throw NameNotFoundException, which
            // leaves ret false.
            PackageInfo pi = context.getPackageManager().getPackageInfo(appPackageName, 0);
            if (pi != null) ret=true; 
                                    
        }catch(Exception e){
            
        }

        return ret;
    } 
    
    //格式化大小
    public static String formatSizeForDisplay(int nSize){
        String retStr;
        
        // Integer division truncates, so a size just under two ONEM prints as 1MB; 0 prints as 0B.
        if(nSize >= AppConstants.ONEM)
            retStr = String.valueOf(nSize/AppConstants.ONEM) + "MB";
        else if(nSize >= AppConstants.ONEK)
            retStr = String.valueOf(nSize/AppConstants.ONEK) + "KB";
        else {
            retStr = String.valueOf(nSize) + "B";
        }
        
        return retStr;
    }
}
