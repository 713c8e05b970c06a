/*
 * Keeps the in-memory download queue as a list of per-media folder jobs and copies job state
 * changes into the local download store. Construction resubmits every stored download through
 * FSDld, so each one comes back through DownloadService to queueDownload. firstNeedAddNum counts
 * those restored downloads so that firstAddCompleted can tell Transfer when the last one has been
 * added. getAllDownloadJobs returns the list itself, so callers see queue edits and removals
 * directly.
 */
package com.obrilor.kuaikan.dld;

import android.text.TextUtils;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;

import java.util.ArrayList;
import java.util.List;

public class DownloadProviderDbImpl implements DownloadProvider {
    
    private ArrayList<DownloadFolderJob> mFolderJobs;
    /**
     * Number of restored downloads still waiting for their first-add callback; it stays 0 when
     * nothing was stored.
     */
    private int firstNeedAddNum = 0;
    
    public DownloadProviderDbImpl(){
        loadOldDownloads();
    }
    
    private void loadOldDownloads(){
        mFolderJobs = new ArrayList<DownloadFolderJob>();

        List<FSDbDownloadEntity> oldDownloads =  FSLocal.getInstance().getMediaDownloads();
        if(oldDownloads != null && oldDownloads.size() != 0) {
            for(FSDbDownloadEntity entity: oldDownloads){
                 // Stored downloads are not put into the list here: each becomes a start intent,
                 // and the list fills only as DownloadService hands each job to queueDownload.
                 FSDld.getInstance().download(entity);
            }
            firstNeedAddNum = oldDownloads.size();
         }else{//如果首次添加无任务   无onadd回调 直接置为true
             Transfer.getInstance().notifyAddComplete();
         }
     }

    @Override
    public boolean queueDownload(DownloadJob downloadJob) {
        
        if(downloadJob == null || downloadJob.getEntity() == null){
            return false;
        }
        FSDbDownloadEntity entity = downloadJob.getEntity();
        String mediaID = entity.getMediaID();
        String episodeNum = entity.getEpisodeNum();
        if(TextUtils.isEmpty(mediaID))
            return false;
        if(TextUtils.isEmpty(episodeNum))
            return false;
        // A job is a duplicate when any folder already holds one with the same media ID and
        // episode number; a second request for episode "3" of the same media returns false and
        // queues nothing.
        for(DownloadFolderJob folderJobs: mFolderJobs){
            ArrayList<DownloadJob> jobs = folderJobs.getDownloadJobs();
            if(jobs == null){
                continue;
            }
            for(DownloadJob job : jobs){
                if(mediaID.equals(job.getEntity().getMediaID()) && episodeNum.equals(job.getEntity().getEpisodeNum())){
                    return false;
                }
            }
        }
        // Only accepted jobs are stored and announced to DownloadObservable observers.
        SparseArrayUtils.put(downloadJob, mFolderJobs);
        DownloadObservable.getInstance().notifyObservers();
        return true;
    }

    @Override
    public ArrayList<DownloadFolderJob> getAllDownloadJobs() {
        return mFolderJobs;
    }

    @Override
    public void downloadCompleted(DownloadJob job) {
        // The same state code goes to the in-memory entity and to the stored row, so both read
        // alike afterwards.
        job.getEntity().setDownloadState(2);
        FSLocal.getInstance().updateMediaDownload(job.getId(), 2);
    }

    @Override
    public void removeDownload(DownloadJob job) {
        FSLocal.getInstance().delMediaDownloads(job.getId());
        // The job leaves the queue too, and its media's folder once no episode is left.
        int i = SparseArrayUtils.indexOfMid(job.getEntity().getMediaID(), mFolderJobs);
        // The folder is dropped only when the job was found, actually removed, and that left its
        // episode list empty.
        if (i >= 0 && mFolderJobs.get(i).getDownloadJobs().remove(job) && mFolderJobs.get(i).getDownloadJobs().isEmpty()) {
            SparseArrayUtils.remove(job.getEntity().getMediaID(), mFolderJobs);
        }
        Transfer.getInstance().delete(job.getEntity().getInfohash(), false);
    }

    @Override
    public void downloadStop(DownloadJob job) {
        FSLocal.getInstance().updateMediaDownload(job.getId(), 1);
        
    }

    @Override
    public void downloadStart(DownloadJob job) {
       FSLocal.getInstance().updateMediaDownload(job.getId(), 0);
    }

    @Override
    public void firstAddCompleted() {
       // Transfer is notified only when the count reaches exactly zero; with nothing restored the
       // constructor already notified, and a later call takes the count below zero without
       // notifying again.
       firstNeedAddNum--;
       if(firstNeedAddNum == 0){
           Transfer.getInstance().notifyAddComplete();
       }
    }

}
