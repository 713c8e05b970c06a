/*
 * Plays one local video full screen from the launching Intent, using either a path string extra or
 * the Intent's data URI. onCreate inflates the layout, binds the FSPlayerView as the IPlayer with
 * mPlayCallback, and then reads the source in initData; if no usable source is found, the activity
 * finishes. The first onResume schedules startPlayLocalVideo on FSExecutor after a 1200 ms delay.
 * Pause, resume and destroy are forwarded to the player. Among the callbacks, only the request for
 * small-screen mode has an effect, and it closes the activity.
 */
package com.obrilor.kuaikan.play;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.task.FSExecutor;

public class LocalPlayActivity extends FragmentActivity
{
    
    private static final String TAG = "LocalPlayerActivity";
    
    /**
     * 获取到本地视频文件
     */
    public static final String DATA_KEY = "rwa_data";
    

    
    /**
     * ACTION_FLAG 在intent中存入的flag值
     */
    
    public static final String ACTION_FLAG = "from_type";
    
    public static final int ACTION_DOWNLOAD = 1;
    
    /**
     * Makes initData read the video path from the DATA_KEY string extra instead of from the Intent
     * data URI.
     */
    public static final int ACTION_SCAN = 2;
    
    /**
     * Set by initData from the DATA_KEY extra or the data URI string, and handed to playLocal by
     * startPlayLocalVideo.
     */
    private String mLocalFilePath;
    
    /**
     * Wait between the first onResume and the start of playback, in milliseconds.
     */
    private static final long mDelayMilliSecond = 1200;
    
    /**
     * Set on the first onResume, so later resumes only resume the player instead of scheduling
     * playback again.
     */
    private boolean mIsStartPlay;
    
    /**
     * The FSPlayerView from the layout, cast to IPlayer; the lifecycle methods null-check it
     * before use.
     */
    private IPlayer mIPlayer;
    
    private PlayDownloadData mPlayDownloadData;
    
    private boolean mIsFromDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        FSLogcat.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // The layout must be set before initLocalPlayerView looks up the player view, and the
        // player is bound before initData runs, so it is already set up even when a bad Intent
        // makes the activity finish.
        setContentView(R.layout.activity_local_player);
        initLocalPlayerView();
        try
        {
            // initData already calls finish() when the source is missing, so a false result is
            // only logged here; an exception also closes the activity.
            if(!initData())
            {
                FSLogcat.d(TAG, "onCreate() failed to initialize Data!!!! ");
            }
        }
        catch (Exception e)
        {
            FSLogcat.d(TAG, "onCreate()", e);
            finish();
        }
    } 
    
    @Override
    protected void onPause()
    {
        if (null != mIPlayer) {
        	mIPlayer.onPause();
        }
        super.onPause();
    }
    
    /**
     * 初始化本地播放View
     */
    private void initLocalPlayerView()
    {
        FSPlayerView localPlayerView = (FSPlayerView)findViewById(R.id.local_player_view);
        // Player events arrive at mPlayCallback, whose displaySmallScrnMode closes this activity.
        localPlayerView.setMessager(mPlayCallback);
        mIPlayer = (IPlayer)localPlayerView;
        mIPlayer.setActivity(this);
        mIPlayer.setScreenMode(true);
        mIPlayer.setSpecialBtnVisible(false, false);
    }
    
    private boolean initData()
    {
        boolean isSuccess = false;
        Intent localData = getIntent();
        if (localData == null)
        {
            FSLogcat.d(TAG, "initData() localData is null");
            finish();
        }
        else
        {
            // A missing flag reads as 0, so any value other than ACTION_SCAN, including 0, takes
            // the data URI route.
            int act = localData.getIntExtra(ACTION_FLAG, 0);

            switch (act)
            {

                case ACTION_SCAN:
                    isSuccess = initDownloadScanData(localData);
                    break;

                default:
                    isSuccess = initLocalFileData(localData);
                    break;
            }

        }
        
        return isSuccess;
    }
    
    private boolean initDownloadScanData(Intent localData) {
    	boolean isSuccess = false;
    	// Both readers clear the download flag, so startPlayLocalVideo takes the playLocal branch.
    	mIsFromDownload = false;
        mLocalFilePath = localData.getStringExtra(DATA_KEY);
        FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath :" + mLocalFilePath);
        // TextUtils.isEmpty treats null and "" alike, so a missing extra also finishes the
        // activity.
        if(TextUtils.isEmpty(mLocalFilePath))
        {
            FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath is illeage!");
            finish();
        } else
        {
        	isSuccess = true;
        }
        return isSuccess;
    }
    
    private boolean initLocalFileData(Intent localData) {
    	boolean isSuccess = false;
    	mIsFromDownload = false;
         Uri uri= localData.getData();
         // Rejects a null URI and one whose string form is empty; the whole URI string, scheme
         // included, becomes the path.
         if(uri == null || TextUtils.isEmpty(uri.toString()))
         {
             FSLogcat.d(TAG, "initLocalFileData() uri is illeage!");
             finish();
         }
         else
         {
             mLocalFilePath = uri.toString();
             isSuccess = true;
         }
         return isSuccess;
    }
    
    /* 播放器开始播放 */
    Runnable startPlayLocalVideo = new Runnable(){

        @Override
        public void run()
        {
            FSLogcat.d(TAG, "startPlayLocalVideo runnable is start!");
            
            // Download data goes to playDownload; otherwise the string stored by initData goes to
            // playLocal. A failure in either is only logged and leaves the activity open.
            if(mIsFromDownload) {
                try
                {
                    mIPlayer.playDownload(mPlayDownloadData);
                }
                catch (Exception e)
                {
                    FSLogcat.e(TAG, "startPlayLocalVideo runnable playDownload error:" + e.getMessage());
                }
            } else {
                try
                {
                    mIPlayer.playLocal(mLocalFilePath);
                }
                catch (Exception e)
                {
                    FSLogcat.e(TAG, "startPlayLocalVideo runnable playLocal error:" + e.getMessage());
                }
                
            }
            
        }
    };


    @Override
    protected void onResume()
    {
        super.onResume();

        if (null != mIPlayer) {
        	mIPlayer.onResume();
        }

        if (!mIsStartPlay)
        {
            mIsStartPlay = true;
            FSExecutor.getInstance().submitDelay(startPlayLocalVideo, mDelayMilliSecond);
        }

    }
    
    /**
     * Callbacks from the player view: apart from displaySmallScrnMode, which finishes, they do
     * nothing, report nothing collected and report no next item.
     */
    IPlayCallback mPlayCallback = new IPlayCallback()
    {

        @Override
        public void addCollection()
        {
        	
        }

        @Override
        public boolean hasCollected()
        {
            return false;
        }
        
        @Override
        public void praise()
        {

        }

        @Override
        public void share()
        {
        }

        @Override
        public void lockScreen(boolean isLock)
        {
        }

        @Override
        public void displaySmallScrnMode()
        {
        	 // Switching out of full screen ends local playback by closing the activity.
        	 finish();

        }

        @Override
        public void displayFullScrnMode()
        {
        }

        @Override
        public void setParentView(ViewGroup player,
                ParentType type)
        {
        }

        @Override
        public boolean hasNext()
        {
            return false;
        }

        @Override
        public void playNext(boolean clickNext)
        {
            
        }

        @Override
        public void finishActivity()
        {
        }

        @Override
        public String getNextTitleStr()
        {
            return null;
        }
    };
    
    @Override
    protected void onDestroy()
    {
        // Releases the player before the activity is torn down.
        if (null != mIPlayer) {
        	mIPlayer.onDestroy();
        }
        super.onDestroy();
    }

}
