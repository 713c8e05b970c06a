/*
 * Implements the FSDld singleton on top of one provider, whose folder list is the shared queue
 * that every query here reads. init must run first: it stores the context, creates the observer
 * list and builds the provider, which immediately resubmits stored downloads. A new download
 * becomes an entity that is sent to DownloadService as an intent, and the service then queues and
 * starts it. Counting, pausing and episode lookups walk the provider's folders and their jobs,
 * while start and stop pass straight to Transfer.
 */
package com.obrilor.kuaikan.dld;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.kuaikan.play.PlayDownloadData;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 下载对外抽象层的实现
 */
public class FSDldImpl extends FSDld {

    /**
     * Set only in init; before that it is null, and any method that uses it fails.
     */
    private DownloadProvider mProvider;
    private ArrayList<DownloadObserver> mObservers;
    private Context mContext;

    public FSDldImpl() {
    }

    /**
     * 初始化
     * 
     * @param context
     */
    @Override
    public void init(Context context) {
        // The context is stored before the provider is built, because the provider's constructor
        // resubmits stored downloads through download, which needs the context.
        mContext = context;
        mObservers = new ArrayList<DownloadObserver>();
        mProvider = new DownloadProviderDbImpl();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void add(String mediaID,String mediaName,String episodeID,String definition,String episodeNum,String episodeName, String definitionCode) {
        FSDbDownloadEntity entity  = new FSDbDownloadEntity();
        entity.setMediaID(mediaID);
        entity.setMediaName(mediaName);
        entity.setEpisodeID(episodeID);
        entity.setEpisodeNum(episodeNum);
        entity.setEpisodeName(episodeName);
        entity.setDefinitionCode(definitionCode);
        entity.setDefinitionName(definition);
        
        // Fields not set above, such as channel and infohash, are left unset on the new entity.
        download(entity);
    }
    
    @Override
    public DownloadProvider getProvider() {
        return mProvider;
    }

    @Override
    public void registerDownloadObserver(DownloadObserver downloadOb) {
        mObservers.add(downloadOb);
    }

    @Override
    public void deregisterDownloadObserver(DownloadObserver downloadOb) {
        mObservers.remove(downloadOb);
    }

    @Override
    public void notifyObservers() {
        // The list is iterated directly, so an observer that registers or deregisters from inside
        // onDownloadChanged makes ArrayList throw ConcurrentModificationException.
        for (DownloadObserver ob : mObservers) {
            ob.onDownloadChanged();
        }
    }

    @Override
    public void download(FSDbDownloadEntity entity) {
        Intent i = new Intent(mContext, DownloadService.class);
        i.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
        // The entity travels as a Serializable extra and is read back under the same key in
        // onStartCommand; nothing is queued until the service handles the intent.
        i.putExtra(DownloadService.EXTRA_MEDIAITEM_ENTRY, entity);
        mContext.startService(i);
    }

    @Override
    public void stopService() {
        Intent i = new Intent(mContext, DownloadService.class);
        mContext.stopService(i);
    }

    @Override
    public ArrayList<DownloadFolderJob> getAllDownloads() {
        return mProvider.getAllDownloadJobs();
    }

    @Override
    public void deleteDownload(DownloadJob job) {
        if (job != null) {
            // Only a job in DOWNLOADING is stopped first; every job then gets the pause
            // notification before the provider deletes it from the store, from its folder and from
            // Transfer.
            if (job.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
                job.stop();
            }
            job.notifyDownloadOnPause();
            mProvider.removeDownload(job);
        }
    }

    @Override
    public int getUnCompletedCount() {
        int count = 0;
        ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob folderJob : folderJobs) {
            ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
            for (DownloadJob downloadJob : downloadJobs) {
                // Every job not in COMPLETE counts, paused ones too; DownloadService stops itself
                // when this reaches zero.
                if (downloadJob.getStatus() != TransferConstants.TaskState.COMPLETE)
                    count ++;
            }
        }
        return count;
    }

    @Override
    public void playVideo(DownloadJob job) {
        convertToPlayDownloadData(job);

        job.handleWhenPlay();
    }

    @Override
    public int getMaxDownloadNum() {
        String strMaxNum = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
        // Integer.parseInt throws NumberFormatException if the stored preference is null or not a
        // whole number.
        return Integer.parseInt(strMaxNum);
    }

