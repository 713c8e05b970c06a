/*
 * Runs a landscape full-screen dialog that takes over a video player held by a list row's
 * ViewHolder and draws it on its own SurfaceView. A PlayerTimer on a HandlerThread polls that
 * shared player once a second. It turns an unchanged position into a buffering hint and pushes
 * progress to KKFullCtrlView through callPrepare. View changes are posted to MainThdHandler on the
 * main looper, while the control view calls back through the KKIFullScreenCallback methods to
 * seek, slide, pause or resume. onStop drops the holder, surface and timer, after which
 * getDuration and getCurrentPos return 0 and seek does nothing.
 */
package com.obrilor.kuaikan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.FSResolution;
import com.obrilor.kuaikan.play.IPlayCallback;
import com.obrilor.kuaikan.play.PlayReportKeeper;
import com.obrilor.kuaikan.play.VideoParam;
import com.obrilor.kuaikan.scrollplay.KKFullCtrlView;
import com.obrilor.kuaikan.scrollplay.KKIFullScreenCallback;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSTime;

import java.util.List;

/**
 * 全屏界面
 */
public class KKFullPlayerDailog extends Dialog implements KKIFullScreenCallback {

    private Context mContext;

    /**
     * Row holder whose player the dialog borrows; onStop sets it to null.
     */
    private KKSubChannelAdapter.ViewHolder mVHolder;

    private static final String TAG = "KKFullPlayerDailog";

    private FSKKSubStanceEntity.KKVideo mVideo;

    private MainThdHandler mUiHandler;

    private OnDailogCallBack mOnDailogCallBack;

    /**
     * Formatted total duration for the control view; callPrepare rebuilds it when preparing and
     * leaves it empty when the duration is not positive.
     */
    private String mDurationStr;

    /**
     * Buffering indicator, shown or hidden only through MainThdHandler messages.
     */
    private LinearLayout mBuffEffect;

    /**
     * Background thread whose looper runs PlayerTimer; onStop quits it after removing its queued
     * ticks.
     */
    private HandlerThread mTimerThread;

    private PlayerTimer mTimer;

    /**
     * clearUrl sets this to false; showNotifyError pauses the player only while it is true.
     */
    private boolean mIsPrepared = false;

    /**
     * Kept so switchDefinition can bound the requested index.
     */
    private List<FSResolution> mDefinitions;

    private KKFullCtrlView mFullCtrl;

    private VideoParam mVideoParam;

    /**
     * Handed to KKFullCtrlView in initView.
     */
    private PlayReportKeeper mReporter = new PlayReportKeeper();

    public KKFullPlayerDailog(Context context, int theme, KKSubChannelAdapter.ViewHolder vHolder,
                              OnDailogCallBack call, FSKKSubStanceEntity.KKVideo video) {
        super(context, theme);

        mVHolder = vHolder;
        mContext = context;
        mOnDailogCallBack = call;
        mVideo = video;
        // UI changes go through this main-looper handler because PlayerTimer runs on the timer
        // thread.
        mUiHandler = new MainThdHandler(Looper.getMainLooper());
        mTimerThread = new HandlerThread("timer");
        mTimerThread.start();
        mTimer = new PlayerTimer(mTimerThread.getLooper());
        // First progress poll comes one second after construction, and each tick schedules the
        // next one.
        mTimer.sendEmptyMessageDelayed(1, 1000);

        // Builds mVideoParam before the dialog is shown.
        init();
    }

    private void init() {
        // Media id and both names come from the row's video, and getVideoName returns this object.
        mVideoParam = new VideoParam();
        mVideoParam.mediaId = mVideo.getId();
        mVideoParam.mediaName = mVideo.getName();
        mVideoParam.subjectVideoName = mVideo.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View v = LayoutInflater.from(mContext).inflate(R.layout.kk_fragment_full_player, null);
        setContentView(v);
        // Views must exist before setViewData, which uses mFullCtrl.
        initView(v);
        setViewData();
    }

