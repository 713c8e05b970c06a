/*
 * Drives the full-screen player's control overlay: it looks up its views inside the given layout,
 * registers itself as click, seek, touch, list-item and popup-dismiss listener, and forwards user
 * actions to the KKIFullScreenCallback. Player updates arrive through onPrepare, setCurrDefinition
 * and showNextTip, which store values and post messages to a main-looper FullCtrlHandler that
 * applies them to the views. The same handler hides the top and bottom bars five seconds after
 * most interactions. Touch drags on the root layout become horizontal seeks, or vertical volume
 * (left half) or brightness (right half) changes, each previewed in a Toast. A battery receiver
 * registered by showFullCtrl keeps the battery icon current, and destroy clears the handler so
 * later handler-driven paths return early.
 */
package com.obrilor.kuaikan.scrollplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.obrilor.kuaikan.play.DefinitionAdapter;
import com.obrilor.kuaikan.play.FSResolution;
import com.obrilor.kuaikan.play.IPlayCallback;
import com.obrilor.kuaikan.play.PlayReportKeeper;
import com.obrilor.kuaikan.play.VideoParam;
import com.obrilor.kuaikan.widget.VerticalSeekBar;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.util.FSTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KKFullCtrlView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, View.OnKeyListener {
	private final String TAG = "KKFullCtrlView";
	/**
	 * Slide range in milliseconds: a drag across the whole root width seeks 120000 ms, so a drag
	 * over half the width moves 60000 ms.
	 */
	private final int MAX_SLIDE_TIME = 1 * 120 * 1000;// 最大滑动时间

	private ListView mDefinitionListView;// 清晰度列表
	private PopupWindow mGuiderWindow;// 引导层
	private PopupWindow mDefitionWindow;// 清晰度列表窗口
	/**
	 * Created and registered in registeReceiver; a non-null value is what stops a second
	 * registration.
	 */
	private FullControlBroadcastReceiver mReceiver;

	/**
	 * These three values are written together in onPrepare, possibly off the UI thread, and read
	 * by updatePlayInfo on the handler thread.
	 */
	private String mTimeStr = "";
	/**
	 * Treated as a percentage of the duration elsewhere, as in onStartTrackingTouch and
	 * processHorSlide.
	 */
	private int mProgress;
	private boolean mSeekable = false;
	/**
	 * True between showCtrl and dismissCtrl; onPrepare only queues progress refreshes while it is
	 * true, and a root tap toggles the bars on it.
	 */
	private boolean mIsShowCtrl = false;

	private KKIFullScreenCallback mCallback;
	private PlayReportKeeper mReporter;
	private FullCtrlHandler mHandler;
	/**
	 * Start time and tap count of the current tap sequence for double-tap detection in
	 * clickRootView, which uses a 300 ms window.
	 */
	private long mRootClkTime = System.currentTimeMillis();
	private long mRootClkCounter;
	/**
	 * A null value hides the definition button in showCtrl and MSG_UPDT_DEFI, and onItemClick does
	 * nothing while it is null or its code is empty.
	 */
	private FSResolution mCurrDefinition;
	private boolean mIslockScreen;
	private boolean mIsSingleDefinition;// 只显示一种码率
	/**
	 * Both Toasts are built on the first vertical or horizontal slide and then reused, with only
	 * their text and icon changed.
	 */
	private Toast mVolTip;
	private Toast mPrgrsTip;
	/**
	 * Stream volume captured when a vertical slide on the left half begins; changeVolume measures
	 * every move from this baseline.
	 */
	private int mCurrVolume;
	/**
	 * Mute toggle state for clickSilentBtn; mCurrVolValue holds the volume saved at mute time and
	 * restored at unmute.
	 */
	private boolean mHasClkSilent = false;
	private int mCurrVolValue;

	private PopupWindow mNextNotifyWin;
	private FrameLayout mRootLayout;// 大播放器根布局
	private RelativeLayout mDownloadLayout;// 下载层
	private RelativeLayout mPauseAdLayout;// 暂停广告
	private LinearLayout mTopLayout;// 头部
	private LinearLayout mBottomCtrlLayout;
	private ImageView mPlayBtn;// 播放按钮
	private SeekBar mSeekBar;// 进度条
	private ImageView mZoomBtn;// 缩放按钮
	private ImageView mBackBtn;// 退回按钮
	private ImageView mLockBtn;// 锁屏按钮
	private ImageView mUnLockBtn;// 解除锁屏按钮
	private TextView mSDBtn;// 清晰度
	private ImageView mBatteryImg;// 电量显示
	private TextView mTimeView;// 右上角时间
	private TextView mTitleName;// 标题
	private TextView mPlayTimeView;// 已播时间
	private TextView mPlayTimeDuraView;// 时长

	/**
	 * Filled from the system brightness setting, 0 to 255, when a vertical slide on the right half
	 * begins.
	 */
	private int mBright = 0;// 记录下亮度的值

	/**
	 * Coordinates from ACTION_DOWN; every slide distance is measured from them, not from the
	 * previous move.
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * Reset to UNKOWN on each ACTION_DOWN and fixed once per gesture by processSliding.
	 */
	private SlideOrientation mSlideOrientation;
	/**
	 * Screen width from the constructor; a gesture that starts left of mWidth / 2 adjusts volume,
	 * otherwise brightness.
	 */
	private int mWidth = 0;

	private VerticalSeekBar mVolSeekbar;// 垂直声音进度条
	private ImageView mSilentBtn;// 声音按钮

	// 音量、亮度调节条监听
	SeekBar.OnSeekBarChangeListener mAdjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			processAdjustSeek(seekBar, seekBar.getProgress());
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			processAdjustSeek(seekBar, progress);
		}
	};

	/**
	 * Looks up every view from the given layout, then wires listeners and hides the bars, so the
	 * overlay starts with nothing but the root visible.
	 */
	public KKFullCtrlView(View view, KKIFullScreenCallback callback,
			PlayReportKeeper reporter) {
		mCallback = callback;
		mReporter = reporter;
		// Must exist before dismissCtrl below, which synchronizes on mHandler; binding it to the
		// main looper makes messages posted from player threads run on the UI thread.
		mHandler = new FullCtrlHandler(Looper.getMainLooper());
		mRootLayout = (FrameLayout) view.findViewById(R.id.kk_player_fs_layout);

		mDownloadLayout = (RelativeLayout) view
				.findViewById(R.id.player_fs_download_layout);
		mPauseAdLayout = (RelativeLayout) view
				.findViewById(R.id.player_pause_ad_layout);

		mPlayBtn = (ImageView) view.findViewById(R.id.player_fs_pause_btn);
		mSeekBar = (SeekBar) view.findViewById(R.id.player_fs_progress);

		mZoomBtn = (ImageView) view.findViewById(R.id.player_fs_zoom_btn);
		mBackBtn = (ImageView) view.findViewById(R.id.player_fs_back_btn);
		mLockBtn = (ImageView) view.findViewById(R.id.player_fs_lock_btn);
		mUnLockBtn = (ImageView) view.findViewById(R.id.player_fs_unlock_btn);
		mUnLockBtn.setVisibility(View.GONE);

		mTopLayout = (LinearLayout) view.findViewById(R.id.player_fs_top_layout);

		mTitleName = (TextView) view.findViewById(R.id.player_fs_title);
		mPlayTimeView = (TextView) view.findViewById(R.id.player_fs_played_time);
		mPlayTimeDuraView = (TextView) view
				.findViewById(R.id.player_fs_played_time2);

		mSDBtn = (TextView) view.findViewById(R.id.player_fs_definition_btn);
		mBottomCtrlLayout = (LinearLayout) view
				.findViewById(R.id.player_fs_bottom_ctrl_layout);
		mBatteryImg = (ImageView) view.findViewById(R.id.player_fs_battery);
		mTimeView = (TextView) view.findViewById(R.id.player_fs_time);
		// Sets the HH:mm clock once; it is refreshed again only in showCtrl and updatePlayInfo.
		setTimerText();
		
		setListener();

		dismissCtrl();
		// Taken from the callback's activity at construction and kept for onTouch's left/right
		// split.
		mWidth = FSScreen.getScreenWidth(callback.getCurActivity());
	}
	// 设置时长
	public void setTimeDura( String timeDura){
		mPlayTimeDuraView.setText(timeDura);
	}

	public void setName( String name){
		mTitleName.setText(name);
	}

	/**
	 * Shows a one-line black popup with a fixed prefix plus the title; an empty title or a missing
	 * activity shows nothing, and MSG_CLOSE_TIP closes it after five seconds.
	 */
	public void showNextTip(String titleStr) {
		if (TextUtils.isEmpty(titleStr)) {
			return;
		}

		Context ctx = mCallback.getCurActivity();
		if (ctx == null) {
			return;
		}
		// Posted before the window is built; the handler closes whatever mNextNotifyWin refers to
		// when the message runs.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_TIP, 5 * 1000);
		TextView tipText = new TextView(ctx);
		String tipStr = ctx.getString(R.string.plauer_play_next_tip_text)
				+ titleStr;
		tipText.setTextColor(Color.WHITE);
		tipText.setSingleLine();
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(
				R.dimen.player_next_play_tip_text_size));
		tipText.setText(tipStr);
		tipText.setBackgroundColor(Color.BLACK); // 设置通知的背景颜色
		tipText.setGravity(Gravity.CENTER);// 文字居中显示

		// Width is the per-character dimension times the text length, e.g. 30 px for 12 characters
		// gives 360 px.
		int width = ctx.getResources().getDimensionPixelSize(
				R.dimen.player_next_play_tip_virt_size)
				* tipStr.length();
		int height = ctx.getResources().getDimensionPixelSize(
				R.dimen.player_next_play_tip_height);
		// Any earlier tip is closed first, so only one tip popup is on screen.
		if (mNextNotifyWin != null) {
			mNextNotifyWin.dismiss();
		}

		mNextNotifyWin = new PopupWindow(tipText, width, height);
		// Without focus the popup does not take key input away from the player.
		mNextNotifyWin.setFocusable(false); // 设置为非聚焦（重要）
		mNextNotifyWin.setOutsideTouchable(true); // 设置空白区域有响应

		// Centers horizontally, e.g. root width 1920 and tip width 360 give x 780; y places the
		// tip's bottom edge at the bottom of the pause ad layout.
		int locX = (mRootLayout.getWidth() - width) / 2;
		int locY = mPauseAdLayout.getBottom() - height;

		mNextNotifyWin.showAtLocation(mRootLayout, Gravity.TOP
				| Gravity.LEFT, locX, locY);

	}

	/**
	 * Besides closing the tip, re-arms the five-second hide; with no tip ever shown it does
	 * nothing.
	 */
	void closeTipWindow() {
		if (mNextNotifyWin != null) {
			mNextNotifyWin.dismiss();
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_CTRL, 5 * 1000);
		}
	}



	/**
	 * The root gets both listeners; onTouch returns false, so a tap still reaches onClick after
	 * the touch handling.
	 */
	private void setListener() {
		mPlayBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mZoomBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mLockBtn.setOnClickListener(this);
		mUnLockBtn.setOnClickListener(this);
		mSDBtn.setOnClickListener(this);
		mRootLayout.setOnClickListener(this);
		mRootLayout.setOnTouchListener(this);
	}
	
	/**
	 * Does nothing if a receiver is already registered or there is no activity, in which case the
	 * next showFullCtrl tries again. Because battery changes are a sticky broadcast, the current
	 * level is delivered right after registering.
	 */
	private void registeReceiver() {
		if (mReceiver != null) {
			return;
		}

		if(null == mCallback.getCurActivity()){
			return;
		}
		
		mReceiver = new FullControlBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		mCallback.getCurActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void unRegisteReceiver() {
		if (null != mReceiver) {
			mCallback.getCurActivity().unregisterReceiver(mReceiver);
		}
	}

	/**
	 * The view update is deferred to MSG_UPDT_DEFI; passing false for isDefBtnClickable shows the
	 * button grayed and disabled.
	 */
	public void setCurrDefinition(FSResolution definition,
			boolean isDefBtnClickable) {
		mCurrDefinition = definition;
		mIsSingleDefinition = !isDefBtnClickable;
		mHandler.sendEmptyMessage(MSG_UPDT_DEFI);
	}

	/**
	 * The top bar is always hidden; the download layout only for TYPE_DOWNLOAD.
	 */
	public void dismissDataLayoutVisible(IPlayCallback.ParentType type) {
		mTopLayout.setVisibility(View.GONE);
		switch (type) {
		case TYPE_DOWNLOAD:
			mDownloadLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * The icon shows the action a tap performs: pause while playing, play while paused.
	 */
	public void setPlayBtnState(boolean isPlaying) {
		if (isPlaying) {
			mPlayBtn.setImageResource(R.drawable.icon_mp_pause);
		} else {
			mPlayBtn.setImageResource(R.drawable.icon_mp_play);
		}
	}

	/**
	 * Posting only when no message of the same kind is pending coalesces bursts into one UI
	 * update, and that update reads the latest stored values. While the bars are hidden, progress
	 * is stored but not drawn; showCtrl draws mProgress later.
	 */
	public void onPrepare(boolean isPrepared, int progress, String timeStr,
			boolean isSeekable) {
		// After destroy the handler is null and updates are ignored.
		if (mHandler == null) {
			return;
		}
		synchronized (mTimeStr) {
			mTimeStr = timeStr;
			mProgress = progress;
			mSeekable = isSeekable;
		}

		if (isPrepared) {
			if (!mHandler.hasMessages(MSG_PREPARE)) {
				mHandler.sendEmptyMessage(MSG_PREPARE);
			}
		} else if (mIsShowCtrl) {
			if (!mHandler.hasMessages(MSG_UPDT_PRGRS)) {
				mHandler.sendEmptyMessage(MSG_UPDT_PRGRS);
			}
		}
	}

	/**
	 * The popups are closed before the handler is nulled because closeTipWindow posts to mHandler;
	 * removeCallbacksAndMessages(null) then drops every pending message.
	 */
	public void destroy() {
		closeDefinitionWindow();
		closeGuiderWindow();
		closeTipWindow();

		unRegisteReceiver();

		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	public RelativeLayout getPauseAdLayout() {
		return mPauseAdLayout;
	}

	/**
	 * Hides the whole overlay and its popups but leaves the battery receiver registered.
	 */
	public void dismissFullCtrl() {
		closeDefinitionWindow();
		closeGuiderWindow();
		closeTipWindow();
		mRootLayout.setVisibility(View.GONE);
		dismissCtrl();
	}

	/**
	 * Shows the root with the bars still hidden, so the first tap reveals them; registering again
	 * is a no-op.
	 */
	public void showFullCtrl() {
		mRootLayout.setVisibility(View.VISIBLE);
		dismissCtrl();
		registeReceiver();
	}

	/**
	 * 检测引导信息
	 */
	public void checkGuider() {
		if (!mCallback.isAdFinished() || null == mCallback
				|| null == mCallback.getCurActivity()) {
			return;
		}
		try {
			// The flag is stored before the image loads, so a failed load in the inner catch still
			// counts as shown and is not retried.
			if (!FSPreference.getInstance().getBoolean(
					FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER)) {
				FSPreference.getInstance().putBoolean(
						FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER, true);

				ImageView imgView = new ImageView(mCallback.getCurActivity());
				try {
					imgView.setBackgroundResource(R.drawable.icon_player_gesture_guide);
				} catch (Throwable e) {
					return;
				}

				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeGuiderWindow();
					}
				});

				// Both -1 values mean MATCH_PARENT, so the guide covers the whole window.
				mGuiderWindow = new PopupWindow(imgView, -1, -1);
				mGuiderWindow.setFocusable(true);

				mGuiderWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "checkGuider()", e);
		}
	}

	public void setDataLayout(IPlayCallback.ParentType type, boolean isVisible) {
		switch (type) {
		case TYPE_DOWNLOAD:
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the controls to their start state: download layout hidden, pause icon, progress 0.
	 */
	public void resetDataLayoutVisible() {
		mDownloadLayout.setVisibility(View.GONE);
		setPlayBtnState(true);
		mSeekBar.setProgress(0);
	}

	/**
	 * Every click cancels the pending auto-hide and, in finally, re-arms it for five seconds
	 * unless isSend was cleared because a popup or the download layout now needs to stay up.
	 */
	@Override
	public void onClick(View v) {
		boolean isSend = true;
		// The clicked view is disabled while its action runs and re-enabled in finally, even when
		// the action throws.
		v.setEnabled(false);
        mTitleName.requestFocus();
		if(mHandler != null){
			mHandler.removeMessages(MSG_DISMISS_CTRL);
		}
		try {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.player_fs_pause_btn:// 暂停播放
				mCallback.playOrPause();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->暂停");
				break;
			case R.id.player_fs_zoom_btn:
			case R.id.player_fs_back_btn:// 回退按钮
				mCallback.back2SmollMode();
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						"大播放器->"
								+ (R.id.player_fs_zoom_btn == viewId ? "小屏"
										: "回退"));
				break;
			case R.id.player_fs_lock_btn:
				lock();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->锁屏");
				break;
			case R.id.player_fs_unlock_btn:
				unLock();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->解锁");
				break;

			case R.id.player_fs_definition_btn:
				// Returns false only when the definition popup was opened, so the bars are not
				// hidden under it; onDismiss re-arms the timer when it closes.
				isSend = clickSwitchDefinition();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->清晰度");
				break;
			case R.id.player_fs_vol_img:
				clickSilentBtn();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->静音");
				break;
			// Shows the download layout in place of the bars and skips the auto-hide, so it stays
			// until something else hides it.
			case R.id.player_fs_download_btn:// 下载按钮
				closeDefinitionWindow();
				mCallback.clickLayout(mDownloadLayout,
						IPlayCallback.ParentType.TYPE_DOWNLOAD);
				mDownloadLayout.setVisibility(View.VISIBLE);
				mTopLayout.setVisibility(View.GONE);
				mBottomCtrlLayout.setVisibility(View.GONE);

				mHandler.removeMessages(MSG_DISMISS_CTRL);
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->下载");
	            isSend=false;
				break;
			// Root taps land here: each tap toggles the bars, and clickRootView also toggles
			// playback on a second tap within 300 ms.
			default:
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
		} catch (Exception e) {
			FSLogcat.d(TAG, "onClick() ", e);
		} finally {
			if(isSend && mHandler != null){
				mHandler.sendEmptyMessageDelayed(MSG_DISMISS_CTRL, 5 * 1000);
			}
			v.setEnabled(true);
		}

	}

	/**
	 * Muting saves the current music volume and sets 0; unmuting restores it, or 15% of the
	 * maximum if the saved value was 0, e.g. max 15 gives (int) 2.25 = 2 and a seek bar percent of
	 * (int) 13.3 = 13.
	 */
	void clickSilentBtn() {
		Context ctx = mCallback.getCurActivity();
		if (ctx == null) {
			return;
		}

		AudioManager audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		if (mHasClkSilent) {
			mHasClkSilent = false;
			int tempVol;
			if (0 == mCurrVolValue) {
				// 最大音量的百分之 15
				tempVol = (int) (audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15);
			} else {
				tempVol = mCurrVolValue;
			}
			int maxVol = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int percent = (int) (tempVol * 100.0 / maxVol);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tempVol, 0);
			mVolSeekbar.setProgress(percent);
		} else {
			mHasClkSilent = true;
			mCurrVolValue = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			mVolSeekbar.setProgress(0);
		}
	}

	/**
	 * A tap more than 300 ms after the sequence start begins a new sequence with count 1. A second
	 * tap within the window toggles playback and resets the count and start time, e.g. taps at 0
	 * and 200 ms trigger one toggle.
	 */
	boolean clickRootView() {
		boolean handled = false;

		if (System.currentTimeMillis() - mRootClkTime > 300) {
			mRootClkTime = System.currentTimeMillis();
			mRootClkCounter = 1;
		} else {
			mRootClkCounter++;
			if (2 == mRootClkCounter) {
				mRootClkCounter = 0;
				// 处理双击
				mCallback.playOrPause();
				mRootClkTime = System.currentTimeMillis();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "大播放器->双击暂停或播放");
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * A tap while the popup is open closes it and keeps isSend true. In single-definition mode, or
	 * with fewer than two definitions, nothing opens. Otherwise the popup is placed just above the
	 * seek bar.
	 */
	boolean clickSwitchDefinition() {
		boolean isSend = true;
		if (mDefitionWindow != null && mDefitionWindow.isShowing()) {
			FSLogcat.d(TAG, "onClick() definition list is showing");
			mDefitionWindow.dismiss();
		} else if (!mIsSingleDefinition) {
			List<FSResolution> definitions = mCallback.getDefinitions();
			if (definitions == null || definitions.size() <= 1) {
				return isSend;
			}

			Context ctx = mCallback.getCurActivity();
			DefinitionAdapter adapter = new DefinitionAdapter(ctx,
					mCallback.getDefinitions());
			adapter.setSelected(mCurrDefinition);

			// The ListView is built once and reused, while a fresh adapter marking the current
			// definition is set on every open.
			if (mDefinitionListView == null) {
				mDefinitionListView = new ListView(ctx);
				mDefinitionListView.setVerticalScrollBarEnabled(false);

				mDefinitionListView.setOnItemClickListener(this);
			}
			mDefinitionListView.setAdapter(adapter);

			int width = ctx.getResources().getDimensionPixelSize(
					R.dimen.player_fs_definition_list_width);
			// Height grows with the list, e.g. a 48 px row dimension and 3 definitions give 144
			// px.
			int height = ctx.getResources()
					.getDimensionPixelSize(
							R.dimen.player_fs_definition_list_height)
					* mCallback.getDefinitions().size();

			mDefitionWindow = new PopupWindow(mDefinitionListView, width,
					height);
			mDefitionWindow.setFocusable(true);
			mDefitionWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#cc000000")));
			mDefitionWindow.setOutsideTouchable(true); // 设置空白区域有响应
			// Routes every close of this popup, including closeDefinitionWindow, to onDismiss.
			mDefitionWindow.setOnDismissListener(this);

			int[] location = new int[2];
			mSDBtn.getLocationOnScreen(location);

			int[] locSeekbar = new int[2];
			mSeekBar.getLocationOnScreen(locSeekbar);

			// 显示在进度条上方
			mDefitionWindow.showAtLocation(mBottomCtrlLayout, Gravity.NO_GRAVITY,
					location[0] - mSDBtn.getWidth() / 2,
					locSeekbar[1] - height);
			isSend = false;
		}

		return isSend;
	}

	/**
	 * Re-arms the five-second hide on every call. When locked only the unlock button appears;
	 * otherwise the bars are shown with the definition button only when a definition is set, and
	 * the lock and zoom buttons only when online.
	 */
	void showCtrl() {
		synchronized (mHandler) {
			mHandler.removeMessages(MSG_DISMISS_CTRL);
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_CTRL, 5 * 1000);
			mIsShowCtrl = true;

			if (mIslockScreen) {
				showLockState();
			} else {
				mTopLayout.setVisibility(View.VISIBLE);
				mBottomCtrlLayout.setVisibility(View.VISIBLE);
				mDownloadLayout.setVisibility(View.GONE);

				if (null == mCurrDefinition) {
					mSDBtn.setVisibility(View.GONE);
				} else {
					mSDBtn.setVisibility(View.VISIBLE);
				}

				if (mCallback.isOnline()) {
					mLockBtn.setVisibility(View.VISIBLE);
					mZoomBtn.setVisibility(View.VISIBLE);
				} else {
					mZoomBtn.setVisibility(View.GONE);
					mLockBtn.setVisibility(View.GONE);
				}

				// Draws the last stored progress, which onPrepare did not draw while the bars were
				// hidden.
				mSeekBar.setProgress(mProgress);
				setTimerText();
			}
		}
	}

	/**
	 * Hides the bars, the unlock button and the definition popup; the lock state is kept, so the
	 * next showCtrl shows only the unlock button.
	 */
	void dismissCtrl() {
		synchronized (mHandler) {
			mIsShowCtrl = false;
			closeDefinitionWindow();
			mUnLockBtn.setVisibility(View.GONE);
			mTopLayout.setVisibility(View.GONE);
			mBottomCtrlLayout.setVisibility(View.GONE);
		}
	}

	void closeDefinitionWindow() {
		if (null != mDefitionWindow) {
			mDefitionWindow.dismiss();
		}
	}

	/**
	 * 关闭引导窗口
	 */
	void closeGuiderWindow() {
		if (null != mGuiderWindow) {
			mGuiderWindow.dismiss();
		}
	}

	/**
	 * Tells the callback first, then closes the definition popup and shows only the unlock button.
	 */
	private void lock() {
		mIslockScreen = true;
		mCallback.lockScreen(true);
		closeDefinitionWindow();
		showLockState();
	}

	public boolean isLockScreen() {
		return mIslockScreen;
	}

	void showLockState() {
		mUnLockBtn.setVisibility(View.VISIBLE);
		mTopLayout.setVisibility(View.GONE);
		mBottomCtrlLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the bars directly; the hide re-armed by onClick hides them again after five seconds.
	 */
	private void unLock() {
		mIslockScreen = false;
		mCallback.lockScreen(false);
		mUnLockBtn.setVisibility(View.GONE);
		mTopLayout.setVisibility(View.VISIBLE);
		mBottomCtrlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Message codes dispatched by FullCtrlHandler.
	 */
	private static final int MSG_SHOW_CTRL = 1;
	private static final int MSG_DISMISS_CTRL = 2;
	private static final int UPDT_GAP = 5 * 1000;

	/** 初始化播放器 */
	private static final int MSG_PREPARE = 3;
	/** 定时器更新播放信息 */
	private static final int MSG_UPDT_PRGRS = 5;
	/** 更新清晰度显示 */
	private static final int MSG_UPDT_DEFI = 7;
	/** 关闭Tip */
	private static final int MSG_CLOSE_TIP = 9;

	/**
	 * Runs on the main looper. Once destroy sets mHandler to null, messages that still arrive are
	 * ignored.
	 */
	class FullCtrlHandler extends Handler {
		public FullCtrlHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			if (mHandler == null) {
				return;
			}

			switch (msg.what) {
			case MSG_SHOW_CTRL:
				removeMessages(MSG_SHOW_CTRL);
				showCtrl();
				break;
			case MSG_DISMISS_CTRL:
				// Removing the other queued hides means the earliest timer to fire hides the bars
				// and cancels the later ones.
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
				// No current definition means nothing to show, so the button is hidden and the
				// enabled state is left as is.
				if (null == mCurrDefinition) {
					mSDBtn.setVisibility(View.GONE);
					break;
				}
				if (mIsSingleDefinition) {
					mSDBtn.setEnabled(false);
					mSDBtn.setTextColor(Color.GRAY);
				} else {
					mSDBtn.setEnabled(true);
					mSDBtn.setTextColor(Color.WHITE);
				}
				mSDBtn.setVisibility(View.VISIBLE);
				mSDBtn.setText(mCurrDefinition.name);// 直接使用name
				break;
			case MSG_CLOSE_TIP:
				closeTipWindow();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Converts the percent progress into a position, e.g. duration 600000 at progress 25 gives
		// 150000, which is reported as the drag start.
		int startPos = mCallback.getDuration() * seekBar.getProgress() / 100;
		try {
			mReporter.startDrag(startPos);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onStartTrackingTouch() ", e);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The raw progress value is passed on; the callback decides how it maps to a position.
		mCallback.seek(seekBar.getProgress());
	}

	/**
	 * 设置加快进度
	 */
	public void setProgressPos(int progress) {
		if (null != mSeekBar) {
			int postion = mSeekBar.getProgress() + progress;
			mSeekBar.setProgress(postion);
		}
	}

	/**
	 * UNKOWN lasts until a move passes the 14 px threshold in processSliding.
	 */
	enum SlideOrientation {
		UNKOWN, HORIZONTAL, VERTICAL;
	}

	/**
	 * The left/right choice uses the down position, e.g. mWidth 1080 and start x 400 < 540 give
	 * volume. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSlideOrientation = SlideOrientation.UNKOWN;
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			processSliding(event, mStartX < mWidth / 2);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			processSlideResult(event, mStartX < mWidth / 2);
			break;
		}

		return false;
	}

	/**
	 * 处理滑动结果
	 */
	void processSlideResult(MotionEvent event, boolean isVol) {
		if (mSlideOrientation != SlideOrientation.UNKOWN) {
			if (mSlideOrientation == SlideOrientation.HORIZONTAL) {
				seek(event);
			} else {
				if (isVol) {
					changeVolume(event, mCallback.getCurActivity());
				} else {
					changeBright(event, mCallback.getCurActivity());
				}
			}
		}
	}

	/**
	 * Sends a relative offset, not a position: a drag of 480 px on a 1920 px root is 0.25 × 120000
	 * = 30000 ms forward, and a leftward drag gives a negative offset.
	 */
	void seek(MotionEvent event) {
		int tempGap = (int) ((event.getX() - mStartX) / mRootLayout.getWidth() * MAX_SLIDE_TIME);
		mCallback.slide(tempGap);
	}

	/**
	 * 处理滑动中
	 */
	void processSliding(MotionEvent event, boolean isVol) {
		// Direction is chosen once, as soon as either distance reaches 14 px; ties go horizontal,
		// e.g. dx 20 and dy 10 give HORIZONTAL.
		if (mSlideOrientation == SlideOrientation.UNKOWN) {
			int hGap = Math.abs((int) (event.getX() - mStartX));
			int vGap = Math.abs((int) (event.getY() - mStartY));
			if (hGap < 14 && vGap < 14) {
				FSLogcat.d(TAG, "slided gap is too short !");
				return;
			}

			if (hGap >= vGap) {
				mSlideOrientation = SlideOrientation.HORIZONTAL;
			} else {
				mSlideOrientation = SlideOrientation.VERTICAL;
				if (isVol) {
					mCurrVolume = ((AudioManager) mCallback.getCurActivity()
							.getSystemService(Context.AUDIO_SERVICE))
							.getStreamVolume(AudioManager.STREAM_MUSIC);
				} else {
					// 255 is the fallback when the setting cannot be read, i.e. full brightness.
					mBright = Settings.System.getInt(mCallback
							.getCurActivity().getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, 255);
					FSLogcat.d("zzx", "mBright==" + mBright);
				}
			}
		}

		// After the first decision this branch repeats on every move, so a gesture cannot switch
		// direction midway.
		if (SlideOrientation.HORIZONTAL == mSlideOrientation) {
			processHorSlide(event);
		} else {
			processVertSlide(event, isVol);
		}
	}

	/**
	 * Only previews the target: it updates the Toast text, the played-time label and the seek bar,
	 * but the seek itself waits for processSlideResult on release. The arrow is forward when dx is
	 * 0 or more.
	 */
	void processHorSlide(MotionEvent event) {
		if (mPrgrsTip == null) {
			Context context = mCallback.getCurActivity();
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(
					R.layout.view_player_fs_prgrs, null);

			mPrgrsTip = new Toast(context);
			mPrgrsTip.setView(view);
			mPrgrsTip.setGravity(Gravity.CENTER, 0, 0);
			mPrgrsTip.setDuration(1000);
		}

		View tempView = mPrgrsTip.getView();
		ImageView slideImgTip = (ImageView) tempView
				.findViewById(R.id.player_fs_slide_tip);
		TextView playInfoView = (TextView) tempView
				.findViewById(R.id.player_fs_prg_text);

		int duration = mCallback.getDuration();
		int targetPos = slidePlayPos(event, duration);
		String currTime = FSTime.getFormatTimeStr(targetPos);
		String prgText = currTime + "/" + FSTime.getFormatTimeStr(duration);
		playInfoView.setText(prgText);
		mPlayTimeView.setText(currTime);

		float tempGap = event.getX() - mStartX;
		if (duration == 0) {
			mSeekBar.setProgress(0);
		} else {
			// Progress is a percentage of the duration, e.g. 90000 of 600000 gives 15; a zero
			// duration is handled separately to avoid dividing by zero.
			mSeekBar.setProgress(targetPos * 100 / duration);
		}
		if (tempGap >= 0) {
			slideImgTip.setImageResource(R.drawable.icon_player_gesture_forward);
		} else {
			slideImgTip
					.setImageResource(R.drawable.icon_player_gesture_backward);
		}
		mPrgrsTip.show();
	}

	/**
	 * return 计算后的播放位置
	 */
	int slidePlayPos(MotionEvent event, int duration) {
		int tempGap = (int) ((event.getX() - mStartX) / mRootLayout.getWidth() * MAX_SLIDE_TIME);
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
	 * 修改声音
	 */
	int changeVolume(MotionEvent event, Context context) {
		int result = 0;
		if (null != context) {
			float tempGap = event.getY() - mStartY;

			int maxHeight = mRootLayout.getHeight();
			float gap = (-tempGap) / maxHeight;

			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			float currPercent = mCurrVolume * 1.0f / maxVolume;
			float percent = currPercent + gap;
			FSLogcat.i(TAG, "changeVolume() gap=" + gap + ",currPercent="
					+ currPercent + ",percent=" + percent);

			if (percent < 0) {
				percent = 0;
			}
			if (percent > 1) {
				percent = 1;
			}
			int targetVol = (int) (maxVolume * percent);
			FSLogcat.d(TAG, "changeVolume() targetVol=" + targetVol);
			try {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						targetVol, 0);
			} catch (Exception e) {
				FSLogcat.d(TAG, "changeVolume()", e);
			}

			result = (int) (100.0f * percent);
		}

		return result;
	}

	/**
	 * Like changeVolume, but only a tenth of the drag counts, e.g. baseline 128 (0.502) with a
	 * half-height upward drag adds 0.05 and returns 55. Only this window's screenBrightness is
	 * written, not the system setting, so the next gesture's baseline comes from the system value
	 * again.
	 */
	int changeBright(MotionEvent event, Context context) {
		int result = 0;
		if (null != context) {
			float tempGap = event.getY() - mStartY;

			int maxHeight = mRootLayout.getHeight();
			float gap = (-tempGap) / maxHeight;

			float currPercent = mBright * 1.0f / 255;
			float percent = (float) (currPercent + gap * 0.1);
			FSLogcat.d("zzx", "changeBright() gap=" + gap + ",currPercent="
					+ currPercent + ",percent=" + percent);

			if (percent < 0) {
				percent = 0;
			}
			if (percent > 1) {
				percent = 1;
			}

			Activity ctx = mCallback.getCurActivity();
			if (null == ctx) {
				result = 100;
			} else {

				// 设置”最低亮度为15%“防止手机黑屏
				if (percent < 0.15f) {
					percent = 0.15f;
				}
				WindowManager.LayoutParams lParam = ctx.getWindow()
						.getAttributes();
				lParam.screenBrightness = percent;
				ctx.getWindow().setAttributes(lParam);
				// mBright keeps the value read when the gesture began, so every move is measured
				// from that baseline.
				result = (int) (100 * percent);
			}
		}

		return result;
	}

	/**
	 * Applies the change on every move, not just on release, and shows its percent in the lazily
	 * built Toast. The silent icon appears only for volume at 0; brightness always uses its own
	 * icon.
	 */
	void processVertSlide(MotionEvent event, boolean isVol) {
		int percent;
		Context context = mCallback.getCurActivity();
		if (mVolTip == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.view_player_fs_vol,
					null);

			mVolTip = new Toast(context);
			mVolTip.setView(view);
			mVolTip.setGravity(Gravity.CENTER, 0, 0);
			mVolTip.setDuration(1000);
		}

		if (isVol) {
			percent = changeVolume(event, context);
		} else {
			percent = changeBright(event, context);
		}

		View tempView = mVolTip.getView();
		TextView volView = (TextView) tempView
				.findViewById(R.id.player_fs_vol_text);
		volView.setText(percent + "%");
		ImageView img = (ImageView) tempView
				.findViewById(R.id.player_gesture_vol_img);

		int brightIcon = R.drawable.icon_player_gesture_brightness;
		if (0 == percent) {
			img.setImageResource(isVol ? R.drawable.icon_player_gesture_silent
					: brightIcon);
		} else {
			img.setImageResource(isVol ? R.drawable.icon_player_gesture_volume
					: brightIcon);
		}

		mVolTip.show();
	}

	/**
	 * A progress of 0 is skipped, so a zero report leaves the bar where it was; seeking is allowed
	 * only when the player reported it. The title is rebuilt only for MSG_PREPARE.
	 */
	private void updatePlayInfo(boolean isUpdateTitle) {
		synchronized (mTimeStr) {
			mPlayTimeView.setText(mTimeStr);
			if (mProgress != 0) {
				mSeekBar.setProgress(mProgress);
			}
			mSeekBar.setEnabled(mSeekable);
			setTimerText();
		}

		if (isUpdateTitle) {
			VideoParam param = mCallback.getVideoName();
			if (param != null) {
				// 电影、电视剧、综艺
				if (param.isMedia) {
					mTitleName.setText(FSDataFormat.getMediaDispName(param.mediaName,
							param.episodeNum, param.subjectVideoName));
				} else {// 花絮、资讯(纪录片和其他)
					mTitleName.setText(param.subjectVideoName);
				}
			}
		}
	}

	/**
	 * position indexes the callback's current definition list, the same list the adapter was built
	 * from. Picking the definition already in use, matched by code ignoring case, changes nothing
	 * and leaves the popup open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null == mCurrDefinition
				|| TextUtils.isEmpty(mCurrDefinition.code)) {
			return;
		}

		FSResolution definition = null;
		try {
			definition = mCallback.getDefinitions().get(position);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onItemClick() ", e);
		}

		if (null != definition && !mCurrDefinition.code.equalsIgnoreCase(definition.code)) {
			// 直接获取name
			mSDBtn.setText(definition.name);
			mCurrDefinition = definition;
			closeDefinitionWindow();

			mCallback.switchDefinition(position);
		}
	}

	/**
	 * Dispatches by seek bar id; for volume the icon follows the bar's own current progress, and 0
	 * shows the silent image.
	 */
	void processAdjustSeek(SeekBar seekBar, int progress) {
		switch (seekBar.getId()) {
		case R.id.player_fs_vol_seekbar:
			if (0 == seekBar.getProgress()) {
				mSilentBtn.setImageResource(R.drawable.icon_player_fs_silent_img);
			} else {
				mSilentBtn.setImageResource(R.drawable.icon_mp_volume);
			}
			seekVolume(progress);
			break;
		case R.id.player_fs_bright_seekbar:
			seekBright(progress);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps 0–100 to 0.0–1.0 with a floor of 0.15, e.g. progress 10 gives 0.15 and progress 60
	 * gives 0.6.
	 */
	void seekBright(int progress) {
		Activity ctx = mCallback.getCurActivity();
		if (ctx != null) {
			float brightness = progress / 100.0f;
			// 防止黑屏
			if (brightness < 0.15) {
				brightness = 0.15f;
			}
			WindowManager.LayoutParams lParam = ctx.getWindow().getAttributes();
			lParam.screenBrightness = brightness;
			ctx.getWindow().setAttributes(lParam);
		}
	}

	/**
	 * Integer scaling of the percent to the stream range, e.g. max 15 at progress 50 gives 7.
	 */
	void seekVolume(int progress) {
		Context ctx = mCallback.getCurActivity();
		if (ctx != null) {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int tempVolume = maxVolume * progress / 100;
			audioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
		}
	}

	/**
	 * Shows the local time as 24-hour HH:mm, with a new formatter on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setTimerText() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		mTimeView.setText(sdf.format(new Date(System.currentTimeMillis())));
	}

	private void setBatteryLev(Intent intent) {
		if (mHandler == null) {
			return;
		}

		if (mBatteryImg == null) {
			return;
		}

		if (null == intent) {
			return;
		}

		// These are the standard battery broadcast extras; the defaults 0 and 100 apply when they
		// are absent.
		int temp = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);

		// Guards the division below; a zero scale leaves the icon unchanged.
		if (scale == 0) {
			return;
		}

		int curPower = temp * 100 / scale;

		// Buckets of 12 percent select one of eight icons, e.g. 50% gives 4 and power5. 96–100%
		// give 8 and fall into the default, which shares power8 with 84–95%.
		curPower = curPower / 12;
		switch (curPower) {
		case 0:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power1);
			break;
		case 1:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power2);
			break;
		case 2:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power3);
			break;
		case 3:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power4);
			break;
		case 4:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power5);
			break;
		case 5:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power6);
			break;
		case 6:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power7);
			break;
		case 7:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power8);
			break;
		default:
			mBatteryImg
					.setImageResource(R.drawable.icon_player_battery_power8);
			break;
		}
	}

	/**
	 * Fires whenever the definition popup closes, by any route, and re-arms the five-second hide.
	 */
	@Override
	public void onDismiss() {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_CTRL, 5 * 1000);
		}
	}

	/**
	 * Returns false, so no key event is consumed here.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Handles only battery-change broadcasts; a null intent or an empty action is ignored.
	 */
	class FullControlBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				setBatteryLev(intent);
			}
		}
	}
}
