/*
 * Abstract facade for app downloads whose single instance, created eagerly as an AppDldImpl, is
 * reached through getInstance. Callers set it up with init, then add, stop, delete or change the
 * state of tasks keyed by app ID and version. Observers register with a bit-flag type that decides
 * which notifyObserver calls reach them.
 */
package com.obrilor.kuaikan.appdld;

import android.content.Context;

import com.obrilor.video.db.FSDbAppDownloadEntity;

import java.util.ArrayList;

//APP下载管理，最多同时下载1个任务，切换到非WIFI网络时，停止所有任务 调用前必须先调用init

public abstract class AppDld {
    private static AppDld mInstance = new AppDldImpl();

    public static AppDld getInstance() {
        return mInstance;
    }

    abstract public void init(Context context, String saveDirName);

    //析构 删除一些资源
    abstract public void destroy();

    //增加任务
    abstract public void addTask(FSDbAppDownloadEntity appEntity);

    /**
     * Builds the task from a URL and name; a repeat call for the same source and URL does not add
     * a second task.
     */
    abstract public void addTask(String source, String downloadUrl, String apkName, String iconUrl);

    //终止所有任务
    abstract public void stopAllTask();

    /* 删除任务，删除后，通知registerObserver注册的接口Observer.onAppInfoChange */
    abstract public void deleteTask(String appID, String appVersion);

    //设置任务状态
    abstract public void setTaskState(String appID, String appVersion, int state);

    abstract public int getTaskState(String appID, String appVersion);

    //按类型获取任务列表
    abstract public ArrayList<AppTaskEntity> GetTasksByType(int listType);

    abstract public AppTaskEntity getTask(String appID, String appVersion);


    //注册的接口类 准备接收回调通知
    abstract public void registerObserver(AppDownloadObserver observer, int type);

    abstract public void deregisterObserver(AppDownloadObserver observer);

    abstract public void notifyObserver(int type);
}