    public void setDefinition(FSResolution resClarityGrade, List<FSResolution> definitions) {
        mDefinitions = definitions;
        // The switch flag is true only with two or more definitions, so a null, empty or
        // single-entry list disables switching.
        mFullCtrl.setCurrDefinition(resClarityGrade, (definitions != null && definitions.size() > 1) ? true : false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) is consumed even when the screen is locked, so a
        // locked screen swallows it; repeats and other keys go to Dialog.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!mFullCtrl.isLockScreen()) {
                back2Small();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void back2Small() {
        // Pauses the shared player before handing control back through onBack, so the small view
        // continues from the same position.
        mVHolder.player.pause();
        if (mOnDailogCallBack != null) {
            mOnDailogCallBack.onBack();
        }
        this.dismiss();
    }

    private void initView(View v) {
        mFullCtrl = new KKFullCtrlView(v, this, mReporter);
        mSurfaceView = (SurfaceView) v.findViewById(R.id.video_surface_view);
        mBuffEffect = (LinearLayout) v.findViewById(R.id.player_buffering_layout);
        mHolder = mSurfaceView.getHolder();
        // The player is attached and resumed only once this surface exists, since it needs a
        // surface to draw on.
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mVHolder != null) {
                    mVHolder.player.setDisplay(mHolder);
                    mVHolder.player.resume();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        mSurfaceView.setZOrderOnTop(false);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    private void setViewData() {
        mFullCtrl.showFullCtrl();
        // Duration label is set once up front; callPrepare(true) then fills the progress and
        // played time.
        int duration = mVHolder.player.getDuration();
        mDurationStr = FSTime.getFormatTimeStr(duration);

        if (mFullCtrl != null) {
            mFullCtrl.setTimeDura(mDurationStr);
        }

        callPrepare(true, mVHolder.player.getDuration(), mVHolder.player.getCurrentPosition());
    }

    public interface OnDailogCallBack {
        void onBack();
    }

    @Override
    protected void onStop() {
        // References are cleared in order. mTimer is nulled before the thread quits, so a tick
        // already running sees null in handleMessage and does not reschedule.
        if (mSurfaceView != null) {
            mSurfaceView = null;
        }
        if (mHolder != null) {
            mHolder = null;
        }
        if (mVHolder != null) {
            mVHolder = null;
        }
        if (mTimer != null) {
            mTimer.removeCallbacksAndMessages(null);
            mTimer = null;
            mTimerThread.quit();
        }

        // Control view is torn down last, just before Dialog.onStop.
        if (mFullCtrl != null) {
            mFullCtrl.dismissFullCtrl();
            mFullCtrl.destroy();
        }

        super.onStop();
    }

    public KKSubChannelAdapter.ViewHolder getHolder() {
        return mVHolder;
    }

    public void setHolder(KKSubChannelAdapter.ViewHolder holder) {
        mVHolder = holder;
    }

    /**
     * 每秒轮询播放进度，进度未变化时显示缓冲
     */
    class PlayerTimer extends Handler {

        /**
         * Last position seen by the poll; it starts at 0, so a player still at 0 on the first tick
         * shows buffering.
         */
        private int mPos = 0;

        public void setPosition(int pos) {
            mPos = pos;
        }
        public PlayerTimer(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Bails out once onStop has cleared mTimer or mVHolder; this return is outside the
            // try, so nothing is rescheduled and polling ends.
            if (msg == null || mTimer == null || mVHolder == null || mVHolder.player == null) {
                FSLogcat.d(TAG, "handleMessage() null obj");
                super.handleMessage(msg);
                return;
            }

            try {
                // Clears extra queued ticks, such as those from seek, slide or startAction, so
                // only the one posted in finally remains.
                mTimer.removeCallbacksAndMessages(null);
                int currPos = mVHolder.player.getCurrentPosition();
                int duration = mVHolder.player.getDuration();
                // An unchanged position counts as stalled: with mPos 5000 and currPos 5000 the
                // buffering view shows, and the return still runs finally, so polling goes on.
                if (currPos == mPos) {
                    mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_BUFFERING);
                    return;
                }
                mPos = currPos;
                // Checks visibility so a hide message is not posted on every normal tick.
                if (mBuffEffect.getVisibility() == View.VISIBLE) {
                    mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
                }
                FSLogcat.d(TAG, "handleMessage()----");

                // Passes false so the duration label is not rebuilt each second.
                callPrepare(false, duration, currPos);
            } catch (Exception e) {
                FSLogcat.d(TAG, "handleMessage() ", e);
            } finally {
                super.handleMessage(msg);
                if (mTimer != null) {
                    // Re-arms the one-second poll unless onStop has nulled mTimer.
                    mTimer.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

    class MainThdHandler extends Handler {

        private final int MSG_SHOW_FOR_PLAY = 1;

        public final int MSG_UPDT_FOR_PLAY = 2;

        public final int MSG_SHOW_ERROR = 3;

        private final int MSG_SHOW_BUFFERING = 5;

        private final int MSG_DISMISS_BUFFERING = 6;

        private final int MSG_RESET_LAYOUT = 13;

        private final int MSG_SET_SIZE = 14;

        private final int MSG_NOTIFY_NEXT = 15;

        private final int MSG_CLOSE_VOL_PANEL = 17;

        public MainThdHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            if(msg ==null || mUiHandler == null){
                super.handleMessage(msg);
                return;
            }

            // Only MSG_SHOW_FOR_PLAY, MSG_SHOW_BUFFERING and MSG_DISMISS_BUFFERING change views;
            // every other code reaches the default branch.
            switch (msg.what) {
                case MSG_SHOW_FOR_PLAY:
                    mSurfaceView.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_BUFFERING:
                    mBuffEffect.setVisibility(View.VISIBLE);
                    break;
                case MSG_DISMISS_BUFFERING:
                    mBuffEffect.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Rereads duration and position from the player, so the arguments matter only if that read
     * throws; the passed currPos then feeds the played-time label. Percent uses integer math:
     * 30000 of 120000 gives 25. A non-positive duration leaves percent at 0 and disables seeking.
     */
    void callPrepare(boolean isPrepare, int duration, int currPos) {
        int percent = 0;
        boolean isSeekEnable = false;
        try {
            duration = mVHolder.player.getDuration();
            currPos = mVHolder.player.getCurrentPosition();
            if (duration <= 0) {
                isSeekEnable = false;
            } else {
                isSeekEnable = true;
                percent = (currPos * 100) / duration;
            }
            // Only the prepare pass rebuilds mDurationStr; it is not sent to mFullCtrl here.
            if (isPrepare) {
                if (duration > 0) {
                    mDurationStr = FSTime.getFormatTimeStr(duration);
                } else {
                    mDurationStr = "";
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "onPrepared() ", e);
        }
        String playedStr = getPlayTime(currPos);
        mFullCtrl.onPrepare(isPrepare, percent, playedStr, isSeekEnable);
    }

    /**
     * Formats the position with FSTime and returns an empty string if formatting throws.
     */
    private String getPlayTime(int currPos) {
        String playedStr = "";
        long time = (long)(currPos);
        try {
            playedStr = FSTime.getFormatTimeStr(time);
        } catch (Exception e) {
            FSLogcat.d(TAG, "getPlayTime() ", e);
        }
        return playedStr;
    }


    @Override
    public void back2SmollMode() {
        back2Small();
    }

    @Override
    public void expand2FullMode() {

    }

    @Override
    public void clickLayout(ViewGroup fullViewGroup, IPlayCallback.ParentType type) {

    }

    @Override
    public void praise() {

    }

    @Override
    public void collect() {

    }

    @Override
    public void share() {

    }

    @Override
    public void lockScreen(boolean isLock) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void changeCurrDefinition(FSResolution define) {
    }


    @Override
    public void seek(int percent) {
        // Turns a 0 to 100 percent into a position: a duration of 120000 and a percent of 40 seek
        // to 48000. Polling restarts so the next comparison comes a full second after the seek.
        if (mVHolder != null && mVHolder.player != null) {
            int duration = mVHolder.player.getDuration();
            int position = duration * percent / 100;
            mVHolder.player.seekTo(position);

            if (mTimer != null) {
                mTimer.removeCallbacksAndMessages(null);
                mTimer.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    @Override
    public void playOrPause() {
        if (mVHolder.player != null) {
            boolean isPlay = mVHolder.player.isPlaying();
            // The button gets the state opposite to the current one before the pause or resume
            // runs.
            mFullCtrl.setPlayBtnState(!isPlay);
            if (isPlay) {
                pauseAction();
            } else {
                startAction();
            }
        }
    }

    private void pauseAction() {
        if (mVHolder.player != null) {
            // Hides buffering and stops polling, since a paused player's frozen position would
            // otherwise read as a stall.
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
            mTimer.removeCallbacksAndMessages(null);
            mVHolder.player.pause();
        }
    }

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private void startAction() {
        if (mVHolder.player != null) {
            mVHolder.player.resume();
            // Polling resumes one second after playback resumes.
            mTimer.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void playNext() {

    }

    @Override
    public void finish() {

    }

    @Override
    public VideoParam getVideoName() {
        return mVideoParam;
    }

    @Override
    public List<FSResolution> getDefinitions() {
        return null;
    }

    @Override
    public void switchDefinition(int index) {
        // A null list or an index at or past its size shows the error. A valid index pauses
        // playback and resets the prepared state through clearUrl.
        if (mDefinitions != null && index < mDefinitions.size()) {
            pauseAction();
            try {
                clearUrl();
            } catch (Exception e) {
                FSLogcat.d(TAG, "switchDefinition() ", e);
                showNotifyError();
            }
        } else {
            showNotifyError();
        }
    }

    public void showNotifyError() {
        if (mUiHandler != null) {
            // Stops polling before posting MSG_SHOW_ERROR; the player pauses only if mIsPrepared
            // is set.
            mTimer.removeCallbacksAndMessages(null);
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_ERROR);
            if (mIsPrepared) {
                mVHolder.player.pause();
            }
        }
    }

    public void clearUrl() {
        // Locks on mHolder, so this must run before onStop nulls it.
        synchronized (mHolder) {
            mIsPrepared = false;
        }
        mUiHandler.sendEmptyMessage(mUiHandler.MSG_RESET_LAYOUT);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public Activity getCurActivity() {
        return (Activity) mContext;
    }

    @Override
    public boolean isCollectable() {
        return false;
    }

    @Override
    public int getDuration() {
        // Returns 0 once onStop has released the holder.
        return mVHolder != null && mVHolder.player != null ? mVHolder.player.getDuration() : 0;
    }

    @Override
    public boolean hasCollected() {
        return false;
    }

    @Override
    public void slide(int gap) {
        if (mTimer != null) {
            mTimer.removeCallbacksAndMessages(null);
            mTimer.sendEmptyMessageDelayed(1, 1000);
        }

        if (mVHolder.player != null) {
            int pos = mVHolder.player.getCurrentPosition();

            // gap is added to the current position: at 10000, a gap of -3000 seeks to 7000.
            // Polling is restarted as in seek.
            int target = pos + gap;
            mVHolder.player.seekTo(target);
        }
    }

    @Override
    public boolean isAdFinished() {
        return false;
    }

    @Override
    public int getCurrentPos() {
        return mVHolder != null && mVHolder.player != null ? mVHolder.player.getCurrentPosition() : 0;
    }
}
