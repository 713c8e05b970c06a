/*
 * Plays one video full screen from the path in the launch intent, with a control overlay, tip
 * layouts for mobile data, failure and replay, and a buffering indicator. onCreate reads the path,
 * creates the player and registers a screen-off and unlock receiver; onResume schedules play() two
 * seconds later through FSExecutor. Player callbacks such as onPrepared, onError and onInfo post
 * message codes to UpdataHandler, which changes views on the main thread. A network observer added
 * on resume pauses playback on non-Wi-Fi networks until the user consents, and resumes it on
 * Wi-Fi. Shared flags (prepared, manual pause, auto pause, lock-screen pause, mobile-network
 * pause) decide which event may restart the player, and completion finishes the activity.
 */
package com.obrilor.kuaikan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.PlayerUtil;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;

import java.lang.ref.WeakReference;

/**
 * 显示全屏广告
 */
public class FullScrnAdPlay extends FSBaseActivity implements
        View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, FSPlayerCallback,
        SurfaceHolder.Callback {
    /**
     * 日志的tag
     */
    private static final String TAG = "FullScrnAdPlay";
    /**
     * 更新界面信息的类型 1.隐藏视图 2.显示视图
     */
    static class Msg {
        /**
         * 隐藏控制界面
         */
        public static final int MSG_HIDDEN_CTRL = 1;
        /**
         * 显示视图页面
         */
        public static final int MSG_SHOW_VIEW = 2;
        /**
         * 显示提示移动网络页面
         */
        public static final int MSG_SHOW_MOB_NETWK = 3;
        /**
         * 显示播放失败页面
         */
        public static final int MSG_SHOW_FAILED = 4;
        /**
         * 显示缓冲页面
         */
        public static final int MSG_SHOW_BUFFER = 5;
        /**
         * 隐藏缓冲页面
         */
        public static final int MSG_HIDDEN_BUFFER = 6;
        /**
         * 更新界面播放信
         */
        public static final int MSG_UPDT_PLAY_INFO = 7;
        /**
         * 开始播放
         */
        public static final int MSG_START_PLAY = 8;

    }
    /**
     * Code sent to the per-size-change handler built in onVideoSizeChanged; that handler's
     * handleMessage never reads msg.what, so the value only labels the message.
     */
    private static final int MSG_ON_VIDEO_SIZE_CHANGED = 1001;
    /**
     * 外界传递过来的想要显示页面的key
     */
    public static final String PATH_KEY = "path";
    /**
     * Intent extra key for the title; initData shows empty text when the extra is absent.
     */
    public static final String NAME_KEY = "videoName";
    /**
     * 隐藏控制界面时间
     */
    private final int UPDT_GAP = 5000;
    /**
     * Delay in milliseconds before MSG_UPDT_PLAY_INFO re-posts itself, so progress and times
     * refresh once a second while the controls are shown.
     */
    private final int UPDT_PLAY_INFO = 1000;//一秒
    /**
     * 用于显示视图的对象
     */
    private SurfaceHolder mHolder;
    /**
     * 接收外界视频资源地址
     */
    private String mPath;
    /**
     * 控制界面对象
     */
    private RelativeLayout mCtrLayout;
    /**
     * 底部进度条对象
     */
    private SeekBar mPlayedProgrs;
    /**
     * 显示广告对象
     */
    private SurfaceView mAdView;
    /**
     * Set in onPrepared. It gates seeking, the progress refresh, the play/pause button, the Wi-Fi
     * resume in the network observer and the resume branch of the mobile-data consent button.
     */
    private boolean mIsPrepared = false;
    /**
     * 更新界面的handler
     */
    private UpdataHandler mUpdateHandler;
    /**
     * True after the user paused with the play/pause button; onPrepared then does not auto-start,
     * and tapping play again clears it.
     */
    private boolean mIsManualPause = false;

    /**
     * 提示使用移动网络的tip
     */
    private LinearLayout mMobDataTipLayout;
    /**
     * tip布局
     */
    private LinearLayout mTipLayout;
    /**
     * 使用移动网络按钮
     */
    private ImageButton mUseMobDataBtn;
    /**
     * 是否可以使用移动网络的标记
     */
    private boolean mCanUseMobNetwk = false;

    /**
     * mReplayLayout, mFailedLayout and mMobDataTipLayout are switched by showMobNetwkTip and
     * showFailedTip so that exactly one of them is visible whenever mTipLayout is shown.
     */
    private LinearLayout mReplayLayout;
    private LinearLayout mReplayBtn;
    private LinearLayout mLoadingLayout;
    private LinearLayout mFailedLayout;
    /**
     * The retry and replay buttons both call play() through onClick and show the failure tip if it
     * throws.
     */
    private LinearLayout mRetryBtn;
    private LinearLayout mBackLayout;
    /**
     * 主题栏的名称对象
     */
    private TextView mVideoNameView;
    /**
     * 播放按钮对象
     */
    private ImageButton mPlayBtn;
    /**
     * 播放时间
     */
    private TextView mPlayedTimeView;
    /**
     * duration时间
     */
    private TextView mDurationView;
    /**
     * 加载图层
     */
    private LinearLayout mBuffLayout;
    /**
     * 解锁时重新播放
     */
    private boolean mPausedByLockScrn = false;
    /**
     * 屏幕唤醒
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * 接收广播
     */
    private ReceiveSubjVideoPath mReceiver;
    /**
     * 播放是否尚未在准备完成时被移动网络中断
     */
    private boolean mInterruptWhenInit = true;
    /**
     * 是否已启动过播放
     */
    private boolean mPlayed = false;
    /**
     * 音量管理者
     */
    private AudioManager mAudioMnger;
    /**
     * 广告布局参数
     */
    private FrameLayout.LayoutParams mAdDispParam;
    /**
     * Display size from PlayerUtil.calcDisplaySize for the latest video size; the main-thread
     * handler reads it with dm to centre the surface.
     */
    private PlayerUtil.Size rsltSize;
    /**
     * Screen metrics captured at the last valid video size change.
     */
    private DisplayMetrics dm;
    /**
     * Main-looper handler, created again on each valid size change, so the layout change runs on
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * flag: pause play
     */
    private boolean mPauseByMobNetwk;
    /**
     * player for play
     */
    private IFSPlayer mPlayer;
    /**
     * Set by onPause only when it paused a playing player; the next surfaceCreated or
     * surfaceChanged reattaches the display, restarts playback and clears it.
     */
    private boolean mIsAutoPause = false;
    /**
     * flag: activity is between onResume and onPause
     */
    private volatile boolean mResumed = false;

    /**
     * 启动播放器播放指定视频地址
     */
    public static void start(Context ctx, String titleStr, String linkStr) {
        // The title may be null, which initData shows as empty text; a null or empty link makes
        // the activity finish in initData without creating a player.
        Intent target = new Intent(ctx, FullScrnAdPlay.class);
        target.putExtra(NAME_KEY, titleStr);
        target.putExtra(PATH_KEY, linkStr);

        ctx.startActivity(target);
    }

    /**
     * Order matters: views are looked up before listeners are attached and before initData writes
     * the title, and the player and receiver are created only when initData found a path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flscrn_ad_play);

        // Created on the thread running onCreate, the main thread, so every message it handles may
        // touch views.
        mUpdateHandler = new UpdataHandler(this);
        mAudioMnger = (AudioManager) getSystemService(AUDIO_SERVICE);

        findView();
        initListener();
        boolean canContinue = initData();
        if (canContinue) {
            try {
                // A factory failure leaves mPlayer null; play() tries to create it again when
                // playback is first started.
                mPlayer = FSPlayerFactory.create(this);
            } catch (Exception e) {

                FSLogcat.d(TAG, "onCreate() ", e);
            }

            try {
                // Pauses on screen off and re-runs resumeEvent when the user unlocks, so playback
                // continues after the keyguard is gone.
                mReceiver = new ReceiveSubjVideoPath();
                IntentFilter recFilter = new IntentFilter();
                recFilter.addAction(Intent.ACTION_SCREEN_OFF);
                recFilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(mReceiver, recFilter);
            } catch (Exception e) {
                FSLogcat.d(TAG, "onCreate() registe receiver ", e);
            }
        }

    }

    private void findView() {
        mAdView = (SurfaceView) findViewById(R.id.ad_display_view);
        // Registering this activity as holder callback lets surfaceCreated and surfaceChanged keep
        // mHolder current for play() and getDisplay_2.
        mHolder = mAdView.getHolder();
        mHolder.addCallback(this);
        mBackLayout = (LinearLayout) findViewById(R.id.flscrn_ad_back_layout);
        mBuffLayout = (LinearLayout) findViewById(R.id.player_buffering_layout);
        mMobDataTipLayout = (LinearLayout) findViewById(R.id.player_mobile_data_tip_layout);
        mTipLayout = (LinearLayout) findViewById(R.id.flscrn_ad_over_or_error_layout);
        mLoadingLayout = (LinearLayout) findViewById(R.id.player_loading_layout);
        mFailedLayout = (LinearLayout) findViewById(R.id.flscrn_ad_failed_tip_layout);
        mRetryBtn = (LinearLayout) findViewById(R.id.flscrn_ad_failed_retry_layout);
        mReplayLayout = (LinearLayout) findViewById(R.id.flscrn_ad_replay_layout);
        mReplayBtn = (LinearLayout) findViewById(R.id.flscrn_ad_replay_btn_layout);
        mVideoNameView = (TextView) findViewById(R.id.player_flscreen_media_title);
        mPlayedTimeView = (TextView) findViewById(R.id.player_flscreen_played_time);
        mDurationView = (TextView) findViewById(R.id.player_fl_scrn_duration);
        mUseMobDataBtn = (ImageButton) findViewById(R.id.flscrn_ad_use_mobile_data_btn);
        mPlayBtn = (ImageButton) findViewById(R.id.flscrn_ad_play_or_pause_btn);
        mPlayedProgrs = (SeekBar) findViewById(R.id.ad_seekbar_play);
        mCtrLayout = (RelativeLayout) findViewById(R.id.flscreen_ad_control_layout);
    }

    private void initListener() {
        mAdView.setOnTouchListener(this);
        mBackLayout.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        mReplayBtn.setOnClickListener(this);
        mUseMobDataBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mPlayedProgrs.setOnSeekBarChangeListener(this);
    }

    /**
     * Returns true only when the intent carries a non-empty path; a missing intent or empty path
     * calls finish() and returns false, so onCreate skips player setup.
     */
    private boolean initData() {
        Intent data = getIntent();
        boolean hasPath;
        if (data == null) {
            finish();
            hasPath = false;
        } else {
            mPath = data.getStringExtra(PATH_KEY);
            if (TextUtils.isEmpty(mPath)) {
                finish();
                hasPath = false;
            } else {
                String videoNameStr = data.getStringExtra(NAME_KEY);
                mVideoNameView.setText(videoNameStr == null ? "" : videoNameStr);
                hasPath = true;
            }
        }
        return hasPath;
    }

    /**
     * 更新视图信息的handler
     */
    static class UpdataHandler extends Handler {
        /**
         * Weak reference so delayed messages, such as the repeating progress refresh, do not keep
         * a finished activity alive; messages that arrive after it is collected are dropped.
         */
        private final WeakReference<FullScrnAdPlay> mRef;

        public UpdataHandler(FullScrnAdPlay ref) {
            mRef = new WeakReference<FullScrnAdPlay>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRef != null && mRef.get() != null) {
                FullScrnAdPlay temp = mRef.get();
                switch (msg.what) {
                    // Hiding the controls also stops the progress loop, because the progress and
                    // time views sit in the hidden overlay.
                    case Msg.MSG_HIDDEN_CTRL:
                        removeMessages(Msg.MSG_HIDDEN_CTRL);
                        temp.hiddenCtrlView();
                        removeMessages(Msg.MSG_UPDT_PLAY_INFO);
                        break;
                    case Msg.MSG_SHOW_VIEW:
                        removeMessages(Msg.MSG_SHOW_VIEW);
                        temp.showDispView();
                        break;
                    case Msg.MSG_SHOW_MOB_NETWK:
                        temp.showMobNetwkTip();
                        break;
                    case Msg.MSG_SHOW_FAILED:
                        temp.showFailedTip();
                        break;
                    case Msg.MSG_SHOW_BUFFER:
                        temp.showBuffering();
                        break;
                    case Msg.MSG_HIDDEN_BUFFER:
                        temp.hiddenBuffering();
                        break;
                    // Self-repeating loop: each run drops queued duplicates, refreshes the views,
                    // then posts itself again after one second. It stops on MSG_HIDDEN_CTRL, on a
                    // touch that hides the controls, or in onDestroy.
                    case Msg.MSG_UPDT_PLAY_INFO:
                        removeMessages(Msg.MSG_UPDT_PLAY_INFO);
                        FSLogcat.d(TAG, " MSG_UPDT_PLAY_INFO ");
                        temp.updatePlayInfo();
                        sendEmptyMessageDelayed(Msg.MSG_UPDT_PLAY_INFO, temp.UPDT_PLAY_INFO);

                        break;
                    // Posted one second after start() in onPrepared to clear the loading, tip,
                    // buffering and control overlays over the playing video.
                    case Msg.MSG_START_PLAY:
                        removeMessages(Msg.MSG_START_PLAY);
                        temp.updtUiForPlay();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        // Wake lock and network observer are set up on every resume, but playback starts only
        // once, two seconds after a resume; it is scheduled again if the activity was left first.
        mResumed = true;
        resumeEvent();
        if (!mPlayed) {
            mPlayed = true;

            FSExecutor.getInstance().submitDelay(new Runnable() {

                @Override
                public void run() {
                    if (!mResumed || isFinishing()) {
                        mPlayed = false;
                        return;
                    }
                    play();
                }
            }, 2 * 1000);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mResumed = false;
        try {
            // Removing the observer here means network changes while paused cannot restart the
            // player; resumeEvent adds it back.
            FSNetMonitor.getInstance().delObserver(mNetwkObserver);
        } catch (Exception e) {
            FSLogcat.d(TAG, "onPause() unregister network listener", e);
        }

        try {
            // Releases the wake lock taken in resumeEvent so the screen may turn off while the
            // activity is in the background.
            if (mWakeLock != null)
                mWakeLock.release();
        } catch (Exception e) {
            FSLogcat.i(TAG, "onDestroy() release wakelock ", e);
        }

        // Only a player that was actually playing is paused and flagged, so a manual or
        // mobile-data pause is not undone when the surface returns.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mIsAutoPause = true;
            }
        }
        super.onPause();
    }

    /**
     * Does nothing while the keyguard is shown; the ACTION_USER_PRESENT broadcast calls it again
     * after unlock, which then takes the wake lock, adds the observer and resumes a lock-screen
     * pause.
     */
    private void resumeEvent() {
        boolean isLockedScreen = FSDevice.Dev.isLockScreen(this);
        if (!isLockedScreen) {
            try {
                // A held lock is released before a new one is made, so repeated calls from
                // onResume and the unlock broadcast do not leave extra locks held.
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
                mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wakelock");
                if (mWakeLock != null)
                    mWakeLock.acquire();
            } catch (Exception e) {
                FSLogcat.d(TAG, "onResume() creae wakelock ", e);
            }

            try {
                FSNetMonitor.getInstance().addObserver(mNetwkObserver);
            } catch (Exception e) {
                FSLogcat.d(TAG, "onResume() register network listener", e);

            }
            // Restarts only playback that the screen-off receiver paused, then clears the flag so
            // later calls do not start it again.
            if (mPausedByLockScrn) {
                mPausedByLockScrn = false;
                mPlayer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only when initData succeeded; when it is null, nothing was
        // registered in onCreate.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Clears queued UI messages, including the repeating progress refresh, so none of them
        // runs against the player released next.
        mUpdateHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Reapplies the centring margins from the last video size change when the device turns to
        // landscape; in portrait the surface keeps its current parameters.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mAdDispParam != null)
                mAdView.setLayoutParams(mAdDispParam);
        }
    }

    /**
     * Toggles the control overlay. Hiding consumes the touch and stops the progress loop; showing
     * starts the loop at once, schedules an auto-hide after UPDT_GAP (5000 ms) and returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isEat = true;
        if (mCtrLayout.getVisibility() == View.VISIBLE) {
            mCtrLayout.setVisibility(View.GONE);
            mUpdateHandler.removeMessages(Msg.MSG_UPDT_PLAY_INFO);
        } else {
            mUpdateHandler.sendEmptyMessage(Msg.MSG_UPDT_PLAY_INFO);
            mCtrLayout.setVisibility(View.VISIBLE);
            mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);
            isEat = false;
        }
        return isEat;
    }

    @Override
    public void onClick(View v) {
        // Retry and replay both call play(); on success the tip overlay gives way to the loading
        // view, on failure MSG_SHOW_FAILED shows the failure tip. Only retry also hides
        // mFailedLayout itself.
        switch (v.getId()) {
            case R.id.flscrn_ad_failed_retry_layout:
                boolean isSuc = play();
                if (!isSuc) {
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
                } else {
                    mFailedLayout.setVisibility(View.GONE);
                    mTipLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.flscrn_ad_replay_btn_layout:
                boolean isSucc = play();
                if (!isSucc) {
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
                } else {
                    mTipLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.flscrn_ad_use_mobile_data_btn:
                mUseMobNetwk(v);
                break;
            case R.id.flscrn_ad_play_or_pause_btn:
                // Works only on a prepared player. The pending auto-hide is cancelled while
                // toggling and posted again, so the controls stay visible for 5000 ms after the
                // tap; the button image shows the action the next tap will take.
                if (mPlayer != null && mIsPrepared) {
                    mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
                    boolean isPlaying = mPlayer.isPlaying();
                    if (isPlaying) {
                        mIsManualPause = true;
                        mPlayBtn.setBackgroundResource(R.drawable.playbtn_bg);
                        mPlayer.pause();
                    } else {
                        mIsManualPause = false;
                        mPlayBtn.setBackgroundResource(R.drawable.pausebtn_bg);
                        mPlayer.start();
                    }
                    mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);
                }

                break;
            case R.id.flscrn_ad_back_layout:
                finish();
                break;

        }

    }

    /**
     * Volume keys never reach super: both the down and up events return true, and only ACTION_DOWN
     * changes the volume. Every other key goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isSuper = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    adjustVolume(false);
                } catch (Exception e) {
                    FSLogcat.d(TAG, "dispatchKeyEvent() ", e);
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    adjustVolume(true);
                } catch (Exception e) {
                    FSLogcat.d(TAG, "dispatchKeyEvent() ", e);
                }
            }
        } else {
            isSuper = super.dispatchKeyEvent(event);
        }
        return isSuper;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Keeps the controls visible while the thumb is dragged; onStopTrackingTouch schedules the
     * hide again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
    }

    /**
     * Treats progress as a percentage, the same scale updatePlayInfo writes. Example: duration
     * 200000 ms and progress 25 give seekTo(200000 * 25 / 100) = 50000 ms. Before the player is
     * prepared, the drag only reschedules the auto-hide.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);
        if (mIsPrepared) {
            int prgrs = seekBar.getProgress();
            mPlayer.seekTo(mPlayer.getDuration() * prgrs / 100);
        }
    }

    /**
     * 隐藏控制界面
     */
    private void hiddenCtrlView() {
        mCtrLayout.setVisibility(View.GONE);
    }

    /**
     * 显示视图界面
     */
    private void showDispView() {
        mAdView.setVisibility(View.VISIBLE);
    }

    private void showMobNetwkTip() {
        FSLogcat.d(TAG, "showMobDataTip() ");
        mReplayLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.GONE);
        mMobDataTipLayout.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    private void showFailedTip() {
        FSLogcat.d(TAG, "showFailedTip() ");
        mReplayLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
        mMobDataTipLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    private void showBuffering() {
        mBuffLayout.setVisibility(View.VISIBLE);
    }

    private void hiddenBuffering() {
        mBuffLayout.setVisibility(View.GONE);
    }

    /**
     * Runs only for a prepared player with a positive duration, which also avoids a division by
     * zero. Example: position 30000 ms of 120000 ms gives progress 30000 * 100 / 120000 = 25, and
     * both times are formatted by FSTime.
     */
    private void updatePlayInfo() {
        if (mIsPrepared) {
            int durationInt = mPlayer.getDuration();
            if (durationInt > 0) {
                int currPosition = mPlayer.getCurrentPosition();
                int progrs = currPosition * 100 / durationInt;
                String durationStr = FSTime.getFormatTimeStr(durationInt);
                String currPositionStr = FSTime.getFormatTimeStr(currPosition);
                mPlayedProgrs.setProgress(progrs);
                mPlayedTimeView.setText(currPositionStr);
                mDurationView.setText(durationStr);
            }
        }
    }

    /**
     * Skipped when the activity is finishing; otherwise it clears every overlay so only the video
     * is visible.
     */
    public void updtUiForPlay() {
        if (!isFinishing()) {
            mLoadingLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.GONE);
            mBuffLayout.setVisibility(View.GONE);
            mCtrLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 广播接收对象
     */
    class ReceiveSubjVideoPath extends BroadcastReceiver {

        /**
         * Screen off pauses only a playing player and remembers that in mPausedByLockScrn;
         * ACTION_USER_PRESENT (the user unlocked) runs resumeEvent, which restarts it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPausedByLockScrn = true;
                            mPlayer.pause();
                        }
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        FSLogcat.d(TAG, "onReceive() ACTION_USER_PRESENT");
                        resumeEvent();
                    }
                }
            }
        }
    }

    /**
     * When a network is available, it is not Wi-Fi and the user has not consented, the player is
     * left unstarted, marked as paused by mobile data, and mInterruptWhenInit is cleared so the
     * consent button resumes rather than replays. Otherwise, including when no network is
     * reported, playback starts unless the user paused manually.
     */
    @Override
    public void onPrepared() {
        if (!isFinishing()) {
            mIsPrepared = true;
            if (FSDevice.Network.isAvailable(this)
                    && FSDevice.Network.getType(this) != FSDevice.Network.Type.WIFI
                    && !mCanUseMobNetwk) {
                FSLogcat.d(TAG, "notify() pause play network by mobile data flow");
                mPauseByMobNetwk = true;
                mInterruptWhenInit = false;
                if (mUpdateHandler != null)
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_MOB_NETWK);
            } else {
                if (!mIsManualPause) {
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_UPDT_PLAY_INFO);
                    mPlayer.start();
                    mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_START_PLAY, 1000);
                }
            }

        }
    }

    /**
     * Shows the failure tip and swaps in a fresh player, so the next retry calls play() on a new
     * instance; returning true reports the error as handled.
     */
    @Override
    public boolean onError(int what, int extra) {
        mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
        try {
            mPlayer.release();
            mPlayer = FSPlayerFactory.create(this);
        } catch (Exception e) {

            FSLogcat.d(TAG, "", e);

        }
        return true;
    }

    /**
     * Only buffering start and end are acted on, by showing or hiding the buffering layout; every
     * info code returns true.
     */
    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // 缓冲开始
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_BUFFER);

                break;
            // 缓冲结束
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mUpdateHandler.sendEmptyMessage(Msg.MSG_HIDDEN_BUFFER);
                break;
        }
        return true;
    }

    /**
     * Playback completion closes the activity.
     */
    @Override
    public void onCompletion() {
        finish();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * Sizes of 1 pixel or less are ignored. The surface is centred with equal margins: a 1920x1080
     * screen and a 1440x1080 display size give horzGap (1920 - 1440) / 2 = 240 and vertGap 0. A
     * failed size calculation leaves the layout unchanged.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {

        if (width > 1 && height > 1) {
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            rsltSize = null;
            try {
                rsltSize = PlayerUtil.calcDisplaySize(dm.widthPixels, dm.heightPixels, width,
                        height);
            } catch (Exception e) {
                FSLogcat.d(TAG, "onVideoSizeChanged() ", e);
            }

            if (rsltSize != null) {
                mHandler = new Handler(getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        mAdDispParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        int horzGap = (dm.widthPixels - rsltSize.mWidth) / 2;
                        int vertGap = (dm.heightPixels - rsltSize.mHeight) / 2;
                        mAdDispParam.setMargins(horzGap, vertGap, horzGap, vertGap);
                        mAdView.setLayoutParams(mAdDispParam);

                    }
                };

                mHandler.sendEmptyMessage(MSG_ON_VIDEO_SIZE_CHANGED);
            }
        }
    }

    @Override
    public void onSeekComplete() {

    }

    /**
     * 音量控制
     */
    private void adjustVolume(boolean isAsc) {
        // Steps by a tenth of the maximum, using integer division, and clamps to 0..max. Example:
        // max 15 gives step 1, so 15 going up stays 15. A max below 10 gives step 0, so the keys
        // change nothing. The flags show the system volume panel and play the feedback tone.
        int curVolume = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (maxVolume > 0) {
            int targetVolume;
            if (isAsc) {
                targetVolume = curVolume + maxVolume / 10;
            } else {
                targetVolume = curVolume - maxVolume / 10;
            }

            if (targetVolume > maxVolume)
                targetVolume = maxVolume;
            if (targetVolume < 0)
                targetVolume = 0;
            mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

        }

    }

    /**
     * Ignores null actions, lost connectivity and a missing path. On Wi-Fi it resumes only a
     * prepared player paused for mobile data. On another network without consent it pauses and
     * shows the tip, clearing mInterruptWhenInit when already prepared so consent resumes instead
     * of calling play().
     */
    private FSNetObserver mNetwkObserver = new FSNetObserver() {

        @Override
        public void notify(NetAction action) {
            if (action == null) {
                FSLogcat.d(TAG, "notify() param action is null" );
                return;
            }
            if (!action.isAvailable()) {
                FSLogcat.d(TAG, "notify() network is not available");
                return;
            }
            if (TextUtils.isEmpty(mPath)) {
                return;
            }
            if (action.isWifi()) {
                FSLogcat.d(TAG, "notify() network is wifi");
                if (mPlayer != null && mIsPrepared && mPauseByMobNetwk) {
                    mPauseByMobNetwk = false;
                    mPlayer.start();
                }
            } else {
                if (!mCanUseMobNetwk) {
                    mPauseByMobNetwk = true;
                    if (mIsPrepared)
                        mInterruptWhenInit = false;
                    if (mPlayer != null) {
                        mPlayer.pause();
                    }
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_MOB_NETWK);
                }
            }

        }
    };

    private void mUseMobNetwk(View v) {
        // The button is disabled before anything else, and only the successful branches below
        // enable it again.
        v.setEnabled(false);
        // Consent is recorded only when an available non-Wi-Fi network is present; tapping on
        // Wi-Fi or with no network clears it.
        if (FSDevice.Network.getType(FullScrnAdPlay.this) != FSDevice.Network.Type.WIFI
                && FSDevice.Network.isAvailable(FullScrnAdPlay.this)) {
            mCanUseMobNetwk = true;
        } else {
            mCanUseMobNetwk = false;
        }

        // If no prepared playback has been interrupted for mobile data, the consent button starts a
        // fresh play(); otherwise the prepared player only needs resuming. The button stays
        // disabled when playback fails or the player is not yet prepared.
        if (mInterruptWhenInit) {
            boolean isSuc = play();
            if (!isSuc) {
                mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
            } else {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mTipLayout.setVisibility(View.GONE);
                v.setEnabled(true);
            }

        } else {
            if (mPlayer == null) {
                v.setEnabled(true);
            } else {
                if (mIsPrepared) {
                    mPlayer.start();
                    mTipLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.GONE);
                    v.setEnabled(true);
                }
            }
        }
    }

    /**
     * Creates the player on demand when onCreate's factory call failed, then plays mPath on the
     * current holder from position 0. Any exception is logged and returns false, which callers
     * turn into the failure tip.
     */
    private boolean play() {
        boolean isSucc = true;
        try {
            if (mPlayer == null)
                mPlayer = FSPlayerFactory.create(this);
            mPlayer.play(mPath, mHolder, 0);
        } catch (Exception e) {
            isSucc = false;
            FSLogcat.d(TAG, "", e);
        }

        return isSucc;
    }

    /**
     * Stores the new holder for later play() calls; when onPause auto-paused playback, the display
     * is reattached and playback restarts once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mIsAutoPause && mPlayer != null) {
            mIsAutoPause = false;
            mPlayer.setDisplay(holder);
            mPlayer.start();
        }
    }

    /**
     * Mirrors surfaceCreated; whichever callback sees mIsAutoPause first clears it, so playback is
     * restarted only once.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHolder = holder;
        if (mIsAutoPause && mPlayer != null) {
            mIsAutoPause = false;
            mPlayer.setDisplay(holder);
            mPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Gives the player the holder last stored by findView or the surface callbacks.
     */
    @Override
    public SurfaceHolder getDisplay_2() {
        return mHolder;
    }

    @Override
    public void seekData(int msec) {

    }
}
