package com.obrilor.kuaikan.dld;

import android.content.Context;

import com.obrilor.kuaikan.play.PlayDownloadData;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;

/**
 * 下载对外抽象层
 */
public abstract class  FSDld {
    
    /**
     * Lazily created singleton without synchronization; it should be reached from one thread only.
     */
    private static FSDld instance;
    
    public static FSDld getInstance() {
        if(instance == null){
            // The instance is unusable until init supplies a context and builds the provider.
            instance = new FSDldImpl();
        }
        return instance;
    }

    /**
     *  初始化  应该考虑放入初始化过程
     */
    public abstract void init(Context context);
    
        /**
     * 释放相关资源
     */
    public abstract void destroy();
    
    /**
     * 添加下载任务
     */
    public abstract void add(String mediaID,String mediaName,String episodeID,String definition,String episodeNum,String episodeName, String definitionCode);
    
    /**
     * 取得下载提供者
     * @return 下载提供者
     */
    public abstract DownloadProvider getProvider();
    
    /**
     * 注册下载观察者
     * @param downloadOb
     */
    public abstract void registerDownloadObserver(DownloadObserver downloadOb);

    /**
     * 取消注册下载观察者
     * @param downloadOb
     */
    public abstract void deregisterDownloadObserver(DownloadObserver downloadOb);
    
    /**
     * 通知观察者
     */
    public abstract void notifyObservers();
    
    /**
     * 添加到下载
     * @param entity:要添加的媒体item
     */
    public abstract void download(FSDbDownloadEntity entity);
    
    /**
     * 停止下载服务 
     */
    public abstract void stopService();
    
    /**
     * 取得下载队列
     * @return 下载队列
     */
    public abstract ArrayList<DownloadFolderJob> getAllDownloads();

    /**
     * 删除下载
     * @param job:要删除的下载任务
     */
    public abstract void deleteDownload(DownloadJob job);
    
    /**
     * 取得未被下载完成的任务条数
     * @return 任务条数   
     */
    public abstract int getUnCompletedCount();
    
    /**
     * 播放已下载资源
     * @param job:可播放的资源下载任务
     */
    public abstract void playVideo(DownloadJob job);
    
    /**
     * 取得最大下载个数
     * @return 最大下载个数
     */
    public abstract int getMaxDownloadNum();
    
    /**
     * 取得上一个下载任务
     * @param mediaID:媒体id
     * @param curEpsNum:当前剧集号
     * @return 上一个下载任务数据
     */
    public abstract PlayDownloadData getPreData(String mediaID, String curEpsNum);
    
    /**
     * 取得下一个下载任务
     * @param mediaID:媒体id
     * @param curEpsNum:当前剧集号
     * @return 下一个下载任务数据
     */
    public abstract PlayDownloadData getNextData(String mediaID, String curEpsNum);
    
    /**
     * 转化为播放下载数据 
     * @param job:下载任务
     * @return 下载任务数据
     */
    public abstract PlayDownloadData convertToPlayDownloadData(DownloadJob job);
    
    /**
     * 取得下载中（非停止）的任务个数
     * @return 下载中(非停止)的任务个数
     */
    public abstract int getDownloadingCount();
    
    /**
     * 暂停所有下载任务
     */
    public abstract void stopAll();
    
    /**
     * when init  Transfer and called  first add need use
     */
    public abstract void firstAddCompleted();
    
    
    /**
     * network complete  reset jobs exceptionType
     */
    public abstract void reSetAllJobsException();
    
    /**
     * query download entity by mediaID
     */
    public abstract FSDbDownloadEntity queryDownloadJob(String mediaID, String episodeNum);
    
    /**
     * start download  in data exception 
     */
    public abstract void start(boolean canMobileContine);
    
  /**
   * pause all download job
   */
    public abstract  void stop(TransferConstants.TaskState pause);
}
