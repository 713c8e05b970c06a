/*
 * Runs the full-screen player's control overlay: it finds its widgets in a host view, sends each
 * user action to the IFullScreenCallback, and shows or hides the control bars. The bars hide
 * themselves 5 seconds after the last interaction. Timed and cross-thread UI work is posted to a
 * main-looper Handler, whose messages show or hide the bars, refresh progress, title and
 * definition, and close the next-episode tip. Taps on the root layout toggle the bars, and a
 * double tap plays or pauses. A horizontal swipe seeks, a vertical swipe sets the music-stream
 * volume, and a battery receiver keeps the battery icon current. After destroy() the handler is
 * null, so the instance must not be shown or toggled again.
 */
package com.obrilor.kuaikan.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.IPlayCallback.ParentType;
import com.obrilor.kuaikan.widget.VerticalSeekBar;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One instance is the listener for clicks, seek bar drags, root-layout touches, definition list
 * picks, popup dismissals and key events, so all of them share the fields below.
 */
public class FullCtrlView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, View.OnKeyListener {
    private final String TAG = "FullCtrlView";
    private FrameLayout mRootLayout;
    /**
     * A swipe across the full root-layout width maps to this many milliseconds. For example, a
     * swipe over half the width seeks 60000 ms.
     */
    private final int MAX_SLIDE_TIME = 120 * 1000;// 拖动最快时120秒
    /**
     * Panels that the callback fills through clickLayout. The pause-ad layout is also the vertical
     * anchor for the next-episode tip.
     */
    private RelativeLayout mEpisodeLayout, mRelationLayout, mDownloadLayout, mPauseAdLayout;

    private TextView mRelationBtn, mEpisodeBtn;
    private ImageView mDownloadBtn, mPlayBtn, mNextBtn, mPraiseBtn, mCollectBtn;
    private ImageView mShareBtn, mZoomBtn, mBackBtn, mLockBtn, mUnLockBtn;
    /**
     * Every player action and every piece of queried state (activity, duration, definitions,
     * online flag) goes through this callback.
     */
    private IFullScreenCallback mCallback;
    private SeekBar mSeekBar;
    /**
     * Receives the start position when the user begins dragging the seek bar.
     */
    private PlayReportKeeper mReporter;

    /**
     * Created on the main looper, so handleMessage runs on the UI thread whichever thread posts.
     * It is set to null in destroy(), which is why several paths check it before use.
     */
    private FullCtrlHandler mHandler;
    private LinearLayout mTopLayout, mAssistLayout, mAssistFuncsLayout;
    private TextView mTitleName, mPlayTimeView, mSDBtn;
    private LinearLayout mBottomCtrlLayout;
    private ImageView mBatteryImg;
    private TextView mTimeView;
    private ImageView mAdjustBtn;
    /**
     * Written together with mProgress and mSeekable in onPrepare and read in updatePlayInfo. Both
     * methods hold this object's monitor while doing so.
     */
    private String mTimeStr = "";
    /**
     * Last seek bar position pushed by onPrepare. showCtrl re-applies it, so updates dropped while
     * the bars are hidden are not lost.
     */
    private int mProgress;
    private boolean mSeekable = false;
    /**
     * True from showCtrl until dismissCtrl. onPrepare only posts progress refreshes while it is
     * set.
     */
    private boolean mIsShowCtrl = false;
    private PopupWindow mGuiderWindow;
    private FullControlBroadcastReceiver mReceiver;
    /**
     * Set only by a praise click. showCtrl uses it to keep the praised icon after the bars are
     * hidden and shown again.
     */
    private boolean mHasPraise = false;
    /**
     * Reloaded from the callback in showFullCtrl, then flipped locally on each collect click
     * before the callback is told.
     */
    private boolean mHasCollected = false;
    private PopupWindow mAdjustWindow;
    private PopupWindow mDefitionWindow;
    private ListView mDefinitionListView;
    /**
     * A null value hides the definition button, both in showCtrl and in the MSG_UPDT_DEFI handler.
     */
    private FSResolution mCurrDefinition;
    /**
     * While set, showCtrl shows only the unlock button instead of the full bars.
     */
    private boolean mIslockScreen;
    /**
     * Set when setCurrDefinition receives clickable=false. It greys out the definition button, and
     * clickSwitchDefinition then never opens the list.
     */
    private boolean mIsSingleDefinition;
    /**
     * Both vertical bars are re-inflated every time the adjustment popup opens, so they refer to
     * the popup that is currently or was last open.
     */
    private VerticalSeekBar mVolSeekbar;
    private VerticalSeekBar mBrightSeekbar;
    /**
     * False until seekBright first writes a window brightness. Before that, the popup reads the
     * system brightness setting instead of the window attribute.
     */
    private boolean mIsInitBright = false;
    private ImageView mSilentBtn;
    /**
     * Time of the first tap of a possible double tap. Starting at construction time means a tap
     * within 300 ms of construction counts as a second tap.
     */
    private long mRootClkTime = System.currentTimeMillis();
    private long mRootClkCounter;
    /**
     * Alternates on each silent-button click between "muted, remember the old volume" and "restore
     * it".
     */
    private boolean mHasClkSilent = false;
    /**
     * Music volume saved just before muting, and restored on the next silent click.
     */
    private int mCurrVolValue;
    /**
     * Both toasts are inflated on first use and then reused, so the tip is updated in place while
     * the finger moves.
     */
    private Toast mVolTip;
    private Toast mPrgrsTip;
    /**
     * Decided once per gesture, after the finger has moved far enough, and reset on each
     * ACTION_DOWN.
     */
    private SlideOrientation mSlideOrientation;
    private float mStartX;
    private float mStartY;
    /**
     * Music volume captured when a gesture is classed as vertical. changeVolume measures the whole
     * swipe relative to this value, not to the live volume.
     */
    private int mCurrVolume = 0;

    /**
     * UNKOWN lasts until movement passes the 14-pixel threshold in processSliding.
     */
    enum SlideOrientation {
        UNKOWN, HORIZONTAL, VERTICAL
    }

