/*
 * Runs as a started service that turns add-to-download intents into running download jobs and
 * reacts to their completion and to network changes. Each entity from an intent is wrapped in a
 * DownloadJob and offered to the provider from FSDld, and the job is started with the shared
 * listener only if the provider accepts it. On completion the listener records the result, shows a
 * toast and a notification, refreshes observers, and stops the service once no job is left
 * unfinished. While the service exists it watches the network: Wi-Fi resumes the jobs it paused
 * itself, and any other state pauses active ones.
 */
package com.obrilor.kuaikan.dld;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DownloadService extends Service{
    
    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_MEDIAITEM_ENTRY = "download_entity";
    /**
     * 下载提供者
     */
    private DownloadProvider mDownloadProvider;
    
    private Notification n;
    
    private NotificationManager mNotificationManager = null;
    /**
     * One listener is shared by every job this service starts; each callback receives the job it
     * concerns.
     */
    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() { 
        @Override
        public void downloadEnded(DownloadJob job) {
            mDownloadProvider.downloadCompleted(job);
            String displayName = job.getDisPalyName();
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(DownloadService.this, displayName + DownloadService.this.getString(R.string.downloaded_completed), 0).show();
            displayNotifcation(job);
            int uncompleteCount = FSDld.getInstance().getUnCompletedCount();
            DownloadObservable.getInstance().notifyObservers();
            // The service stops only when getUnCompletedCount finds no job outside COMPLETE,
            // paused jobs included.
            if(uncompleteCount == 0){
                DownloadService.this.stopSelf();
            }
        }
        @Override
        public void downloadPaused(DownloadJob job) {
            try {
                if(job!=null&&mNotificationManager!=null){
                    // The id is the job's total size cast to int, the same value
                    // displayNotifcation posts under, so this removes that job's notification.
                    mNotificationManager.cancel((int) job.getTotalSize());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadStarted(DownloadJob job) {
        }
        
    };
    
    private FSNetObserver mFSNetObserver = new FSNetObserver() {
                @Override
                public void notify(FSNetObserver.NetAction act) {
                    // Reacts to every network change, not only to changes of connection type.
                    if(act.isWifi()){
                        reStartDownload();
                    }else{
                        pauseDownlaod();
                    }
                }
            };
    
    @Override
    public void onCreate() {
        super.onCreate();
        // FSDld.init must already have run, because the provider is created there; otherwise this
        // is null and every queue call fails.
        mDownloadProvider = FSDld.getInstance().getProvider();
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Registered here and removed in onDestroy, so network reactions happen only while the
        // service exists.
        FSNetMonitor.getInstance().addObserver(mFSNetObserver);
    }

    @Override
    public void onDestroy() {
        FSNetMonitor.getInstance().delObserver(mFSNetObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_ADD_TO_DOWNLOAD)) {
                    FSDbDownloadEntity entry = (FSDbDownloadEntity) intent
                            .getSerializableExtra(EXTRA_MEDIAITEM_ENTRY);
                    if (entry != null) {
                        // Intents with another action, with no action or with no entity are
                        // ignored, but they still reach the superclass.
                        addToDownloadQueue(entry, startId);
                    }
                    
                } 
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void addToDownloadQueue(FSDbDownloadEntity entry, int startId) {
        DownloadJob downloadJob = new DownloadJob(entry);
        // When the provider returns false, for example for a duplicate episode, the new job gets
        // no listener and is never started.
        if (mDownloadProvider.queueDownload(downloadJob)) {
            downloadJob.setListener(mDownloadJobListener);
            downloadJob.startDownload();
        }
    }
    
    @SuppressLint("SimpleDateFormat")
    protected void displayNotifcation(DownloadJob job) {
        int icon = R.drawable.kuaikan;
        n = new Notification(icon, job.getDisPalyName(),System.currentTimeMillis());
        n.tickerText = job.getDisPalyName() + getString(R.string.download_complete);
        n.contentView = new RemoteViews(this.getPackageName(), R.layout.item_download_notify);
        n.contentView.setImageViewResource(R.id.iv_notify_start, R.drawable.dld_notify_complete);
        // The shared download layout is switched to its finished form: the progress, speed and
        // size views are hidden and the completion text is shown.
        n.contentView.setViewVisibility(R.id.tv_already_download, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_complete_download, View.VISIBLE);
        n.contentView.setViewVisibility(R.id.linearLayProcess, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_download_speed, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_total_download, View.GONE);
        // Shows the completion time as hours and minutes, for example 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");  
        Date curDate = Calendar.getInstance().getTime();  
        String cTime = formatter.format(curDate);
        n.contentView.setTextViewText(R.id.tv_downCount,cTime);
        n.contentView.setTextViewText(R.id.lblVideoName, job.getDisPalyName());
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        int notifyId = (int) job.getTotalSize();
        playFromNotify(this,job,notifyId);
        mNotificationManager.notify(notifyId, n);
    }
    
    private void playFromNotify(DownloadService downloadService,DownloadJob job, int id) {
        FSDld.getInstance().convertToPlayDownloadData(job);
    }
    
    private void reStartDownload(){
        ArrayList<DownloadFolderJob> downloadItems = mDownloadProvider.getAllDownloadJobs();
        for (DownloadFolderJob job : downloadItems) {
            ArrayList<DownloadJob> downloadJobs = job.getDownloadJobs();
            for (DownloadJob job_ : downloadJobs) {
                // Only jobs marked NO_USER_PAUSE, the mark pauseDownlaod sets, are resumed, so
                // jobs paused any other way stay paused; jobs with exception type 4 or 2 are also
                // left alone.
                if( job_!=null && job_.getStatus() == TransferConstants.TaskState.NO_USER_PAUSE && job_.getExceptionType()!=4
                                && job_.getExceptionType()!=2){
                    job_.start();
                }
            }
        }
    }
    
    protected void pauseDownlaod() {
        ArrayList<DownloadFolderJob> downloadItems = mDownloadProvider.getAllDownloadJobs();
        for (DownloadFolderJob job : downloadItems) {
            ArrayList<DownloadJob> downloadJobs = job.getDownloadJobs();
            for (DownloadJob job_ : downloadJobs) {
                // Completed jobs and jobs in PAUSE are skipped; the rest get NO_USER_PAUSE, so a
                // later Wi-Fi notification resumes exactly these.
                if( job_!=null && job_.getStatus() != TransferConstants.TaskState.COMPLETE && job_.getStatus() != TransferConstants.TaskState.PAUSE  )
                  job_.pauseByOther(TransferConstants.TaskState.NO_USER_PAUSE);
            }
        }
    }
}
