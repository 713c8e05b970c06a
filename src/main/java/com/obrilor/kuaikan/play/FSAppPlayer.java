/*
 * Drives one video player on a SurfaceView and keeps the overlays (loading, buffering, error,
 * replay, mobile-data notice) and the full-screen and small control views in step with it. A new
 * video starts with prepareToPlay, which stores the URL and start position and posts a message
 * that briefly hides the SurfaceView; the surface being recreated reaches surfaceCreated, which
 * calls play(), and the player's onPrepared callback then decides whether to start. Once started,
 * a PlayerTimer on its own thread polls position and duration once a second to refresh progress,
 * detect stalls and announce the next video, and it stops when the last video completes. Player
 * state flags are guarded by the mHolder lock, view changes are posted to MainThdHandler on the
 * main looper, and user actions and reports are forwarded to the IController and PlayReportKeeper.
 */
package com.obrilor.kuaikan.play;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;

import java.util.List;

/**
 * Acts as surface callback, player callback, callback for both control views, and listener for the
 * notice buttons and loading layout, so one object holds all playback state.
 */
public class FSAppPlayer implements SurfaceHolder.Callback, FSPlayerCallback,
        IFullScreenCallback, View.OnClickListener, View.OnTouchListener {
    // 公共
    private final String TAG = "FSAppPlayer";
    /**
     * Source of playlist, network and screen state; the timer thread, player callbacks and UI code
     * all query it.
     */
    private IController mController;
    private PlayReportKeeper mReporter;//上报
    /**
     * True from prepareToPlay until play() hands the new URL to the player; while it is set,
     * surfaceDestroyed leaves mTracePoint alone so the requested start position is not overwritten
     * by the old video's position.
     */
    private boolean mIsInterrupt = false;
    /**
     * Position in milliseconds to start or resume from; play() passes it to the player,
     * surfaceDestroyed and onError update it, onCompletion sets it to the duration, and it is sent
     * with the error and start reports.
     */
    private int mTracePoint = 0;//基点

    // 电影播放
    private SurfaceView mVideoView;
    private SurfaceHolder mHolder;
    private IFSPlayer mPlayer;
    private String mPlayUrl = null;
    /**
     * Set by playOrPause when the user pauses; onPrepared and reStart will not start playback
     * while it is true, and clearUrl and surfaceDestroyed clear it.
     */
    private boolean mIsManualPaused = false;


    //轮询显示播放进度
    private PlayerTimer mTimer;
    /**
     * Volatile because player callbacks write it while the timer thread reads it; startAction and
     * reStart clear it again.
     */
    private volatile boolean mIsCompleted = false;//播放完毕，轮询不再继续
    private boolean mIsPrepared = false;
    /**
     * Set by showNotifyError and cleared only by clearUrl; while it is true play() does nothing
     * and onPrepared will not start playback.
     */
    private boolean mIsError = false;
    /**
     * onPrepared starts playback only while this is true.
     */
    private boolean mIsSfViewCreated = false;
    /**
     * Set through lockScreen; setScreenMode clears it when leaving full screen.
     */
    private boolean mIsLocked = false; //锁屏状态

    //控制层
    private FullCtrlView mFullCtrl;
    private SmallCtrlView mSmallCtrl;
    /**
     * Keeps the next-video tip to at most one post per video; clearUrl resets it.
     */
    private boolean mHasNotifyNext = false;
    /**
     * Built in callPrepare on prepare as "/" plus the formatted duration, or empty when the
     * duration is unknown; getPlayTime appends it to the current time.
     */
    private String mDurationStr = null;
    private List<FSResolution> mDefinitions;

    //播放的一些提示信息view
    private LinearLayout mBuffEffect;//音视频缓冲动画
    private TextView mBuffRateView;//缓冲率文本显示
    private LinearLayout mNotifyEffect;//通知背景
    private LinearLayout mNotifyErrorLayout;//通知错误
    private TextView mErrTextView;//错误信息
    private LinearLayout mErrRetryBtn;//重试播放
    private LinearLayout mNotifyReplayLayout;//通知重播
    private LinearLayout mCompReplayBtn;//重新播放按钮
    private LinearLayout mNotifyMobDataLayout;//通知手机信号
    private ImageButton mMobileDataBtn;//去使用手机信号提示
    private LinearLayout mLoadingEffect;//loading动画
    private TextView mLoadingRate;//loading速率
    private TextView mLoadingHisText;//loading历史记录点
    /**
     * Last size reported by the player and last root size from setRootViewSize; setViewSize fits
     * the video into the root from these four values.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Polling handler on the "timer" HandlerThread: each message samples the player, then queues
     * the next sample 1000 ms later until mIsCompleted is set. mPos holds the position seen on the
     * previous tick, so a tick with no progress counts as a stall.
     */
    class PlayerTimer extends Handler {
        private int mPos = 0;

        public PlayerTimer(Looper looper) {
            super(looper);
        }

        public void setPosition(int pos) {
            mPos = pos;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && null != mTimer) {
                if (null == mPlayer) {
                    FSLogcat.d(TAG, "handleMessage() null obj");
                    super.handleMessage(msg);
                } else {
                    try {
                        // Drops any other pending tick first, so ticks queued by startAction or
                        // reStart while a loop is already running do not start a second loop; the
                        // finally block then queues at most one follow-up.
                        mTimer.removeCallbacksAndMessages(null);
                        int currPos = mPlayer.getCurrentPosition();
                        // Next-video tip: with duration 600000 and currPos 590500 the remaining
                        // 9500 ms is within 10000, so if the controller has a next item
                        // MSG_NOTIFY_NEXT is posted and mHasNotifyNext blocks repeats; a duration
                        // of 0 or less never triggers it.
                        int duration = mPlayer.getDuration();
                        //剩下10秒
                        if ((!mHasNotifyNext && duration > 0)
                                && (duration - currPos <= 10 * 1000)
                                && mController.hasNext()) {
                            FSLogcat.d(TAG, "-----------");
                            mHasNotifyNext = true;
                            mUiHandler.sendEmptyMessage(mUiHandler.MSG_NOTIFY_NEXT);
                        }

                        // An unchanged position since the last tick is treated as buffering: the
                        // overlay is shown and a stall report begins at that position, while mPos
                        // stays as it is so the comparison repeats on the next tick.
                        if (currPos == mPos) {
                            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_BUFFERING);
                            //buffing上报
                            mReporter.startStuck(currPos);
                        } else {
                            // Progress resumed: remember the new position, hide the buffering
                            // overlay if visible, close any stall report, and refresh progress
                            // text and seek bars through callPrepare.
                            mPos = currPos;
                            //消除loading
                            if (mBuffEffect.getVisibility() == View.VISIBLE) {
                                mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
                            }
                            mReporter.endStuck(0, getPlayerTypeStr());

                            callPrepare(false, duration, currPos);
                        }
                    } catch (Exception e) {
                        FSLogcat.d(TAG, "handleMessage() ", e);
                    } finally {
                        super.handleMessage(msg);
                        // Rescheduled even after an exception, so one failed player query does not
                        // stop the poll; only the end of the last video stops it.
                        if (!mIsCompleted) {
                            mTimer.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                }
            } else {
                FSLogcat.d(TAG, "handleMessage() null obj");
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper. Every view change in this class goes through here.
     */
    class MainThdHandler extends Handler {
        private final int MSG_SHOW_FOR_PLAY = 1; // 说明surfaceValue可以显示播放了
        public final int MSG_UPDT_FOR_PLAY = 2; // 说明surfaceValue不可以显示播放了
        public final int MSG_SHOW_ERROR = 3; // 提示播放出错
        //NO MSG_UPDT_BUFFERING
        private final int MSG_SHOW_BUFFERING = 5; // 提示正在缓冲
        private final int MSG_DISMISS_BUFFERING = 6; // 取消提示缓冲
        private final int MSG_SHOW_COMPLETE = 7; // 提示播放结束
        private final int MSG_NOTIFY_MOBILE_DATA = 9; // 提示手机流量
        private final int MSG_SHOW_LOADING = 11; // 提示正在加载视频
        private final int MSG_DISMISS_LOADING = 12; // 取消提示正在加载视频
        private final int MSG_RESET_LAYOUT = 13; // 隐藏所有提示信息
        private final int MSG_SET_SIZE = 14; // 设置视频显示尺寸
        private final int MSG_NOTIFY_NEXT = 15; // 通知下一个视频
        private final int MSG_CLOSE_VOL_PANEL = 17; // 关闭音量控制面板

        public MainThdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // After destroy sets mUiHandler to null, messages still queued go to the base class
            // without touching any view.
            if (msg != null && null != mUiHandler) {
                switch (msg.what) {
                    case MSG_SHOW_FOR_PLAY:
                        mVideoView.setVisibility(View.VISIBLE);
                        break;
                    // Hiding the SurfaceView destroys its surface and showing it 50 ms later
                    // creates a new one, so surfaceDestroyed runs and then surfaceCreated calls
                    // play() with the URL stored by prepareToPlay.
                    case MSG_UPDT_FOR_PLAY:
                        showLoading(true);
                        mVideoView.setVisibility(View.INVISIBLE);
                        sendEmptyMessageDelayed(MSG_SHOW_FOR_PLAY, 50);
                        break;
                    case MSG_SHOW_ERROR:
                        showErrNotice();
                        break;

                    case MSG_SHOW_BUFFERING: // 正在缓冲
                        mBuffEffect.setVisibility(View.VISIBLE);
                        // The rate text is shown only for online playback.
                        if (mController.isOnlinePlaying()) {
                            mBuffRateView.setVisibility(View.VISIBLE);
                            mBuffRateView.setText(FSDataFormat
                                    .getFormatRate(mController
                                            .getBufferingRate()));
                        } else {
                            mBuffRateView.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_DISMISS_BUFFERING: // 结束缓冲
                        mBuffEffect.setVisibility(View.GONE);
                        break;
                    case MSG_SHOW_COMPLETE:
                        showReplayNotice();
                        break;
                    case MSG_NOTIFY_MOBILE_DATA:
                        showMobileDataNotice();
                        break;
                    // showLoading(true) posts this message again one second later, so while
                    // loading the rate text refreshes every second until dismissLoading removes
                    // the pending message.
                    case MSG_SHOW_LOADING: // 正在加载
                        showLoading(true);
                        break;
                    case MSG_DISMISS_LOADING: // 取消加载
                        dismissLoading();
                        break;
                    // Posted by clearUrl; hides surface, notices and buffering, restores both
                    // control views, and shows the loading view without starting its rate refresh.
                    case MSG_RESET_LAYOUT: // 重置布局
                        mVideoView.setVisibility(View.INVISIBLE); // 防止出现播放界面残留
                        mNotifyEffect.setVisibility(View.GONE);
                        mBuffEffect.setVisibility(View.GONE);
                        mFullCtrl.resetDataLayoutVisible();
                        mSmallCtrl.resetDataLayoutVisible();
                        showLoading(false);
                        break;
                    case MSG_SET_SIZE:
                        setViewSize();
                        break;
                    // The tip goes to whichever control view matches the current screen mode.
                    case MSG_NOTIFY_NEXT:
                        if (mController.isFullScreen()) {
                            mFullCtrl.showNextTip(mController.getNextTitleStr());
                        } else {
                            mSmallCtrl.showNextTip(mController.getNextTitleStr());
                        }
                        break;
                    case MSG_CLOSE_VOL_PANEL:
                        mFullCtrl.closeAdjustWindow();
                    default:
                        break;
                }
                super.handleMessage(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    //以下维护加入到ui线程消息队列
    private MainThdHandler mUiHandler;

    /**
     * initView runs while mUiHandler and mTimer are still null; the timer gets its own started
     * HandlerThread so polling the player is kept off the main thread.
     */
    public FSAppPlayer(IController ctrl, View view, PlayReportKeeper reporter) {
        this.mController = ctrl;
        this.mReporter = reporter;
        initView(view);
        mUiHandler = new MainThdHandler(Looper.getMainLooper());
        HandlerThread ht = new HandlerThread("timer");
        ht.start();
        mTimer = new PlayerTimer(ht.getLooper());
    }

    /**
     * Finds all overlay views in the given root, registers this object as surface callback and as
     * click listener of the retry, replay and mobile-data buttons, and builds both control views
     * before setScreenMode picks which one is shown.
     */
    void initView(View view) {
        //初始化控件
        mVideoView = (SurfaceView) view.findViewById(R.id.player_video_view);
        mHolder = mVideoView.getHolder();
        // Push-buffer type, which media playback into a SurfaceView needed on older platform
        // versions; newer versions set it automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);

        //初始化播放控制器
        mFullCtrl = new FullCtrlView(view, this, mReporter);
        mSmallCtrl = new SmallCtrlView(view, this, mReporter);
        setScreenMode(mController.isFullScreen());

        //loading和buffering
        mBuffEffect = (LinearLayout) view
                .findViewById(R.id.player_buffering_layout);
        mBuffRateView = (TextView) view
                .findViewById(R.id.player_buffering_rate_text);

        //播放关于的界面动画
        mNotifyEffect = (LinearLayout) view
                .findViewById(R.id.player_over_or_error_layout);//重播和错误重播

        mNotifyErrorLayout = (LinearLayout) view.findViewById(R.id.player_err_tip_layout);//错误
        mErrTextView = (TextView) view
                .findViewById(R.id.player_failed_error_text);//错误信心
        mErrRetryBtn = (LinearLayout) view.findViewById(R.id.player_err_retry_layout);//重试
        mErrRetryBtn.setOnClickListener(this);

        mNotifyReplayLayout = (LinearLayout) view
                .findViewById(R.id.player_replay_layout);//重播
        mCompReplayBtn = (LinearLayout) view
                .findViewById(R.id.player_replay_btn_layout);//重播
        mCompReplayBtn.setOnClickListener(this);

        mNotifyMobDataLayout = (LinearLayout) view.findViewById(R.id.player_mobile_data_tip_layout);//手机信号提醒
        mMobileDataBtn = (ImageButton) view.findViewById(R.id.player_use_mobile_data_btn);//使用信号按钮
        mMobileDataBtn.setOnClickListener(this);


        mLoadingEffect = (LinearLayout) view
                .findViewById(R.id.player_loading_layout);
        mLoadingEffect.setOnTouchListener(this);

        mLoadingRate = (TextView) view.findViewById(R.id.player_loading_rate_text);//播放下载速率
        mLoadingHisText = (TextView) view.findViewById(R.id.player_loading_history);//历史记录有需要播放的比率
    }

    /**
     * Player type code sent with reports: "1" for a soft player, "0" for any other player or when
     * none exists yet.
     */
    public String getPlayerTypeStr() {
        return null == mPlayer ? "0" : (mPlayer.isSoftPlayer() ? "1" : "0");
    }

    /**
     * Shows the control view for the given mode and hides the other; leaving full screen also
     * drops the lock state.
     */
    public void setScreenMode(boolean isFullScreen) {
        if (isFullScreen) {
            mFullCtrl.showFullCtrl();
            mSmallCtrl.dismissSmllCtrl();
        } else {
            mIsLocked = false;
            mFullCtrl.dismissFullCtrl();
            mSmallCtrl.showSmllCtrl();
        }
    }

    public void closeVolPanel() {
        if (null != mUiHandler) {
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_CLOSE_VOL_PANEL);
        }
    }

    public boolean isLockedScreen() {
        return mIsLocked;
    }

    public void setDataLayoutVisible(IPlayCallback.ParentType type) {
        mFullCtrl.dismissDataLayoutVisible(type);
    }

    public RelativeLayout getPauseAdLayout() {
        return mFullCtrl.getPauseAdLayout();
    }

    public void setDataLayout(IPlayCallback.ParentType type, boolean isVisible) {
        mFullCtrl.setDataLayout(type, isVisible);
    }

    /**
     * Pauses and releases the player, tears down both control views and drops queued UI messages;
     * with mUiHandler null, later player callbacks, prepareToPlay and showNotifyError return
     * without doing any work.
     */
    public void destroy() {
        if (null != mPlayer) {
            pauseAction();
            mPlayer.release();
            mPlayer = null;
        }
        mFullCtrl.destroy();
        mSmallCtrl.destroy();
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
    }

    public void pause() {
        pauseAction();
    }

    /**
     * Resets per-video state under the mHolder lock, including the error flag, so a following
     * prepareToPlay and play() can run, then posts the layout reset.
     */
    public void clearUrl() {
        synchronized (mHolder) {
            mPlayUrl = null;
            mIsPrepared = false;
            mIsManualPaused = false;
            mTracePoint = 0;
            mHasNotifyNext = false;
            mIsError = false;
        }
        mUiHandler.sendEmptyMessage(mUiHandler.MSG_RESET_LAYOUT);
    }

    /**
     * 继续播放
     */
    public void reStart() {
        // Resumes only a prepared video the user did not pause, and for online playback only when
        // mobile data is allowed or the network is not mobile; otherwise nothing happens. It also
        // restarts the one-second poll.
        if (!mIsPrepared) {
            // 视频播放前的状态
            FSLogcat.d(TAG, "reStart() it is not prepared state, don't start");
        } else if (!mIsManualPaused
                && (!mController.isOnlinePlaying()
                || mController.isAvailMobileData()
                || FSDevice.Network.Type.MOBILE != FSDevice.Network.getType(mController
                .getActivity()))) {
            FSLogcat.d(TAG, "reStart() it plays Immediately");
            mPlayer.start();
            mIsCompleted = false;
            mTimer.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * The control view is told that switching is possible only when there are at least two
     * definitions.
     */
    public void setDefinition(FSResolution definition,
                              List<FSResolution> definitions) {
        mDefinitions = definitions;
        mFullCtrl
                .setCurrDefinition(definition, null != mDefinitions
                        && mDefinitions.size() > 1);
    }

    /**
     * Marks the error state, stops polling and posts the error notice; a prepared player is paused
     * and its position used for the error report, otherwise the report gets 0. A failure while
     * reporting is only logged.
     */
    public void showNotifyError() {
        if (null != mUiHandler) {
            mIsError = true;
            mTimer.removeCallbacksAndMessages(null);
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_ERROR);
            int errorPos = 0;
            if (mIsPrepared) {
                mPlayer.pause();
                errorPos = mPlayer.getCurrentPosition();
            }

            try {
                mReporter.errorSendReport(errorPos, mTracePoint, getPlayerTypeStr());
            } catch (Exception e) {
                FSLogcat.d(TAG, "", e);
            }
        }
    }

    /**
     * Pauses any player and shows the mobile-data notice; the user's answer comes back through
     * onClick.
     */
    public void notifyMobileData() {
        if (null != mPlayer) {
            mPlayer.pause();
        }
        mUiHandler.sendEmptyMessage(mUiHandler.MSG_NOTIFY_MOBILE_DATA);
    }

    public boolean isPrepared() {
        synchronized (mHolder) {
            return mIsPrepared;
        }
    }

    public int getCurrentPosition() {
        return null == mPlayer ? 0 : mPlayer.getCurrentPosition();
    }

    public int getLastTracePos() {
        return mTracePoint;
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Only records the URL and start position; play() runs once the surface is recreated through
     * MSG_UPDT_FOR_PLAY. Removing a pending MSG_SHOW_FOR_PLAY first keeps an earlier request from
     * showing the surface before this request's hide step.
     */
    public synchronized void prepareToPlay(String playUrl, int position) {
        if (null != mUiHandler) {
            FSLogcat.d(TAG, "prepareToPlay() position=" + position
                    + ",playUrl=" + playUrl);
            synchronized (mHolder) {
                mPlayUrl = playUrl;
                mTracePoint = position;
                // Keeps surfaceDestroyed from overwriting mTracePoint until play() runs.
                mIsInterrupt = true;
                mIsPrepared = false;
                mUiHandler.removeMessages(mUiHandler.MSG_SHOW_FOR_PLAY);
                mUiHandler.sendEmptyMessage(mUiHandler.MSG_UPDT_FOR_PLAY);
            }
        }
    }

    /**
     * Creates the player on first use and hands it the URL, holder and start position; the outcome
     * arrives later through onPrepared or onError. An error state or empty URL makes it do
     * nothing, and an exception from the player becomes the error notice.
     */
    private void play() {
        FSLogcat.d(TAG, "play()");
        if (!mIsError) {
            synchronized (mHolder) {
                if (TextUtils.isEmpty(mPlayUrl)) {
                    FSLogcat.d(TAG, "play() mPlayPath is null, do nothing");
                } else {
                    if (null == mPlayer) {
                        mPlayer = FSPlayerFactory.create(this);
                    }

                    try {
                        // Cleared before the call so a later surface teardown records the real
                        // playback position again.
                        mIsInterrupt = false;
                        FSLogcat.d(TAG,
                                "play() ready to invoke play method of player");
                        mPlayer.play(mPlayUrl, mHolder, mTracePoint);
                        FSLogcat.d(TAG,
                                "play() has invoked play method of player");
                    } catch (Exception e) {
                        FSLogcat.d(TAG, "run() of PlaySubjVideo,", e);
                        showNotifyError();
                    }
                }
            }
        }
    }

    /**
     * Starts playing unless online playback would use mobile data the user has not accepted; in
     * that case nothing is started here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mHolder) {
            mIsSfViewCreated = true;
            mReporter.onResume();
            // 播放前的状态
            if (!(mController.isOnlinePlaying()
                    && !mController.isAvailMobileData() && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mController
                    .getActivity()))) {
                play();
            }
        }
    }

    /**
     * Passes the new surface size to the player once one exists.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (null != mPlayer) {
            mPlayer.changeVideoSize(width, height);
        }
    }

    /**
     * Saves the position unless a new URL is pending, saves history for a prepared video and
     * pauses a playing one; clearing mIsManualPaused and mIsPrepared means the pause is not
     * treated as the user's, and surfaceCreated will play again from mTracePoint.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mHolder) {
            mIsSfViewCreated = false;
            if (null != mPlayer) {
                mReporter.onPause();
                if (!mIsInterrupt) {
                    mTracePoint = mPlayer.getCurrentPosition();
                }

                if (mIsPrepared) {
                    mController.savePlayHistory();
                }

                if (mPlayer.isPlaying()) {
                    mIsManualPaused = false;
                    pauseAction();
                    synchronized (mHolder) {
                        mIsPrepared = false;
                    }
                }
            }
        }
    }

    /**
     * A local video still preparing shows neither rate nor history text; otherwise the buffering
     * rate is shown, and the history note only when resuming from a position above 0. With
     * isShowRate true one MSG_SHOW_LOADING is kept queued one second ahead, which forms the
     * refresh loop.
     */
    private void showLoading(boolean isShowRate) {

        mLoadingEffect.setVisibility(View.VISIBLE);
        if (isShowRate) {
            if (!mController.isOnlinePlaying() && !mIsPrepared) { // 本地视频准备中
                mLoadingRate.setVisibility(View.GONE);
                mLoadingHisText.setVisibility(View.GONE);
            } else {
                // 显示loading
                mLoadingRate.setVisibility(View.VISIBLE);
                mLoadingRate
                        .setText(FSDataFormat.getFormatRate(mController
                                .getBufferingRate()));
                if (mTracePoint > 0)
                    mLoadingHisText.setVisibility(View.VISIBLE);
                else
                    mLoadingHisText.setVisibility(View.GONE);
            }

            if (!mUiHandler.hasMessages(mUiHandler.MSG_SHOW_LOADING)) {
                mUiHandler.sendEmptyMessageDelayed(mUiHandler.MSG_SHOW_LOADING,
                        1000);
            }

        }
    }

    /**
     * Hides loading, lets the full-screen controls check their guide, and ends the refresh loop by
     * removing the pending MSG_SHOW_LOADING.
     */
    private void dismissLoading() {
        mLoadingEffect.setVisibility(View.GONE);
        if (mController.isFullScreen()) {
            mFullCtrl.checkGuider();
        }
        mUiHandler.removeMessages(mUiHandler.MSG_SHOW_LOADING);
    }

    @Override
    public synchronized void onBufferingUpdate(int percent) {

    }

    /**
     * Records the end of the video as the trace point and saves history, then under the
     * controller's lock either plays the next item or, at the end of the list, stops polling,
     * hides buffering, shows the replay notice and reports completion.
     */
    @Override
    public synchronized void onCompletion() {
        if (null != mUiHandler) {
            // 视频播放完毕
            try {
                mTracePoint = mPlayer.getDuration();
                mController.savePlayHistory();
            } catch (Exception e) {
                FSLogcat.d(TAG, "onCompletion()", e);
            }
            synchronized (mController) {
                if (!mController.hasNext()) {
                    FSLogcat.d(TAG,
                            "onCompletion() there's no any video for playing");
                    // Set before the timer is cleared so a tick already running does not queue
                    // another one in its finally block.
                    mIsCompleted = true;
                    mTimer.removeCallbacksAndMessages(null);
                    if (null != mUiHandler) {
                        mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
                        mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_COMPLETE);
                    }
                    //展示播放完成提交
                    mController.complete();
                } else {
                    FSLogcat.d(TAG, "onCompletion() it will play next video");
                    mController.playNext(true);
                }
            }
        }
    }

    /**
     * Posts a layout update only when the video size actually changed.
     */
    @Override
    public synchronized void onVideoSizeChanged(int width, int height) {
        if (null != mUiHandler
                && (mVideoHeight != height || mVideoWidth != width)) {
            mVideoWidth = width;
            mVideoHeight = height;
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SET_SIZE);
        }
    }

    /**
     * Clears the URL so play() does nothing until a new one is set, keeps the failing position for
     * the report, and returns true to mark the error handled; after destroy it returns false.
     */
    @Override
    public synchronized boolean onError(int what, int extra) {
        FSLogcat.d(TAG, "onError() what=" + what + ", extra=" + extra);
        if (null != mUiHandler) {
            synchronized (mHolder) {
                mPlayUrl = null;
                mIsPrepared = false;
                if (null != mPlayer) {
                    mTracePoint = mPlayer.getCurrentPosition();
                }
            }
            showNotifyError();
            return true;
        }
        return false;
    }

    /**
     * Ends the drag report for the seek that just finished.
     */
    @Override
    public synchronized void onSeekComplete() {
        if (null != mUiHandler) {
            mReporter.endDrag(0, getPlayerTypeStr());
        }
    }

    @Override
    public synchronized boolean onInfo(int what, int extra) {
        return false;
    }

    /**
     * Marks the video prepared, hides loading and fills in duration and progress, then starts
     * playback only if none of the blocking states holds: error, key lock, no surface, user pause,
     * or online playback on mobile data the user has not accepted. Only the first matching state
     * is logged.
     */
    @Override
    public synchronized void onPrepared() {
        FSLogcat.d(TAG, "onPrepared() ");
        if (null != mUiHandler) {
            synchronized (mHolder) {
                mIsPrepared = true;
            }
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_LOADING);
            int duration = mPlayer.getDuration();
            int currPos = mPlayer.getCurrentPosition();
            callPrepare(true, duration, currPos);

            if (mIsError) { // 有错误
                FSLogcat.d(TAG,
                        "onPrepared() do nothing because it's error state");
            } else if (mController.isKeyLockedState()) { // 锁屏
                FSLogcat.d(TAG,
                        "onPrepared() do nothing because it's locked screen state");
            } else if (!mIsSfViewCreated) { // surface未创建
                FSLogcat.d(TAG,
                        "onPrepared() it do nothing because it's not right state of sfv");
            } else if (mIsManualPaused) {
                FSLogcat.d(TAG,
                        "onPrepared() it do nothing because it's paused manually");
            } else if (mController.isOnlinePlaying()
                    && !mController.isAvailMobileData()
                    && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mController.getActivity())) {
                FSLogcat.d(TAG,
                        "onPrepared() it do nothing because it can use mobile data");
            } else {
                startAction();
            }
        }
    }

    @Override
    public SurfaceHolder getDisplay_2() {
        return mHolder;
    }

    @Override
    public void seekData(int msec) {
        mController.seek(msec);
    }

    @Override
    public void back2SmollMode() {
        mController.back2SmallMode();
    }

    @Override
    public void praise() {
        mController.praise();
    }

    @Override
    public void collect() {
        mController.collect();
    }

    @Override
    public void share() {
        mController.share();
    }

    /**
     * Converts a percentage to milliseconds: with duration 120000 and progress 25 the target is
     * 30000. The controller is told first, then the player seeks and the target is recorded for
     * the drag report.
     */
    @Override
    public void seek(int progress) {
        // 拖动视频
        if (null != mPlayer) {
            int position = mPlayer.getDuration() * progress / 100;
            seekData(position);
            mPlayer.seekTo(position);
            try {
                mReporter.setDragTarget(position);
            } catch (Exception e) {
                FSLogcat.d(TAG, "seek() ", e);
            }
        }
    }

    /**
     * Toggles from the player's current state: when playing it marks a manual pause, requests the
     * pause ad in full screen and pauses; otherwise it cancels the pause ad and starts. Both
     * control views get the button state for the new state.
     */
    @Override
    public void playOrPause() {
        if (null != mPlayer) {
            boolean isPlaying = mPlayer.isPlaying();
            mIsManualPaused = isPlaying;
            mFullCtrl.setPlayBtnState(!isPlaying);
            mSmallCtrl.setPlayBtnState(!isPlaying);
            // 如果从播放到暂停
            if (isPlaying) {
                if (mController.isFullScreen()) {
                    mController.requestPausedAd();
                }
            }
            if (isPlaying) {
                pauseAction();
            } else {
                mController.cancelPauseAd();
                startAction();
            }
        }
    }

    @Override
    public void playNext() {
        mController.playNext(false);
    }

    /**
     * Only an index inside mDefinitions is accepted; anything else, including a null list, shows
     * the error notice. A valid one pauses, resets state with clearUrl and asks the controller for
     * that definition's code, and any exception shows the error notice.
     */
    @Override
    public void switchDefinition(int index) {
        if ((null != mDefinitions) && (index < mDefinitions.size())) {
            pauseAction();
            try {
                clearUrl();
                mController.switchDefinition(mDefinitions.get(index).code);
            } catch (Exception e) {
                FSLogcat.d(TAG, "switchDefinition() ", e);
                showNotifyError();
            }
        } else {
            showNotifyError();
        }
    }

    /**
     * Keeps its own copy of the flag for isLockedScreen before forwarding it.
     */
    @Override
    public void lockScreen(boolean isLock) {
        mIsLocked = isLock;
        mController.lockScreen(isLock);
    }

    @Override
    public void clickLayout(ViewGroup parent, IPlayCallback.ParentType type) {
        mController.clickLayout(parent, type);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public Activity getActivity() {
        return mController.getActivity();
    }

    /**
     * Moves by gap milliseconds from the current position, so 60000 with a gap of 15000 gives
     * 75000 and a negative gap moves back. A drag report starts at the old position and its target
     * is set to the new one; report failures are only logged.
     */
    @Override
    public void slide(int gap) {
        if (null != mPlayer) {
            int currPos = mPlayer.getCurrentPosition();
            try {
                mReporter.startDrag(currPos);
            } catch (Exception e) {
                FSLogcat.d(TAG, "slide() ", e);
            }
            int slidePos = currPos + gap;
            mController.seek(slidePos);
            mPlayer.seekTo(slidePos);
            try {
                mReporter.setDragTarget(slidePos);
            } catch (Exception e) {
                FSLogcat.d(TAG, "slide() ", e);
            }
        }
    }

    @Override
    public void expand2FullMode() {
        mController.expand2FullMode();
    }

    @Override
    public void finish() {
        mController.finish();
    }

    /**
     * Joins the formatted current time with mDurationStr; returns an empty string if formatting
     * throws.
     */
    private String getPlayTime(int currPos) {
        String str = "";
        try {
            str = FSTime.getFormatTimeStr(currPos) + mDurationStr;
        } catch (Exception e) {
            FSLogcat.d(TAG, "getPlayTime() ", e);
        }
        return str;
    }

    @Override
    public VideoParam getVideoName() {
        return mController.getVideoName();
    }

    /**
     * Refreshes progress in both control views. Duration and position are read again from the
     * player, so the passed values count only if a read throws. Seeking is enabled only for a
     * positive duration, and 30000 of 120000 ms gives percent 25. Only a call with isPrepare true
     * rebuilds mDurationStr.
     */
    void callPrepare(boolean isPrepare, int duration, int currPos) {
        int percent = 0;
        boolean isSeekEnable = false;
        try {
            duration = mPlayer.getDuration();
            currPos = mPlayer.getCurrentPosition();
            if (duration <= 0) {
                isSeekEnable = false;
            } else {
                isSeekEnable = true;
                percent = (currPos * 100 / duration);
            }
            if (isPrepare) {
                if (duration > 0) {
                    mDurationStr = "/" + FSTime.getFormatTimeStr(duration);
                } else {
                    mDurationStr = "";
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "onPrepared() ", e);
        }
        String playedStr = getPlayTime(currPos);

        mSmallCtrl.onPrepare(isPrepare, percent, playedStr, isSeekEnable);
        mFullCtrl.onPrepare(isPrepare, percent, playedStr, isSeekEnable);
    }

    /**
     * Hides buffering and stops polling before pausing, so no tick reads the frozen position of a
     * paused video as a stall.
     */
    private void pauseAction() {
        if (null != mPlayer) {
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
            mTimer.removeCallbacksAndMessages(null);
            mPlayer.pause();
        }
    }

    /**
     * Starts the player, clears the completed flag, begins the one-second poll, then reports the
     * start with mTracePoint.
     */
    private void startAction() {
        if (null != mPlayer) {
            mPlayer.start();
            mIsCompleted = false;
            mTimer.sendEmptyMessageDelayed(1, 1000);
            try {
                mReporter.setPrepareState(mTracePoint, getPlayerTypeStr());
            } catch (Exception e) {
                FSLogcat.d(TAG, "startAction() ", e);
            }
        }
    }

    @Override
    public List<FSResolution> getDefinitions() {
        return mDefinitions;
    }

    @Override
    public void changeCurrDefinition(FSResolution definition) {
    }

    /**
     * Shows the shared notice container with all three notices hidden; each caller then reveals
     * its own.
     */
    private void showNoticeLayout() {
        mNotifyEffect.setVisibility(View.VISIBLE);
        mNotifyErrorLayout.setVisibility(View.GONE);
        mNotifyReplayLayout.setVisibility(View.GONE);
        mNotifyMobDataLayout.setVisibility(View.GONE);
    }

    /**
     * The message depends on the controller's network state; without an activity only the layout
     * is shown.
     */
    private void showErrNotice() {
        showNoticeLayout();
        mNotifyErrorLayout.setVisibility(View.VISIBLE);
        Activity ctx = getActivity();
        if (null != ctx) {
            String str = "";
            if (mController.isNetworkSuccess()) {
                str = ctx.getString(R.string.error_play_failed);
            } else {
                str = ctx.getString(R.string.error_network_inavailable);
            }
            mErrTextView.setText(str);
        }
    }

    private void showMobileDataNotice() {
        showNoticeLayout();
        mNotifyMobDataLayout.setVisibility(View.VISIBLE);
    }

    void showReplayNotice() {
        showNoticeLayout();
        mNotifyReplayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each button hides the notice first. Retry resets state with clearUrl and calls
     * agree2useMobileData on the controller; replay restarts the current URL from 0 through
     * prepareToPlay; the mobile-data button calls agree2useMobileData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_err_retry_layout:
                mNotifyEffect.setVisibility(View.GONE);
                clearUrl();
                mController.agree2useMobileData();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "播放器->重试");
                break;
            case R.id.player_replay_btn_layout:
                mNotifyEffect.setVisibility(View.GONE);
                mTracePoint = 0;
                synchronized (mHolder) {
                    prepareToPlay(mPlayUrl, mTracePoint);
                }
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "播放器->重播");
                break;
            case R.id.player_use_mobile_data_btn:
                mNotifyEffect.setVisibility(View.GONE);
                mController.agree2useMobileData();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "播放器->使用手机流量");
                break;
        }
    }

    @Override
    public boolean hasNext() {
        return mController.hasNext();
    }

    @Override
    public boolean isOnline() {
        return mController.isOnline();
    }

    @Override
    public boolean isCollectable() {
        return mController.isCollectable();
    }

    /**
     * Posts a layout update only when the root size actually changed.
     */
    public synchronized void setRootViewSize(int width, int height) {
        if (mScreenHeight != height || mScreenWidth != width) {
            mScreenHeight = height;
            mScreenWidth = width;
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SET_SIZE);
        }
    }

    /**
     * Centers the video with equal margins on opposite sides: for a 1920x1080 root and a computed
     * size of 1440x1080, horzGap is 240 and vertGap is 0. If the size calculation throws, the root
     * size is used and all margins are 0.
     */
    private void setViewSize() {
        //这是结果中以video为基准的
        PlayerUtil.Size size = null;
        try {
            size = PlayerUtil.calcDisplaySize(mScreenWidth, mScreenHeight,
                    mVideoWidth, mVideoHeight);
        } catch (Exception e) {
            size = new PlayerUtil.Size(mScreenWidth, mScreenHeight);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        int horzGap = (mScreenWidth - size.mWidth) / 2;
        int vertGap = (mScreenHeight - size.mHeight) / 2;
        lp.setMargins(horzGap, vertGap, horzGap, vertGap);
        lp.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(lp);
    }

    @Override
    public boolean hasCollected() {
        return mController.hasCollected();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止穿透的
        return true;
    }

    @Override
    public boolean isAdFinished() {
        return mController.isAdFinished();
    }

    @Override
    public int getCurrentPos() {
        return null == mPlayer ? 0 : mPlayer.getCurrentPosition();
    }
}