    @Override
    public PlayDownloadData getPreData(String mediaID, String curEpsNum) {
        DownloadJob job = findPreJob(mediaID, curEpsNum);
        return job != null ? convertToPlayDownloadData(job) : null;
    }

    @Override
    public PlayDownloadData getNextData(String mediaID, String curEpsNum) {
        DownloadJob job = findNextJob(mediaID, curEpsNum);
        return job != null ? convertToPlayDownloadData(job) : null;
    }

    @Override
    public PlayDownloadData convertToPlayDownloadData(DownloadJob job) {
        PlayDownloadData pdData = new PlayDownloadData();
        pdData.channelId = job.getEntity().getChannel();
        pdData.definitionCode = job.getEntity().getDefinitionCode();
        pdData.definitionName = job.getEntity().getDefinitionName();
        pdData.downloadProgress= job.getProgress();
        pdData.episodeId = job.getEntity().getEpisodeID();
        pdData.episodeName = job.getEntity().getEpisodeName();
        pdData.episodeNumber = job.getEntity().getEpisodeNum();
        pdData.mediaId = job.getEntity().getMediaID();
        pdData.mediaName = job.getEntity().getMediaName();
        pdData.infoHash = job.getEntity().getInfohash();
        // Both flags run the neighbour searches, which also re-sort this media's episode list in
        // place.
        pdData.existPre = findPreJob(pdData.mediaId, pdData.episodeNumber) != null;
        pdData.existNext = findNextJob(pdData.mediaId, pdData.episodeNumber) != null;
        // Data built here always describes a local file, with its path and size taken from the
        // job.
        pdData.isOnline = false;
        pdData.localPath = job.getPath();
        pdData.fileSize = job.getTotalSize();
        
        return pdData;
    }