    /**
     * Registered in showFullCtrl and acts only on ACTION_BATTERY_CHANGED, turning the extras into
     * a battery icon.
     */
    class FullControlBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_BATTERY_CHANGED)) {// 得到当前电池电量
                    setBatteryLev(intent);
                }
            }
        }
    }

    /**
     * The only next-episode tip window. A new tip dismisses the old one before replacing it.
     */
    private PopupWindow mNextNotifyWin;

    /**
     * Every widget id looked up here must exist in contextView, because the casts and later calls
     * assume non-null views. The constructor finishes with dismissCtrl, so the overlay starts with
     * its bars hidden.
     */
    public FullCtrlView(View contextView, IFullScreenCallback callback, PlayReportKeeper reporter) {
        mCallback = callback;
        mReporter = reporter;
        mHandler = new FullCtrlHandler(Looper.getMainLooper());
        mRootLayout = (FrameLayout) contextView.findViewById(R.id.player_fs_layout);
        mEpisodeLayout = (RelativeLayout) contextView.findViewById(R.id.player_fs_episode_layout);
        mRelationLayout = (RelativeLayout) contextView.findViewById(R.id.player_fs_relation_layout);
        mDownloadLayout = (RelativeLayout) contextView.findViewById(R.id.player_fs_download_layout);
        mPauseAdLayout = (RelativeLayout) contextView.findViewById(R.id.player_pause_ad_layout);
        mRelationBtn = (TextView) contextView.findViewById(R.id.player_fs_relation_btn);
        mEpisodeBtn = (TextView) contextView.findViewById(R.id.player_fs_episode_btn);
        mDownloadBtn = (ImageView) contextView.findViewById(R.id.player_fs_download_btn);
        mPlayBtn = (ImageView) contextView.findViewById(R.id.player_fs_pause_btn);
        mSeekBar = (SeekBar) contextView.findViewById(R.id.player_fs_progress);
        mNextBtn = (ImageView) contextView.findViewById(R.id.player_fs_play_next_btn);
        mPraiseBtn = (ImageView) contextView.findViewById(R.id.player_fs_praise_btn);
        mCollectBtn = (ImageView) contextView.findViewById(R.id.player_fs_collect_btn);
        mShareBtn = (ImageView) contextView.findViewById(R.id.player_fs_share_btn);
        mZoomBtn = (ImageView) contextView.findViewById(R.id.player_fs_zoom_btn);
        mBackBtn = (ImageView) contextView.findViewById(R.id.player_fs_back_btn);
        mLockBtn = (ImageView) contextView.findViewById(R.id.player_fs_lock_btn);
        mUnLockBtn = (ImageView) contextView.findViewById(R.id.player_fs_unlock_btn);
        // The episode, relation and download buttons stay hidden until setDataLayout reveals them.
        // The unlock button appears only in the locked state.
        mUnLockBtn.setVisibility(View.GONE);
        mEpisodeBtn.setVisibility(View.GONE);
        mRelationBtn.setVisibility(View.GONE);
        mDownloadBtn.setVisibility(View.GONE);
        mTopLayout = (LinearLayout) contextView.findViewById(R.id.player_fs_top_layout);
        mAssistLayout = (LinearLayout) contextView.findViewById(R.id.player_fs_assist_funs_layout);
        mAssistFuncsLayout = (LinearLayout) contextView.findViewById(R.id.player_fs_funcs_layout);
        mTitleName = (TextView) contextView.findViewById(R.id.player_fs_title);
        mPlayTimeView = (TextView) contextView.findViewById(R.id.player_fs_played_time);
        mSDBtn = (TextView) contextView.findViewById(R.id.player_fs_definition_btn);
        mBottomCtrlLayout = (LinearLayout) contextView.findViewById(R.id.player_fs_bottom_ctrl_layout);
        mBatteryImg = (ImageView) contextView.findViewById(R.id.player_fs_battery);
        mTimeView = (TextView) contextView.findViewById(R.id.player_fs_time);
        mAdjustBtn = (ImageView) contextView.findViewById(R.id.player_fs_adjustment_btn);
        // Fills the clock once. After this it is refreshed only when the bars are shown or play
        // info is updated.
        setTimerText();
        setListener();
        dismissCtrl();
    }

    /**
     * Does nothing for a null or empty title or when there is no activity. Otherwise it shows a
     * one-line black tip centred horizontally, whose bottom edge lines up with the bottom of the
     * pause-ad layout.
     */
    public void showNextTip(String title) {
        if (!TextUtils.isEmpty(title)) {
            Activity activity = mCallback.getActivity();
            if (null != activity) {
                // 发送消息，5秒后，消逝提示
                mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_CLOSE_TIP, 5000);
                TextView text = new TextView(activity);
                String tipStr = activity.getString(R.string.plauer_play_next_tip_text) + title;
                text.setTextColor(Color.WHITE);
                text.setSingleLine();
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.player_next_play_tip_text_size));
                text.setText(tipStr);
                text.setBackgroundColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
                // The width is estimated as a per-character dimension times the string length. For
                // example, a 20 px size and a 12-character tip give 240 px.
                int width = activity.getResources().getDimensionPixelSize(R.dimen.player_next_play_tip_virt_size) * tipStr.length();
                int height = activity.getResources().getDimensionPixelSize(R.dimen.player_next_play_tip_height);
                // Dismisses any earlier tip first, so two tips never stack. The earlier tip's
                // pending close message still fires 5 seconds after it was sent.
                if (mNextNotifyWin != null) {
                    mNextNotifyWin.dismiss();
                }
                mNextNotifyWin = new PopupWindow(text, width, height);
                mNextNotifyWin.setFocusable(false);
                mNextNotifyWin.setOutsideTouchable(true);
                // Centring example: a 1920 px root and a 240 px tip give x = 840.
                int locX = (mRootLayout.getWidth() - width) / 2;
                int locY = mPauseAdLayout.getBottom() - height;
                mNextNotifyWin.showAtLocation(mRootLayout, Gravity.LEFT | Gravity.TOP, locX, locY);
            }
        }
    }

    /**
     * Schedules a control hide 5 seconds later whenever a tip window has ever been created, even
     * if that tip was already dismissed.
     */
    void closeTipWindow() {
        if (null != mNextNotifyWin) {
            mNextNotifyWin.dismiss();
            mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_DISMISS_CTRL, 5000);
        }
    }

    /**
     * The root layout gets both a click and a touch listener. onTouch returns false, so a tap
     * still reaches onClick while a swipe is tracked.
     */
    private void setListener() {
        mRelationBtn.setOnClickListener(this);
        mEpisodeBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mNextBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mZoomBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mUnLockBtn.setOnClickListener(this);
        mSDBtn.setOnClickListener(this);
        mAdjustBtn.setOnClickListener(this);
        mRootLayout.setOnClickListener(this);
        mRootLayout.setOnTouchListener(this);
    }

    /**
     * The null check keeps a single receiver. ACTION_BATTERY_CHANGED is a sticky broadcast, so the
     * current level arrives right after registering and the icon fills in at once.
     */
    private void registeReceiver() {
        if (null == mReceiver && mCallback.getActivity() != null) {
            mReceiver = new FullControlBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mCallback.getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Only acts if registeReceiver created a receiver. It needs the callback's activity at that
     * moment.
     */
    private void unRegisteReceiver() {
        if (null != mReceiver) {
            mCallback.getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * The button update is posted through the handler, so this may be called off the UI thread.
     * The view is read when the message runs, not when it is sent.
     */
    public void setCurrDefinition(FSResolution def, boolean clickable) {
        mCurrDefinition = def;
        mIsSingleDefinition = !clickable;
        mHandler.sendEmptyMessage(FullCtrlHandler.MSG_UPDT_DEFI);
    }

    /**
     * Always hides the top bar. For download, episode or relation it also hides that panel and,
     * for the two text buttons, resets the colour to white. Other types change nothing further.
     */
    public void dismissDataLayoutVisible(ParentType type) {
        mTopLayout.setVisibility(View.GONE);
        switch (type) {
            case TYPE_DOWNLOAD:
                mDownloadLayout.setVisibility(View.GONE);
                break;
            case TYPE_EPISODE:
                mEpisodeLayout.setVisibility(View.GONE);
                mEpisodeBtn.setTextColor(Color.WHITE);
                break;
            case TYPE_RELATION:
                mRelationBtn.setTextColor(Color.WHITE);
                mRelationLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The icon shows the action a tap would take: the pause icon while playing and the play icon
     * while stopped.
     */
    public void setPlayBtnState(boolean isPlaying) {
        if (isPlaying) {
            mPlayBtn.setImageResource(R.drawable.icon_mp_pause);
        } else {
            mPlayBtn.setImageResource(R.drawable.icon_mp_play);
        }
    }

    /**
     * Stores the values under the mTimeStr lock and then posts one message. The hasMessages checks
     * merge rapid calls, so at most one prepare and one progress message are pending at a time.
     */
    public void onPrepare(final boolean isPrepared, final int progress, final String time, final boolean canDrag) {
        if (null != mHandler) {
            synchronized (mTimeStr) {
                mTimeStr = time;
                mProgress = progress;
                mSeekable = canDrag;
            }
            // A prepared event always posts, so the title is filled in. Plain progress ticks are
            // posted only while the bars are visible.
            if (isPrepared) {
                if (!mHandler.hasMessages(FullCtrlHandler.MSG_PREPARE)) {
                    mHandler.sendEmptyMessage(FullCtrlHandler.MSG_PREPARE);
                }
            } else {
                if (mIsShowCtrl && !mHandler.hasMessages(FullCtrlHandler.MSG_UPDT_PRGRS)) {
                    mHandler.sendEmptyMessage(FullCtrlHandler.MSG_UPDT_PRGRS);
                }
            }
        }
    }

    /**
     * The order matters: closeTipWindow may post a delayed hide, and removeCallbacksAndMessages
     * then clears it along with every other pending message before the handler is dropped.
     */
    public void destroy() {
        closeDefinitionWindow();
        closeAdjustWindow();
        closeGuiderWindow();
        closeTipWindow();
        unRegisteReceiver();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * The caller uses this layout to host pause ads. The tip window here is also positioned from
     * its bottom edge.
     */
    public RelativeLayout getPauseAdLayout() {
        return mPauseAdLayout;
    }

    /**
     * Handles every UI update that is delayed or comes from another thread. The what codes are not
     * contiguous, but each case matches one send site in this class.
     */
    class FullCtrlHandler extends Handler {
        private static final int MSG_SHOW_CTRL = 1;
        private static final int MSG_DISMISS_CTRL = 2;
        private static final int UPDT_GAP = 5000;
        private static final int MSG_PREPARE = 3;
        private static final int MSG_UPDT_PRGRS = 5;
        private static final int MSG_UPDT_DEFI = 7;
        private static final int MSG_CLOSE_TIP = 9;

        public FullCtrlHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops any message that still reaches the handler after destroy() has cleared
            // mHandler.
            if (null == msg || null == mHandler) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_CTRL:
                    // Removing queued copies first makes repeated show or hide requests collapse
                    // into the one being handled.
                    removeMessages(MSG_SHOW_CTRL);
                    showCtrl();
                    break;
                case MSG_DISMISS_CTRL:
                    removeMessages(MSG_DISMISS_CTRL);
                    dismissCtrl();
                    break;
                case MSG_PREPARE:
                    updatePlayInfo(true);
                    break;
                case MSG_UPDT_PRGRS:
                    updatePlayInfo(false);
                    break;
                case MSG_UPDT_DEFI:
                    // Mirrors setCurrDefinition. With no definition the button is hidden; with a
                    // single definition it is shown grey and disabled; otherwise it is white and
                    // clickable, labelled with the definition's name.
                    if (null == mCurrDefinition) {
                        mSDBtn.setVisibility(View.GONE);
                    } else {
                        if (mIsSingleDefinition) {
                            mSDBtn.setEnabled(false);
                            mSDBtn.setTextColor(Color.GRAY);
                        } else {
                            mSDBtn.setEnabled(true);
                            mSDBtn.setTextColor(Color.WHITE);
                        }
                        mSDBtn.setVisibility(View.VISIBLE);
                        mSDBtn.setText(mCurrDefinition.name);
                    }
                    break;
                case MSG_CLOSE_TIP:
                    closeTipWindow();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Hides the whole overlay and closes every popup. The battery receiver stays registered until
     * destroy.
     */
    public void dismissFullCtrl() {
        closeDefinitionWindow();
        closeAdjustWindow();
        closeGuiderWindow();
        closeTipWindow();
        mRootLayout.setVisibility(View.GONE);
        dismissCtrl();
    }

    /**
     * Makes the overlay visible with its bars hidden and reloads the collected flag from the
     * callback. It may also show the one-time gesture guide and registers the battery receiver.
     */
    public void showFullCtrl() {
        mRootLayout.setVisibility(View.VISIBLE);
        mHasCollected = mCallback.hasCollected();
        dismissCtrl();
        checkGuider();
        registeReceiver();
    }

    /**
     * Shows the gesture guide at most once across runs. It needs the ad to have finished and an
     * activity to be present. Any exception is logged and the guide is skipped.
     */
    public void checkGuider() {
        if (!mCallback.isAdFinished() || null == mCallback || null == mCallback.getActivity()) {
            return;
        }

        try {
            if (!FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER)) {
                // The flag is saved before anything is built, so the guide is never offered again,
                // even if loading the image then fails.
                FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER, true);
                ImageView imgView = new ImageView(mCallback.getActivity());
                try {
                    imgView.setBackgroundResource(R.drawable.icon_player_gesture_guide);
                } catch (Throwable e) {
                    return;
                }
                // Tapping anywhere on the guide closes it.
                imgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeGuiderWindow();
                    }
                });
                // A focusable full-screen popup takes all touches until it is tapped away.
                mGuiderWindow = new PopupWindow(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mGuiderWindow.setFocusable(true);
                mGuiderWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);

            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "checkGuider()", e);
        }
    }

    /**
     * Only toggles the entry buttons. The panels they open are controlled by the click handlers
     * and the dismiss methods.
     */
    public void setDataLayout(ParentType type, boolean isVisible) {
        int visibility = (isVisible ? View.VISIBLE : View.GONE);
        switch (type) {
            case TYPE_DOWNLOAD:
                mDownloadBtn.setVisibility(visibility);
                break;
            case TYPE_EPISODE:
                mEpisodeBtn.setVisibility(visibility);
                break;
            case TYPE_RELATION:
                mRelationBtn.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    /**
     * Collapses all three panels, shows the pause icon as if playing, and resets the seek bar to 0
     * directly, because updatePlayInfo skips a 0 progress.
     */
    public void resetDataLayoutVisible() {
        mEpisodeLayout.setVisibility(View.GONE);
        mRelationLayout.setVisibility(View.GONE);
        mDownloadLayout.setVisibility(View.GONE);
        setPlayBtnState(true);
        mSeekBar.setProgress(0);
    }

    /**
     * The clicked view is disabled while the click is handled, and any pending auto-hide is
     * cancelled. The finally block re-enables the view and, unless a branch cleared isSendMessage,
     * schedules a hide 5 seconds later. Clicks on the silent button inside the adjustment popup
     * also arrive here.
     */
    @Override
    public void onClick(View v) {
        // Branches that open a popup or panel clear this flag, so the bars stay up. Popups
        // schedule the hide themselves on dismiss; panels do so when toggled closed.
        boolean isSendMessage = true;
        v.setEnabled(false);
        mTitleName.requestFocus();
        if (null != mHandler) {
            mHandler.removeMessages(FullCtrlHandler.MSG_DISMISS_CTRL);
        }
        try {
            switch (v.getId()) {
                // The back and zoom buttons both leave full screen; only the log text differs.
                case R.id.player_fs_back_btn:
                case R.id.player_fs_zoom_btn:
                    mCallback.back2SmollMode();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            "大播放器->" + (R.id.player_fs_zoom_btn == v.getId() ? "小屏" : "回退"));
                    break;
                case R.id.player_fs_definition_btn: {
                    // Returns false when the list popup opens, so no hide is scheduled while it is
                    // up. onDismiss schedules the hide later.
                    isSendMessage = clickSwitchDefinition();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->清晰度");
                    break;
                }
                case R.id.player_fs_pause_btn:
                    mCallback.playOrPause();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->暂停");
                    break;
                case R.id.player_fs_lock_btn: {// 锁屏
                    lock();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->锁屏");
                    break;
                }
                case R.id.player_fs_unlock_btn: // 解锁
                    unLock();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->解锁");
                    break;
                // This id belongs to the silent button in the adjustment popup. clickAdjustBtn
                // registers it with this listener.
                case R.id.player_fs_vol_img: // 静音
                    clickSilentBtn();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->静音");
                    break;
                case R.id.player_fs_relation_btn: {// 相关
                    // clickRelationBtn manages the auto-hide itself: it cancels the hide when
                    // opening and reschedules it when closing.
                    clickRelationBtn();
                    isSendMessage = false;
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->相关");
                    break;
                }
                case R.id.player_fs_episode_btn: {
                    clickEpisodeBtn();
                    isSendMessage = false;
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->分集");
                    break;
                }
                case R.id.player_fs_play_next_btn: {
                    // Hides the bars before asking the callback to move to the next episode.
                    dismissCtrl();
                    mCallback.playNext();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->下一集");
                    break;
                }
                case R.id.player_fs_adjustment_btn:// 调节
                    isSendMessage = clickAdjustBtn();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->设置");
                    break;
                // Praise is one-way: the flag is never cleared here, and setPraiseBtnState(true)
                // disables the button.
                case R.id.player_fs_praise_btn: {// 赞
                    mHasPraise = true;
                    setPraiseBtnState(true);
                    mCallback.praise();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->赞");
                    break;
                }
                case R.id.player_fs_collect_btn:// 收藏
                    // The icon is flipped locally first, so it reflects the new state whether or
                    // not the callback's collect call completes.
                    mHasCollected = !mHasCollected;
                    setCollectBtnState();
                    mCallback.collect();
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->收藏");
                    break;
                // Opens the download panel in place of every bar and cancels the auto-hide, so the
                // panel stays until something else hides it.
                case R.id.player_fs_download_btn: {// 下载
                    closeAdjustWindow();
                    closeDefinitionWindow();
                    mCallback.clickLayout(mDownloadLayout, ParentType.TYPE_DOWNLOAD);
                    mRelationLayout.setVisibility(View.GONE);
                    mEpisodeLayout.setVisibility(View.GONE);
                    mDownloadLayout.setVisibility(View.VISIBLE);
                    mTopLayout.setVisibility(View.GONE);
                    mBottomCtrlLayout.setVisibility(View.GONE);
                    mAssistFuncsLayout.setVisibility(View.GONE);
                    mHandler.removeMessages(FullCtrlHandler.MSG_DISMISS_CTRL);
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->下载");
                    isSendMessage = false;
                    break;
                }
                case R.id.player_fs_share_btn: {// 分享
                    closeAdjustWindow();
                    closeDefinitionWindow();
                    // Share reuses the download panel as its container and only passes a different
                    // type to the callback.
                    mCallback.clickLayout(mDownloadLayout, ParentType.TYPE_SHARE);
                    mRelationLayout.setVisibility(View.GONE);
                    mEpisodeLayout.setVisibility(View.GONE);
                    mDownloadLayout.setVisibility(View.VISIBLE);
                    mTopLayout.setVisibility(View.GONE);
                    mBottomCtrlLayout.setVisibility(View.GONE);
                    mAssistFuncsLayout.setVisibility(View.GONE);
                    mHandler.removeMessages(FullCtrlHandler.MSG_DISMISS_CTRL);
                    isSendMessage = false;
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->分享");
                    break;
                }
                default: {
                    // Covers root-layout taps and any unmatched id. Each tap toggles the bars, so
                    // a double tap toggles them twice and also plays or pauses through
                    // clickRootView. The return value is not used here.
                    clickRootView();
                    synchronized (mHandler) {
                        if (mIsShowCtrl) {
                            dismissCtrl();
                        } else {
                            showCtrl();
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
            FSLogcat.d(TAG, "onClick() ", e);
        } finally {
            if (isSendMessage) {
                // The finally block runs even if a branch threw, so the auto-hide and re-enabling
                // still happen.
                mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_DISMISS_CTRL, 5000);
            }
            v.setEnabled(true);
        }
    }

    /**
     * Works only from the adjustment popup, because it writes to mVolSeekbar, which clickAdjustBtn
     * creates.
     */
    void clickSilentBtn() {
        Context context = mCallback.getActivity();
        if (null != context) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mHasClkSilent) {// 静音->成功
                mHasClkSilent = false;
                int tempVol;
                // If the saved volume was 0, restores 15% of the maximum. For example, a maximum
                // of 15 gives (int)2.25 = 2, and the bar is set to 2*100/15 = 13.
                if (mCurrVolValue == 0) {
                    tempVol = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15);
                } else {
                    tempVol = mCurrVolValue;
                }
                int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int percent = (int) (tempVol * 100.0 / maxVol);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, tempVol, 0);
                mVolSeekbar.setProgress(percent);
            } else {
                mHasClkSilent = true;
                // Saves the current volume before setting 0, so the next click can restore it.
                mCurrVolValue = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                mVolSeekbar.setProgress(0);
            }
        }
    }

    /**
     * 监测双击屏事件，双击屏播视频暂停和播放
     */
    boolean clickRootView() {
        // Counts taps that fall within 300 ms of the window's start time. Example: a tap at t=0
        // sets the counter to 1; a tap at t=200 makes it 2, which triggers play/pause, resets the
        // counter and restarts the window. A third tap at t=250 only brings the counter back to 1.
        boolean isStuff = false;
        if (System.currentTimeMillis() - mRootClkTime > 300) {// 判断是否超过间隔时间
            mRootClkTime = System.currentTimeMillis();
            mRootClkCounter = 1;
        } else {
            mRootClkCounter++;
            if (2 == mRootClkCounter) {
                mRootClkCounter = 0;
                mCallback.playOrPause();
                mRootClkTime = System.currentTimeMillis();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->双击暂停或播放");
                isStuff = true;
            }
        }
        return isStuff;
    }

    /**
     * Toggles the adjustment popup and closes the definition list first. Returns true if it closed
     * the popup or had no activity, and false if it opened one, which tells onClick not to
     * schedule a hide.
     */
    boolean clickAdjustBtn() {
        closeDefinitionWindow();
        boolean result;
        if (mAdjustWindow != null && mAdjustWindow.isShowing()) {
            mAdjustWindow.dismiss();
            result = true;
        } else {
            Activity activity = mCallback.getActivity();
            if (null == activity) {
                result = true;
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.view_player_fs_adjustment, null);
                // Being focusable in touch mode lets the popup layout receive key events, so onKey
                // can close it when a volume key is pressed.
                layout.setFocusableInTouchMode(true);
                layout.setOnKeyListener(this);
                mVolSeekbar = (VerticalSeekBar) layout.findViewById(R.id.player_fs_vol_seekbar);
                mBrightSeekbar = (VerticalSeekBar) layout.findViewById(R.id.player_fs_bright_seekbar);
                mSilentBtn = (ImageView) layout.findViewById(R.id.player_fs_vol_img);
                mSilentBtn.setOnClickListener(this);
                int bright;
                // The window's screenBrightness holds the "no override" value until seekBrightness
                // sets it, so before that the system setting (0 to 255) is scaled to a percent.
                // For example, 128 gives 128*100/255f = 50.19, which truncates to 50.
                if (mIsInitBright) {
                    bright = (int) (activity.getWindow().getAttributes().screenBrightness * 100);
                } else {
                    bright = (int) (Settings.System.getInt(activity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255f);
                }
                AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Integer percent of the maximum volume. For example, 7 of 15 gives 46.
                int volumeProgress = currVol * 100 / maxVolume;

                if (currVol == 0) {
                    mSilentBtn.setImageResource(R.drawable.icon_player_fs_silent_img);
                } else {
                    mSilentBtn.setImageResource(R.drawable.icon_mp_volume);
                }

                mVolSeekbar.setProgress(volumeProgress);
                mBrightSeekbar.setProgress(bright);
                mVolSeekbar.setOnSeekBarChangeListener(mAdjustSeekListener);
                mBrightSeekbar.setOnSeekBarChangeListener(mAdjustSeekListener);
                int numWidth = activity.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_width);
                int numHeight = activity.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_height);
                mAdjustWindow = new PopupWindow(layout, numWidth, numHeight);
                mAdjustWindow.setFocusable(true);
                // A background drawable together with outside-touchable lets a touch outside the
                // popup dismiss it. The dismissal then runs onDismiss.
                mAdjustWindow.setBackgroundDrawable(new BitmapDrawable());
                mAdjustWindow.setOutsideTouchable(true);
                mAdjustWindow.setOnDismissListener(this);
                int[] location = new int[2];
                mAdjustBtn.getLocationOnScreen(location);
                int[] locSeekbar = new int[2];
                mSeekBar.getLocationOnScreen(locSeekbar);
                // Centres the popup horizontally on the adjust button, x = buttonX - popupWidth/2
                // + buttonWidth/2, and places its bottom at the top of the seek bar.
                mAdjustWindow.showAtLocation(mBottomCtrlLayout, 0, location[0] - numWidth / 2 + mAdjustBtn.getWidth() / 2,
                        locSeekbar[1] - numHeight);
                result = false;
            }
        }
        return result;
    }

    /**
     * Shared by the volume and brightness bars. processAdjustSeek tells them apart by view id. A
     * touch start applies the current value at once, and releasing the bar needs no extra work.
     */
    SeekBar.OnSeekBarChangeListener mAdjustSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            processAdjustSeek(seekBar, seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            processAdjustSeek(seekBar, progress);
        }
    };

    /**
     * For volume it updates the silent icon (silent at 0) and sets the stream. For brightness it
     * sets the window brightness. Any other id is ignored.
     */
    void processAdjustSeek(SeekBar seekBar, int progress) {
        switch (seekBar.getId()) {
            case R.id.player_fs_vol_seekbar: {
                if (seekBar.getProgress() == 0) {
                    mSilentBtn.setImageResource(R.drawable.icon_player_fs_silent_img);
                } else {
                    mSilentBtn.setImageResource(R.drawable.icon_mp_volume);
                }
                seekVolume(progress);
                break;
            }
            case R.id.player_fs_bright_seekbar:
                seekBright(progress);
                break;
        }
    }

    /**
     * Converts a 0 to 100 progress into a 0 to 1 window brightness, with a floor of 0.15 so the
     * screen never goes fully dark. For example, 5 becomes 0.15 and 60 becomes 0.6.
     */
    void seekBright(int progress) {
        Activity activity = mCallback.getActivity();
        if (null != activity) {
            float currBright = (progress * 1.0f) / 100;
            if (currBright < 0.15f) {
                currBright = 0.15f;
            }
            WindowManager.LayoutParams lParam = activity.getWindow().getAttributes();
            lParam.screenBrightness = currBright;
            activity.getWindow().setAttributes(lParam);
            // From now on, clickAdjustBtn reads the brightness back from the window instead of the
            // system setting.
            mIsInitBright = true;
        }
    }

    void seekVolume(int progress) {
        Context context = mCallback.getActivity();
        if (null != context) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxStreamVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer scaling truncates. For example, a maximum of 15 at 50% gives volume 7.
            int tempVolume = maxStreamVolume * progress / 100;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
        }
    }

    /**
     * Toggles the definition list and closes the adjustment popup first. The list opens only when
     * definitions are switchable and the callback has more than one. Returns false only when it
     * opened the list.
     */
    boolean clickSwitchDefinition() {
        closeAdjustWindow();
        boolean result = true;
        if (mDefitionWindow != null && mDefitionWindow.isShowing()) {
            FSLogcat.d(TAG, "onClick() definition list is showing");
            mDefitionWindow.dismiss();
            result = true;
        } else if (!mIsSingleDefinition) {
            List<FSResolution> definitions = mCallback.getDefinitions();
            if (null != definitions && definitions.size() > 1) {
                Context context = mCallback.getActivity();
                DefinitionAdapter adapter = new DefinitionAdapter(context, mCallback.getDefinitions());
                adapter.setSelected(mCurrDefinition);
                // The ListView and its item listener are created once and then reused. Each
                // opening gets a fresh adapter with the current definition marked.
                if (null == mDefinitionListView) {
                    mDefinitionListView = new ListView(context);
                    mDefinitionListView.setVerticalScrollBarEnabled(false);
                    mDefinitionListView.setOnItemClickListener(this);
                }
                mDefinitionListView.setAdapter(adapter);
                int width = context.getResources().getDimensionPixelSize(R.dimen.player_fs_definition_list_width);
                // Height is one row dimension per definition. For example, 3 definitions with 40
                // px rows give 120 px, placed so the popup's bottom sits on the seek bar's top.
                int height = context.getResources().getDimensionPixelSize(R.dimen.player_fs_definition_list_height)
                        * mCallback.getDefinitions().size();
                mDefitionWindow = new PopupWindow(mDefinitionListView, width, height);
                mDefitionWindow.setFocusable(true);
                mDefitionWindow.setBackgroundDrawable(new ColorDrawable(0xcc000000));
                mDefitionWindow.setOutsideTouchable(true);
                mDefitionWindow.setOnDismissListener(this);
                int[] location = new int[2];
                mSDBtn.getLocationOnScreen(location);
                int[] locSeekbar = new int[2];
                mSeekBar.getLocationOnScreen(locSeekbar);
                mDefitionWindow.showAtLocation(mBottomCtrlLayout, 0, location[0] - mSDBtn.getWidth() / 2,
                        locSeekbar[1] - height);
                result = false;
            }
        }
        return result;
    }

    /**
     * Toggles the relation panel. Opening it marks the button in the selected colour, hands the
     * panel to the callback, hides the other panels and the bottom and assist bars, and cancels
     * the auto-hide. Closing it restores the bars and schedules the hide again.
     */
    void clickRelationBtn() {
        closeAdjustWindow();
        closeDefinitionWindow();
        mEpisodeBtn.setTextColor(Color.WHITE);
        if (mRelationLayout.getVisibility() != View.VISIBLE) {
            mRelationBtn.setTextColor(mCallback.getActivity().getResources().getColor(R.color.mp_selected));
            mCallback.clickLayout(mRelationLayout, ParentType.TYPE_RELATION);
            mRelationLayout.setVisibility(View.VISIBLE);
            mEpisodeLayout.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.GONE);
            mBottomCtrlLayout.setVisibility(View.GONE);
            mAssistLayout.setVisibility(View.GONE);
            mHandler.removeMessages(FullCtrlHandler.MSG_DISMISS_CTRL);
        } else {
            mRelationBtn.setTextColor(Color.WHITE);
            mRelationLayout.setVisibility(View.GONE);
            mEpisodeLayout.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.GONE);
            mBottomCtrlLayout.setVisibility(View.VISIBLE);
            mAssistLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_DISMISS_CTRL, 5000);
        }
    }

    /**
     * Same toggle as clickRelationBtn, for the episode panel. The relation button is reset to
     * white first, so only one of the two is highlighted.
     */
    void clickEpisodeBtn() {
        closeAdjustWindow();
        closeDefinitionWindow();
        mRelationBtn.setTextColor(Color.WHITE);
        if (mEpisodeLayout.getVisibility() != View.VISIBLE) {
            mEpisodeBtn.setTextColor(mCallback.getActivity().getResources().getColor(R.color.mp_selected));
            mCallback.clickLayout(mEpisodeLayout, ParentType.TYPE_EPISODE);
            mRelationLayout.setVisibility(View.GONE);
            mEpisodeLayout.setVisibility(View.VISIBLE);
            mDownloadLayout.setVisibility(View.GONE);
            mBottomCtrlLayout.setVisibility(View.GONE);
            mAssistLayout.setVisibility(View.GONE);
            mHandler.removeMessages(FullCtrlHandler.MSG_DISMISS_CTRL);
        } else {
            mEpisodeBtn.setTextColor(Color.WHITE);
            mRelationLayout.setVisibility(View.GONE);
            mEpisodeLayout.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.GONE);
            mBottomCtrlLayout.setVisibility(View.VISIBLE);
            mAssistLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_DISMISS_CTRL, 5000);
        }
    }

    /**
     * Picks the icon from mHasCollected, which the collect click flips before calling this.
     */
    void setCollectBtnState() {
        if (mHasCollected) {
            mCollectBtn.setImageResource(R.drawable.icon_mp_collect_yes);
        } else {
            mCollectBtn.setImageResource(R.drawable.icon_mp_collect);
        }
    }

    void setPraiseBtnState(boolean isClick) {
        if (isClick) {// 避免用户在短时间内重复点击
            mPraiseBtn.setEnabled(false);
            mPraiseBtn.setImageResource(R.drawable.icon_mp_favour_yes);
        } else {
            mPraiseBtn.setImageResource(R.drawable.icon_mp_favour);
        }
    }

    /**
     * Restarts the 5-second hide timer on every call, so each interaction keeps the bars up. In
     * locked mode only the unlock button appears.
     */
    void showCtrl() {
        synchronized (mHandler) {
            mHandler.removeMessages(FullCtrlHandler.MSG_DISMISS_CTRL);
            mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_DISMISS_CTRL, 5000);
            mIsShowCtrl = true;
            if (mIslockScreen) {
                showLockState();
            } else {
                setCollectBtnState();
                setPraiseBtnState(mHasPraise);
                mTopLayout.setVisibility(View.VISIBLE);
                mAssistFuncsLayout.setVisibility(View.VISIBLE);
                mBottomCtrlLayout.setVisibility(View.VISIBLE);
                mDownloadLayout.setVisibility(View.GONE);
                mEpisodeLayout.setVisibility(View.GONE);
                mRelationLayout.setVisibility(View.GONE);
                // 下一集按钮显示
                if (mCallback.hasNext()) {
                    mNextBtn.setVisibility(View.VISIBLE);
                } else {
                    mNextBtn.setVisibility(View.GONE);
                }
                // 清晰度显示
                if (null == mCurrDefinition) {
                    mSDBtn.setVisibility(View.GONE);
                } else {
                    mSDBtn.setVisibility(View.VISIBLE);
                }

                // Online playback shows the assist bar, lock and zoom buttons, and the collect
                // button if collectable. Local playback hides the assist bar, zoom and lock.
                if (mCallback.isOnline()) {
                    mAssistLayout.setVisibility(View.VISIBLE);
                    mCollectBtn.setVisibility(mCallback.isCollectable() ? View.VISIBLE : View.GONE);
                    mLockBtn.setVisibility(View.VISIBLE);
                    mZoomBtn.setVisibility(View.VISIBLE);
                } else {// 本地播放时
                    mAssistLayout.setVisibility(View.GONE);
                    mZoomBtn.setVisibility(View.GONE);
                    mLockBtn.setVisibility(View.GONE);
                }
                // Re-applies the last progress stored by onPrepare, since refresh messages were
                // skipped while the bars were hidden.
                mSeekBar.setProgress(mProgress);
                setTimerText();
            }
        }
    }

    /**
     * Also closes the definition and adjustment popups and clears any panel highlight. The lock
     * flag is kept, so the next showCtrl returns to the locked view.
     */
    void dismissCtrl() {
        synchronized (mHandler) {
            mIsShowCtrl = false;
            closeDefinitionWindow();
            closeAdjustWindow();
            mEpisodeBtn.setTextColor(Color.WHITE);
            mRelationBtn.setTextColor(Color.WHITE);
            mUnLockBtn.setVisibility(View.GONE);
            mTopLayout.setVisibility(View.GONE);
            mBottomCtrlLayout.setVisibility(View.GONE);
            mAssistLayout.setVisibility(View.GONE);
            mRelationLayout.setVisibility(View.GONE);
            mEpisodeLayout.setVisibility(View.GONE);
        }
    }

    void closeDefinitionWindow() {
        if (mDefitionWindow != null) {
            mDefitionWindow.dismiss();
        }
    }

    public void closeAdjustWindow() {
        if (mAdjustWindow != null) {
            mAdjustWindow.dismiss();
        }
    }

    void closeGuiderWindow() {
        if (mGuiderWindow != null) {
            mGuiderWindow.dismiss();
        }
    }

    /**
     * Sets the flag before showing the locked view, so any later showCtrl also stays in lock mode
     * until unLock.
     */
    private void lock() {
        mIslockScreen = true;
        mCallback.lockScreen(true);
        closeAdjustWindow();
        closeDefinitionWindow();
        showLockState();
    }

    void showLockState() {
        mUnLockBtn.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.GONE);
        mAssistLayout.setVisibility(View.GONE);
        mBottomCtrlLayout.setVisibility(View.GONE);
        mEpisodeLayout.setVisibility(View.GONE);
        mRelationLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the bars directly. The 5-second hide is scheduled by onClick's finally block, not
     * here.
     */
    private void unLock() {
        mIslockScreen = false;
        mCallback.lockScreen(false);
        mUnLockBtn.setVisibility(View.GONE);
        mTopLayout.setVisibility(View.VISIBLE);
        mAssistLayout.setVisibility(View.VISIBLE);
        mBottomCtrlLayout.setVisibility(View.VISIBLE);
        mEpisodeLayout.setVisibility(View.GONE);
        mRelationLayout.setVisibility(View.GONE);
    }

    /**
     * Nothing happens while dragging; the seek is applied only when the finger is released, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Treats progress as a percent of the duration. For example, a duration of 3600 at 25
        // gives 900. Reporter errors are only logged, so the drag still works.
        int startPos = mCallback.getDuration() * seekBar.getProgress() / 100;
        try {
            mReporter.startDrag(startPos);
        } catch (Exception e) {
            FSLogcat.d(TAG, "onStartTrackingTouch() ", e);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Passes the raw bar progress to the callback, not a position converted from the duration.
        mCallback.seek(seekBar.getProgress());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN records the origin and resets the orientation, ACTION_MOVE updates the
        // gesture live, and UP, CANCEL and OUTSIDE commit it. Returning false leaves the click
        // listener able to see plain taps.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSlideOrientation = SlideOrientation.UNKOWN;
                mStartX = event.getX();
                mStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                processSliding(event);
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                processSlideResult(event);
                break;
        }

        return false;
    }

    void processSlideResult(MotionEvent event) {
        // A gesture that never passed the movement threshold is a plain tap and commits nothing. A
        // horizontal gesture commits a seek; a vertical one applies the volume once more at the
        // final point.
        if (mSlideOrientation != SlideOrientation.UNKOWN) {
            if (mSlideOrientation == SlideOrientation.HORIZONTAL) {
                seek(event);
            } else {
                changeVolume(event, mCallback.getActivity());
            }
        }
    }

    void seek(MotionEvent event) {
        // The offset is relative to where the swipe started. For example, dx=480 on a 1920 px
        // width gives 0.25*120000 = 30000; a leftward swipe gives a negative value.
        int tempGap = (int) (((event.getX() - mStartX) / mRootLayout.getWidth()) * MAX_SLIDE_TIME);
        mCallback.slide(tempGap);
    }

    /**
     * Orientation is locked once the movement reaches 14 px on either axis; a tie counts as
     * horizontal. For example, dx=20 and dy=10 gives horizontal. Below the threshold it returns
     * before updating anything.
     */
    void processSliding(MotionEvent event) {
        if (mSlideOrientation == SlideOrientation.UNKOWN) {
            int hGap = Math.abs((int) (event.getX() - mStartX));
            int vGap = Math.abs((int) (event.getY() - mStartY));
            if (hGap < 14 && vGap < 14) {
                FSLogcat.d(TAG, "slided gap is too short !");
                return;
            } else {
                if (hGap >= vGap) {
                    mSlideOrientation = SlideOrientation.HORIZONTAL;
                } else {
                    mSlideOrientation = SlideOrientation.VERTICAL;
                    AudioManager am = (AudioManager) mCallback.getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // Captures the volume when the gesture becomes vertical; changeVolume measures
                    // the rest of the swipe from this baseline.
                    mCurrVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
        }
        
        // Past the early return the orientation is always decided, so the else branch only ever
        // runs for a vertical gesture.
        if (SlideOrientation.HORIZONTAL == mSlideOrientation) {// 滑动时间跳转
            processHorSlide(event);
        } else {// 滑动调节音量的大小
            processVertSlide(event);
        }
    }

    /**
     * Shows where the seek would land, as target/duration, with a forward or backward arrow based
     * on the swipe direction. Playback is not changed until the gesture ends.
     */
    void processHorSlide(MotionEvent event) {
        if (null == mPrgrsTip) {
            Context context = mCallback.getActivity();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.view_player_fs_prgrs, null);
            mPrgrsTip = new Toast(context);
            mPrgrsTip.setView(layout);
            mPrgrsTip.setGravity(Gravity.CENTER, 0, 0);
            mPrgrsTip.setDuration(1000);
        }
        View tempView = mPrgrsTip.getView();
        ImageView slideImgTip = (ImageView) tempView.findViewById(R.id.player_fs_slide_tip);
        TextView playInfoView = (TextView) tempView.findViewById(R.id.player_fs_prg_text);
        int duration = mCallback.getDuration();
        int targetPos = slidePlayPos(event, duration);
        String prgText = FSTime.getFormatTimeStr(targetPos) + "/" + FSTime.getFormatTimeStr(duration);
        playInfoView.setText(prgText);
        if ((event.getX() - mStartX) >= 0) {
            slideImgTip.setImageResource(R.drawable.icon_player_gesture_forward);
        } else {
            slideImgTip.setImageResource(R.drawable.icon_player_gesture_backward);
        }
        mPrgrsTip.show();
    }

    int slidePlayPos(MotionEvent event, int duration) {
        // Adds the swipe offset to the current position and clamps the result to [0, duration].
        // For example, a current position of 100000 and -960 of 1920 px give 40000; from 30000 the
        // same swipe clamps to 0.
        int tempGap = (int) (((event.getX() - mStartX) / mRootLayout.getWidth()) * MAX_SLIDE_TIME);
        int pos = mCallback.getCurrentPos() + tempGap;
        if (pos < 0) {
            pos = 0;
        }
        if (pos > duration) {
            pos = duration;
        }
        return pos;
    }

    /**
     * Maps the vertical swipe onto the volume range: the full root height equals the full range,
     * and upward raises the volume. Returns the applied percent, or 0 with no change if the
     * context is null.
     */
    int changeVolume(MotionEvent event, Context context) {
        int result = 0;
        if (null != context) {
            float tempGap = event.getY() - mStartY;
            int maxHeight = mRootLayout.getHeight();
            // Screen y grows downward, so the sign is flipped to make an upward swipe positive.
            float gap = -tempGap / maxHeight;
 
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float currPercent = mCurrVolume * 1.0f / maxVolume;
            float percent = currPercent + gap;
            FSLogcat.i(TAG, "changeVolume() gap=" + gap + ",currPercent="+currPercent+",percent=" + percent);
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 1) {
                percent = 1;
            }
            // Example: height 1080 and dy=-270 give a gap of 0.25. A baseline of 6 of 15 gives
            // 0.4, so the total is 0.65 and the volume is (int)9.75 = 9, reported as 65%.
            int targetVol = (int) ((maxVolume * percent));
            FSLogcat.d(TAG, "changeVolume() targetVol=" + targetVol);
            try {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0);
            } catch (Exception e) {
                FSLogcat.d(TAG, "changeVolume()", e);
            }
            result = (int) (percent * 100);
        }
        return result;
    }

    /**
     * Applies the volume on every move, then shows the percent in a reused toast, with the silent
     * icon at 0.
     */
    void processVertSlide(MotionEvent event) {
        Context context = mCallback.getActivity();
        int percent = changeVolume(event, context);
        if (null == mVolTip) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.view_player_fs_vol, null);
            mVolTip = new Toast(context);
            mVolTip.setView(layout);
            mVolTip.setGravity(Gravity.CENTER, 0, 0);
            mVolTip.setDuration(1000);
        }

        View tempView = mVolTip.getView();
        TextView volView = (TextView) tempView.findViewById(R.id.player_fs_vol_text);
        volView.setText(percent + "%");
        ImageView img = (ImageView) tempView.findViewById(R.id.player_gesture_vol_img);
        if (percent == 0) {
            img.setImageResource(R.drawable.icon_player_gesture_silent);
        } else {
            img.setImageResource(R.drawable.icon_player_gesture_volume);
        }
        mVolTip.show();
    }

    private void updatePlayInfo(boolean isUpdateTitle) {
        synchronized (mTimeStr) {
            mPlayTimeView.setText(mTimeStr);
            // A progress of 0 never overwrites the bar, so resetting the bar to the start goes
            // through resetDataLayoutVisible.
            if (0 != mProgress) {
                mSeekBar.setProgress(mProgress);
            }
            mSeekBar.setEnabled(mSeekable);
            setTimerText();
        }
        // The title is refreshed only for prepare messages. Media items get a name formatted from
        // the media name, episode number and subject name; other items use the subject name alone.
        if (isUpdateTitle) {
            VideoParam param = mCallback.getVideoName();
            if (null != param) {
                if (param.isMedia) {
                    mTitleName.setText(FSDataFormat.getMediaDispName(param.mediaName, param.episodeNum,
                            param.subjectVideoName));
                } else {
                    mTitleName.setText(param.subjectVideoName);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Does nothing until a current definition with a non-empty code exists.
        if (null == mCurrDefinition || TextUtils.isEmpty(mCurrDefinition.code)) {
            return;
        }
        FSResolution def = null;
        try {
            // The position indexes the callback's list, which also fed the adapter. An
            // out-of-range index is logged, leaves def null, and changes nothing.
            def = mCallback.getDefinitions().get(position);
        } catch (Exception e) {
            FSLogcat.d(TAG, "onItemClick() ", e);
        }

        // Codes are compared ignoring case. Picking the current definition leaves the popup open
        // and does not call the callback.
        if (null != def && !mCurrDefinition.code.equalsIgnoreCase(def.code)) {
            mSDBtn.setText(def.name);
            mCurrDefinition = def;
            closeDefinitionWindow();
            mCallback.switchDefinition(position);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setTimerText() {
        // Wall-clock hours and minutes. The view is not ticked on its own; only show and refresh
        // paths update it.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 获取当前时分
        mTimeView.setText(sdf.format(new Date(System.currentTimeMillis())));
    }

    private void setBatteryLev(Intent intent) {
        if (null == mHandler || null == mBatteryImg) {
            return;
        }
        if (null != intent) {
            int level = intent.getIntExtra("level", 0);// 获得当前电量
            int scale = intent.getIntExtra("scale", 100);// 获得手机总电量
            // Returning on a zero scale avoids a division by zero below.
            if (scale == 0) {
                return;
            }
            // Turns the level into a percent and then into a bucket of 12 points. For example,
            // 50/100 gives 50/12 = 4, which is the fifth image. Percents of 84 and up all show the
            // last image. With missing extras the defaults give bucket 0.
            int curPower = level * 100 / scale / 12;
            switch (curPower) {
                case 0:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power1);
                    break;
                case 1:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power2);
                    break;
                case 2:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power3);
                    break;
                case 3:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power4);
                    break;
                case 4:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power5);
                    break;
                case 5:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power6);
                    break;
                case 6:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power7);
                    break;
                case 7:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power8);
                    break;
                default:
                    mBatteryImg.setImageResource(R.drawable.icon_player_battery_power8);
                    break;
            }
        }
    }

    @Override
    public void onDismiss() {
        if (null != mHandler) {
            mHandler.sendEmptyMessageDelayed(FullCtrlHandler.MSG_DISMISS_CTRL, 5000);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The volume keys close the adjustment popup. Returning false leaves the key unconsumed,
        // so the system still changes the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            closeAdjustWindow();
        }
        return false;
    }
}
