/*
 * Groups two listeners: a check ends in onSuccess with the update entity and APK path, or in
 * onError; a download reports its version and path.
 */
package com.obrilor.updater;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

public class FSUpdaterCallback {    
    public static interface CheckUpdateCallback{
        void onSuccess(FSUpdateObrilorAppEntity update, String apkPath);
        void onError();
    }
    public static interface DownloadCallback{
        void onComplete(String version, String apkPath);
    }
}