    /**
     * 取得正在下载的任务个数
     * 
     * @return 正在下载的任务个数
     */
    @Override
    public int getDownloadingCount() {
        int count = 0;
        ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob folderJob : folderJobs) {
            ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
            for (DownloadJob downloadJob : downloadJobs) {
                // Only DOWNLOADING counts; jobs waiting or paused do not.
                if (downloadJob.getStatus() == TransferConstants.TaskState.DOWNLOADING)
                    count++;
            }
        }
        return count;
    }

    /**
     * 暂停所有正在下载的任务
     */
    @Override
    public void stopAll() {
        ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob folderJob : folderJobs) {
            ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
            for (DownloadJob job : downloadJobs) {
                // Only jobs in DOWNLOADING are paused, through pauseByUser; jobs in other states
                // are left as they are.
                if (job.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
                    job.pauseByUser();
                }
            }
        }
    }

    /**
     * 查找某一条的前一条
     * 
     * @param mediaId
     * @param curEpsNum
     * @return 前一条已完成的下载任务
     */
    private DownloadJob findPreJob(String mediaId, String curEpsNum) {
        DownloadJob job = null;
        ArrayList<DownloadFolderJob> folderJobs = this.getAllDownloads();
        // A negative index means no folder exists for this media.
        int indexOfMov = SparseArrayUtils.indexOfMid(mediaId, folderJobs);
        if (indexOfMov < 0) {
            return null;
        }
        DownloadFolderJob folderJob = folderJobs.get(indexOfMov);
        if (folderJob == null) {
            return null;
        }
        ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
        if (downloadJobs != null) {
            // Sorting uses DownloadJob's natural order and rearranges the provider's shared list
            // in place, so later readers see the episodes in this order.
            Collections.sort(downloadJobs);// 升序
            DownloadJob itemJob = null;
            int indexOfEps = 0;
            for (; indexOfEps < downloadJobs.size(); indexOfEps++) {
                itemJob = downloadJobs.get(indexOfEps);
                // curEpsNum must not be null whenever the list has jobs, since equals is called on
                // it.
                if (curEpsNum.equals(itemJob.getEntity().getEpisodeNum())) {
                    break;
                }
            }
            if (itemJob == null)
                return null;
            // The first episode has no predecessor; an empty list has already returned null
            // through the itemJob check.
            if (indexOfEps < 1) {
                return null;
            }
            job = downloadJobs.get(indexOfEps - 1);
            if (job == null) {
                return null;
            }
            // The neighbour is returned only when the current job compares to it with exactly 1
            // and the neighbour is COMPLETE; an unfinished neighbour gives null rather than a
            // search further back. For sorted episodes 1, 2, 3 and current "2", the candidate is
            // episode 1, returned only if it has finished.
            if (itemJob.compareTo(job) == 1 && job.getStatus() == TransferConstants.TaskState.COMPLETE) {
                return job;
            }
        }
        return null;
    }

    /**
     * 查找某一部的下一条
     * 
     * @param mediaId
     * @param curEpsNum
     * @return 下一条已完成的下载任务
     */
    private DownloadJob findNextJob(String mediaId, String curEpsNum) {
        DownloadJob job = null;
        ArrayList<DownloadFolderJob> folderJobs = this.getAllDownloads();
        int indexOfMov = SparseArrayUtils.indexOfMid(mediaId, folderJobs);
        if (indexOfMov < 0) {
            return null;
        }
        if (folderJobs == null || folderJobs.size() == 0) {
            return null;
        }
        DownloadFolderJob folderJob = folderJobs.get(indexOfMov);
        if (folderJob == null) {
            return null;
        }
        ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
        if (downloadJobs != null) {
            Collections.sort(downloadJobs);// 升序
            DownloadJob itemJob = null;
            int indexOfEps = 0;
            for (; indexOfEps < downloadJobs.size(); indexOfEps++) {
                itemJob = downloadJobs.get(indexOfEps);
                if (curEpsNum.equals(itemJob.getEntity().getEpisodeNum())) {
                    break;
                }
            }
            if (itemJob == null) {
                return null;
            }
            // The last episode in sorted order has no successor.
            if (indexOfEps + 1 >= downloadJobs.size()) {
                return null;
            }
            job = downloadJobs.get(indexOfEps + 1);
            if (job == null) {
                return null;
            }
            
            // Mirrors findPreJob: compareTo must give exactly -1 and the next job must be
            // COMPLETE; for sorted 1, 2, 3 and current "2", episode 3 is returned only if it has
            // finished.
            if (itemJob.compareTo(job) == -1 && job.getStatus() == TransferConstants.TaskState.COMPLETE) {
                return job;
            }
        }
        return null;
    }
    
    
    /**
     * when init  Transfer and called  first add need use
     */
    @Override
    public void firstAddCompleted() {
        // Each call lowers the provider's count of restored downloads, and Transfer hears that
        // adding is complete when the count reaches zero.
        mProvider.firstAddCompleted();
    }
    
    /**
     * network complete  reset jobs exceptionType
     */
    @Override
   public void reSetAllJobsException() {
        ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob folderJob : folderJobs) {
            ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
            for (DownloadJob job_ : jobs) {
                // Only exception type 3 is reset to 0; other codes, including the 2 and 4 that
                // DownloadService's restart skips, stay set.
                if(job_.getExceptionType() == 3){
                    job_.setExceptionType(0);
                }
            }
        }
      
    }
    
    /**
     * query download job by mediaID
     */
    @Override
    public FSDbDownloadEntity queryDownloadJob(String mediaID, String episodeNum) {
        FSDbDownloadEntity entity = null;
        if(TextUtils.isEmpty(mediaID)) 
            return null;
        if(TextUtils.isEmpty(episodeNum)) 
            return null;
        ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
        for(DownloadFolderJob folderJob: folderJobs){
            ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
 
            for(DownloadJob job : jobs){
                // Returns the first matching job's entity; it returns null when either argument is
                // empty or nothing matches.
                if(mediaID.equals(job.getEntity().getMediaID()) && episodeNum.equals(job.getEntity().getEpisodeNum())){
                    return job.getEntity();
                }
            }
        }
        return entity;
    }

    /**
     * start download  in data exception 
     */
    @Override
    public void start(boolean canMobileContine) {
        // Passes straight to Transfer; the provider's list is not touched here.
        Transfer.getInstance().start(canMobileContine);
        
    }
    
    @Override
    public void stop(TransferConstants.TaskState pause) {
        // Passes straight to Transfer with the given pause state; jobs in the provider's list are
        // not visited.
        Transfer.getInstance().stop(pause);
        
    }
    
}
