/*
 * Runs the small-screen player's control overlay. It binds the views found under a given root,
 * flips between a permanent bar and a temporary bar on each click, and turns horizontal or
 * vertical drags on the root view into seek or music-volume changes with toast feedback. Playback
 * actions go out through the IFullScreenCallback, and drag start positions go to the
 * PlayReportKeeper. Progress text, seek position and seekability arrive through onPrepare and are
 * only stored there; a handler on the main looper applies them to the views, hides the temporary
 * bar after a delay and closes the next-episode popup. After destroy the handler is null, so
 * onPrepare and messages already queued do nothing.
 */
package com.obrilor.kuaikan.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.FullCtrlView.SlideOrientation;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSTime;

/**
 * Serves as the click listener for the root view and every button, the touch listener for the root
 * view, and the seek-bar listener; setListener registers all three roles.
 */
public class SmallCtrlView implements OnClickListener, OnSeekBarChangeListener,
		OnTouchListener
{
	private final String TAG = "SmallCtrlView";

	/**
	 * UPDT_GAP is how many milliseconds the temporary bar stays up after a click. MAX_SLIDE_TIME
	 * is the seek offset in milliseconds for a drag across the full root width, so a drag over
	 * half the width means 60000 ms.
	 */
	private final int UPDT_GAP = 5000, MAX_SLIDE_TIME = 120000;
	private LinearLayout mPermanentLayout, mTemporaryLayout;
	private ImageView mPermExpandBtn, mTempExpandBtn, mPermPlayBtn,
			mTempCenterPlayBtn, mTempBottomPlayBtn, mPermBackBtn,
			mTempBackBtn;
	private FrameLayout mRootView;
	private SeekBar mSeekBar;
	private TextView mPlayTimeView, mTitleName;

	private Toast mPrgrsTip;// 快进快退提示
	private Toast mVolTip;// 音量提示

	private String mTimeStr = "";
	private int mProgress;
	private boolean mSeekable = false;
	/**
	 * Reset to UNKOWN on every ACTION_DOWN and fixed by the first move that passes the distance
	 * threshold.
	 */
	private SlideOrientation mSlideOrientation;
	// 用于双击判断
	private long mRootClkTime = System.currentTimeMillis(), mRootClkCounter;
	// 记录下每次单击时临时/永久控制栏的变化状态
	private boolean mIsShowCtrl = false;

	/**
	 * Touch-down coordinates; every move and the final up event are measured against these.
	 */
	private float mStartX, mStartY;
	// 用于保存当前的音量
	private int mCurrVolume = 0;

	private SmallCtrlHandler mHandler;
	private IFullScreenCallback mCallback;
	private PlayReportKeeper mReporter;
	private PopupWindow mNextNotifyWin;// 用于提醒下一集的相关信息

	@SuppressLint({ "RtlHardcoded" })
	public SmallCtrlView(View root, IFullScreenCallback callback,
			PlayReportKeeper reporter)
	{
		mCallback = callback;
		mReporter = reporter;
		// Built on the main looper so the view updates requested from onPrepare run on the UI
		// thread.
		mHandler = new SmallCtrlHandler(Looper.getMainLooper());

		mRootView = (FrameLayout) root.findViewById(R.id.player_ss_layout);
		mPermanentLayout = (LinearLayout) root
				.findViewById(R.id.permanent_ctrl_layout);
		mTemporaryLayout = (LinearLayout) root
				.findViewById(R.id.temprary_ctrl_layout);
		mSeekBar = (SeekBar) root.findViewById(R.id.temprary_play_prgrs);

		mPermBackBtn = (ImageView) root.findViewById(R.id.permanent_back_btn);
		mTempBackBtn = (ImageView) root.findViewById(R.id.temprary_back_btn);
		mPermExpandBtn = (ImageView) root
				.findViewById(R.id.permanent_expand_btn);
		mTempExpandBtn = (ImageView) root
				.findViewById(R.id.temprary_expand_btn);
		mPermPlayBtn = (ImageView) root.findViewById(R.id.permanent_play_btn);
		mTempCenterPlayBtn = (ImageView) root
				.findViewById(R.id.temprary_play_btn);
		mPlayTimeView = (TextView) root.findViewById(R.id.temprary_play_time);
		mTitleName = (TextView) root.findViewById(R.id.player_ss_title);
		mTempBottomPlayBtn = (ImageView) root
				.findViewById(R.id.player_ss_play_btn);

		// 防止绘制异常的开始状态
		dismissCtrl();
		setListener();
	}

	/**
	 * Shows a one-line black popup with the next-episode text near the bottom of the root view,
	 * replacing any popup already shown, and queues its close for 5000 ms later. An empty name, or
	 * a callback with no activity, leaves everything unchanged.
	 */
	public void showNextTip(String name)
	{
		if (TextUtils.isEmpty(name))
		{
			return;
		}
		Context context = mCallback.getActivity();
		if (null == context)
		{
			return;
		}
		this.mHandler.sendEmptyMessageDelayed(
				mHandler.MSG_CLOSE_TIP, 5000);
		TextView textview = new TextView(context);
		String tipText = context.getString(
				R.string.plauer_play_next_tip_text)
				+ name;
		textview.setTextColor(Color.WHITE);
		textview.setSingleLine();
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimensionPixelSize(
						R.dimen.player_next_play_tip_text_size));
		textview.setText(tipText);
		textview.setBackgroundColor(Color.BLACK);
		textview.setGravity(Gravity.CENTER);
		// The width is estimated rather than measured: a per-character dimension times the text
		// length, so 20 px per character and 12 characters give 240 px.
		int width = context
				.getResources()
				.getDimensionPixelSize(
						R.dimen.player_next_play_tip_virt_size)
				* tipText.length();
		int height = context
				.getResources()
				.getDimensionPixelSize(
						R.dimen.player_next_play_tip_height);

		// The old popup is dismissed first so that the field always refers to the window currently
		// on screen.
		if (null != this.mNextNotifyWin)
		{
			this.mNextNotifyWin.dismiss();
		}

		this.mNextNotifyWin = new PopupWindow(textview, width, height);
		this.mNextNotifyWin.setFocusable(false);// 保证点PopupWindow以外的地方能让其消失
		this.mNextNotifyWin.setOutsideTouchable(true);

		// Both offsets come only from the root's size: a 720 px root and a 240 px popup give x =
		// 240, which centres the popup, and y puts its bottom on the root's height.
		int x = (this.mRootView.getWidth() - width) / 2;
		int y = this.mRootView.getHeight() - height;

		this.mNextNotifyWin.showAtLocation(
				this.mRootView, Gravity.LEFT | Gravity.TOP,
				x, y);
	}

	/**
	 * Called by the delayed close message, by dismissSmllCtrl and by destroy.
	 */
	private void closeTipWindow()
	{
		if (null != this.mNextNotifyWin)
		{
			this.mNextNotifyWin.dismiss();
		}
	}

	void setListener()
	{
		mRootView.setOnClickListener(this);
		mRootView.setOnTouchListener(this);
		mPermBackBtn.setOnClickListener(this);
		mTempBackBtn.setOnClickListener(this);
		mPermExpandBtn.setOnClickListener(this);
		mTempExpandBtn.setOnClickListener(this);
		mPermPlayBtn.setOnClickListener(this);
		mTempCenterPlayBtn.setOnClickListener(this);
		mTempBottomPlayBtn.setOnClickListener(this);

		mSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * 准备完成后代理传播信息
	 * 
	 * @param isPrepared
	 * @param progress
	 * @param timeStr
	 * @param isSeekable
	 */
	public void onPrepare(boolean isPrepared, int progress, String timeStr,
			boolean isSeekable)
	{
		if (null == mHandler)
		{
			return;
		}
		// The values are only stored here; the handler copies them into the views later on the
		// main looper.
		synchronized (mTimeStr)
		{
			mTimeStr = timeStr;
			mProgress = progress;
			mSeekable = isSeekable;
		}
		if (isPrepared)
		{
			mHandler.sendEmptyMessage(
					this.mHandler.MSG_PREPARE);
		}
		else
		{
			// Plain progress updates are forwarded only while the temporary bar is showing, and at
			// most one update message waits in the queue at a time.
			if (mIsShowCtrl && !mHandler.hasMessages(this.mHandler.MSG_UPDT_PRGRS))
			{
				// 更新播放时间时，不需要执行播放状态的改变
				mHandler.sendEmptyMessage(this.mHandler.MSG_UPDT_PRGRS);
			}
		}
	}

	/**
	 * Removes every pending message before clearing the handler, so no hide, update or close runs
	 * afterwards.
	 */
	public void destroy()
	{
		closeTipWindow();
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	/**
	 * Returns the controls to the playing look with the seek bar at zero, which updatePlayInfo
	 * itself never does.
	 */
	public void resetDataLayoutVisible()
	{
		setPlayBtnState(true);
		mSeekBar.setProgress(0);
	}

	/**
	 * While playing, both large play buttons are hidden and the bottom button shows the pause
	 * icon; while paused, they come back and it shows the play icon.
	 */
	public void setPlayBtnState(boolean isPlaying)
	{
		if (isPlaying)
		{
			mPermPlayBtn.setVisibility(View.INVISIBLE);
			mTempCenterPlayBtn.setVisibility(View.INVISIBLE);
			mTempBottomPlayBtn
					.setImageResource(R.drawable.icon_player_small_pause);
		}
		else
		{
			mPermPlayBtn.setVisibility(View.VISIBLE);
			mTempCenterPlayBtn.setVisibility(View.VISIBLE);
			mTempBottomPlayBtn
					.setImageResource(R.drawable.icon_player_small_play);
		}
	}

	/**
	 * Besides hiding the overlay, this resets it to the permanent bar, so showSmllCtrl brings it
	 * back in that state.
	 */
	public void dismissSmllCtrl()
	{
		mRootView.setVisibility(View.GONE);
		closeTipWindow();
		dismissCtrl();
	}

	public void showSmllCtrl()
	{
		mRootView.setVisibility(View.VISIBLE);
	}

	/**
	 * After its own action, every click, whether on a button or on the root view, also flips
	 * between the temporary and permanent bars.
	 */
	@Override
	public void onClick(View v)
	{
		// The view stays disabled only while this method runs and is enabled again at its end.
		v.setEnabled(false);
		// 保证临时控制条可以消失
		mTitleName.requestFocus();
		// Dropping any pending hide keeps an earlier timeout from closing the bar that this click
		// may show again.
		mHandler.removeMessages(this.mHandler.MSG_HIDE_TEMP_CTRL);
		switch (v.getId())
		{
		case R.id.permanent_back_btn:
		case R.id.temprary_back_btn:
		{
			mCallback.finish();
			FSLogger.getInstance().logi(LT.ACTION, "\u5c0f\u64ad\u653e\u5668->\u56de\u9000");
		}
			break;
		case R.id.permanent_expand_btn:
		case R.id.temprary_expand_btn:
		{
			mCallback.expand2FullMode();
			FSLogger.getInstance().logi(LT.ACTION, "\u5c0f\u64ad\u653e\u5668->\u5168\u5c4f");
		}
			break;
		case R.id.permanent_play_btn:
		case R.id.temprary_play_btn:
		{
			mCallback.playOrPause();
			// The large buttons are hidden at once instead of waiting for a later setPlayBtnState
			// call.
			mPermPlayBtn.setVisibility(View.INVISIBLE);
			mTempCenterPlayBtn.setVisibility(View.INVISIBLE);
			FSLogger.getInstance().logi(LT.ACTION, "\u5c0f\u64ad\u653e\u5668->\u4e2d\u592e\u64ad\u653e");
		}
			break;
		case R.id.player_ss_play_btn:
		{
			mCallback.playOrPause();
			FSLogger.getInstance().logi(LT.ACTION, "\u5c0f\u64ad\u653e\u5668->\u64ad\u653e/\u6682\u505c");
		}
			break;
		default:// R.id.player_ss_layout
		{
			// The return value is ignored, so the bar toggle below still runs on the second click
			// of a double click.
			clickRootView();
		}
		break;
		}

		// A visible temporary bar is hidden. Otherwise it is shown with the seek bar at the last
		// stored progress, and a hide is queued UPDT_GAP ms later.
		if (mTemporaryLayout.getVisibility() == View.VISIBLE)
		{
			mIsShowCtrl = false;
			mTemporaryLayout.setVisibility(View.GONE);
			mPermanentLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mIsShowCtrl = true;
			mTemporaryLayout.setVisibility(View.VISIBLE);
			mPermanentLayout.setVisibility(View.GONE);
			mSeekBar.setProgress(mProgress);
			mHandler.sendEmptyMessageDelayed(mHandler.MSG_HIDE_TEMP_CTRL,
					UPDT_GAP);
		}
		v.setEnabled(true);
	}

	/**
	 * Detects a double click on the root view. A click more than 300 ms after mRootClkTime starts
	 * a new count at 1. A second click inside that window toggles play/pause, clears the count and
	 * returns true. Clicks at 0 and 200 ms toggle; clicks at 0 and 400 ms do not.
	 */
	boolean clickRootView()
	{
		// 双击事件
		if ((System.currentTimeMillis() - mRootClkTime) > 300)
		{
			mRootClkTime = System.currentTimeMillis();
			mRootClkCounter = 1;
		}
		else
		{
			mRootClkCounter++;
			if (2 == mRootClkCounter)
			{
				mRootClkCounter = 0;
				mCallback.playOrPause();
				mRootClkTime = System.currentTimeMillis();
				FSLogger.getInstance().logi(LT.ACTION, "\u5c0f\u64ad\u653e\u5668->\u53cc\u51fb\u64ad\u653e/\u6682\u505c");
				return true;
			}
		}
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// 发送拖动播放前的时间点的上报信息
		int startPos = mCallback.getDuration() * seekBar.getProgress() / 100;
		try {
			// A failure in the reporter is logged and does not affect the drag.
			mReporter.startDrag(startPos);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onStartTrackingTouch() ", e);
		}
	}

	/**
	 * 手动拖动结束后处理
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		int progress = seekBar.getProgress();
		// The same progress value that onStartTrackingTouch scales by duration/100 is passed here
		// unscaled.
		mCallback.seek(progress);
	}

	/**
	 * Sets the resting state; clearing mIsShowCtrl also stops onPrepare from forwarding plain
	 * progress updates.
	 */
	private void dismissCtrl()
	{
		mIsShowCtrl = false;
		mTemporaryLayout.setVisibility(View.GONE);
		mPermanentLayout.setVisibility(View.VISIBLE);
	}

	private void updatePlayInfo(boolean isInited)
	{
		synchronized (mTimeStr)
		{
			mPlayTimeView.setText(mTimeStr);
			// A progress of 0 leaves the seek bar where it is.
			if (0 != mProgress)
			{
				mSeekBar.setProgress(mProgress);
			}
			mSeekBar.setEnabled(mSeekable);
		}
		if (isInited)
		{
			VideoParam param = mCallback.getVideoName();
			if (null != param)
			{
				// Media items get a name built from the media name, episode number and subject
				// name; other items show only the subject name.
				if (param.isMedia)
				{
					mTitleName.setText(FSDataFormat.getMediaDispName(
							param.mediaName,
							param.episodeNum, param.subjectVideoName));
				}
				else
				{
					mTitleName.setText(param.subjectVideoName);
				}
			}
		}
	}

	/**
	 * Down records the origin and resets the orientation, moves show a live preview, and up,
	 * cancel or outside commit the result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mSlideOrientation = SlideOrientation.UNKOWN;
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			processSliding(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// 处理结束时
			processSlideResult(event);
			break;
		default:
			break;
		}
		// 没有返回true,由于第一个单击事件需要mRootView处理，结果上层控制，暂时返回为false
		return false;
	}

	/**
	 * The orientation is chosen once per gesture. The first move that goes at least 14 px on
	 * either axis picks horizontal when the horizontal distance is at least the vertical one, so
	 * dx 20 and dy 15 gives horizontal. Later moves keep that choice even if the finger changes
	 * direction.
	 */
	void processSliding(MotionEvent event)
	{
		if (mSlideOrientation == SlideOrientation.UNKOWN)
		{
			int hGap = Math.abs((int) (event.getX() - mStartX));
			int vGap = Math.abs((int) (event.getY() - mStartY));
			// 判断滑动间距大于一定情况下才执行
			if (hGap < 14 && vGap < 14)
			{
				FSLogcat.d(TAG, "slided gap is too short !");
				return;
			}
			if (hGap >= vGap)
			{
				mSlideOrientation = SlideOrientation.HORIZONTAL;
			}
			else
			{
				// The starting volume is read only once per gesture, so each move is measured from
				// it rather than added on top of the previous move.
				mSlideOrientation = SlideOrientation.VERTICAL;
				// 在用户第一次操作音量时记录当前的音量
				mCurrVolume = ((AudioManager) mCallback.getActivity()
						.getSystemService(
								Context.AUDIO_SERVICE))
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		}
		// 手动调节进度或音量
		if (SlideOrientation.HORIZONTAL == mSlideOrientation)
		{
			processHorSlide(event);
		}
		else
		{
			processVertSlide(event);
		}
	}

	/**
	 * 处理左右滑动展示信息
	 * 
	 * @param event
	 */
	void processHorSlide(MotionEvent event)
	{
		// The toast is built once and keeps the position worked out from the root's size at that
		// moment. This method only previews; the seek happens on finger up.
		if (null == mPrgrsTip)
		{
			Context context = mCallback.getActivity();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_player_fs_prgrs, null);
			mPrgrsTip = new Toast(context);
			mPrgrsTip.setView(view);
			mPrgrsTip.setGravity(Gravity.TOP | Gravity.LEFT,
					mRootView.getWidth() * 2 / 5,
					mRootView.getHeight() * 2 / 5);
			mPrgrsTip.setDuration(1000);
		}

		View tempView = mPrgrsTip.getView();
		ImageView slideImgTip = (ImageView) tempView
				.findViewById(R.id.player_fs_slide_tip);
		TextView playInfoView = (TextView) tempView
				.findViewById(R.id.player_fs_prg_text);

		int duration = mCallback.getDuration();
		int targetPos = slidePlayPos(event, duration);
		String prgText = FSTime.getFormatTimeStr(targetPos) + "/"
				+ FSTime.getFormatTimeStr(duration);
		playInfoView.setText(prgText);
		// The icon follows the sign of the total offset from the start point, not the direction of
		// the latest move.
		if (event.getX() - mStartX >= 0)
		{
			slideImgTip.setImageResource(R.drawable.icon_player_gesture_forward);
		}
		else
		{
			slideImgTip
					.setImageResource(R.drawable.icon_player_gesture_backward);
		}
		// 开始显示
		mPrgrsTip.show();
	}

	/**
	 * With a 720 px root, a 180 px drag to the right gives 180/720 × 120000 = 30000 ms; from a
	 * current position of 30000 that yields 60000, which is then clamped to the range 0..duration.
	 */
	int slidePlayPos(MotionEvent event, int duration)
	{
		int tempGap = (int) (((event.getX() - mStartX) / mRootView.getWidth()) * MAX_SLIDE_TIME);

		int pos = mCallback.getCurrentPos() + tempGap;
		if (pos < 0)
		{
			pos = 0;
		}
		if (pos > duration)
		{
			pos = duration;
		}
		return pos;
	}

	/**
	 * Dragging upward raises the volume: the drag's share of the root height is added to the
	 * starting volume's share of the maximum. With a maximum of 15, a starting volume of 6 (0.4)
	 * and an upward drag of a quarter of the height, percent is 0.65, the volume is set to (int)
	 * 9.75 = 9, and 65 is returned.
	 */
	int changeVolume(MotionEvent event, Context context)
	{
		float tempGap = event.getY() - mStartY;
		int maxHeight = mRootView.getHeight();
		float gap = -tempGap / maxHeight;

		// A null context returns 0 and leaves the volume unchanged.
		if (null == context)
		{
			return 0;
		}
		
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// 在初始百分比上加上上下滑动移动的百分比，处理获得最终的百分比
		float currPercent = mCurrVolume * 1.0f / maxVolume;
		float percent = currPercent + gap;

		FSLogcat.i(TAG, "changeVolume() gap=" + gap + ",currPercent="
				+ currPercent + ",percent=" + percent);

		/**---------------- 处理百分比提供给音量设置的数值 ----------------------*/
		// 限制最大/最小百分比
		if (percent < 0)
		{
			percent = 0.0f;
		}
		if (percent > 1.0f)
		{
			percent = 1.0f;
		}
		int targetVol = (int) (maxVolume * percent);

		FSLogcat.d(TAG, "changeVolume() targetVol=" + targetVol);

		try
		{
			// Flags 0 change the volume without showing the system volume panel; any exception is
			// logged and the percentage is still returned.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					targetVol, 0);
		}
		catch (Exception e)
		{
			FSLogcat.d(TAG, "changeVolume()", e);
		}
		// The value is computed after clamping, so it is always within 0..100.
		return (int) (percent * 100);
	}

	/**
	 * 处理上下滑动展示信息
	 * 
	 * @param event
	 */
	void processVertSlide(MotionEvent event)
	{
		Context context = mCallback.getActivity();
		int percent = changeVolume(event, context);
		// 生成提示框
		if (null == mVolTip)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_player_fs_vol, null);
			mVolTip = new Toast(context);
			mVolTip.setView(view);
			mVolTip.setGravity(Gravity.TOP | Gravity.LEFT,
					mRootView.getWidth() * 2 / 5,
					mRootView.getHeight() * 2 / 5);
			mVolTip.setDuration(1000);
		}

		View tempView = mVolTip.getView();
		TextView volView = (TextView) tempView
				.findViewById(R.id.player_fs_vol_text);
		volView.setText(percent + "%");

		ImageView img = (ImageView) tempView
				.findViewById(R.id.player_gesture_vol_img);
		// A result of 0 shows the silent icon; any other value shows the volume icon.
		if (percent == 0)
		{
			img.setImageResource(R.drawable.icon_player_gesture_silent);
		}
		else
		{
			img.setImageResource(R.drawable.icon_player_gesture_volume);
		}
		// 展示
		mVolTip.show();
	}

	/**
	 * A gesture that never passed the 14 px threshold changes nothing here, leaving the tap to
	 * onClick. For a vertical gesture the final volume is applied once more.
	 */
	void processSlideResult(MotionEvent event)
	{
		if (mSlideOrientation == SlideOrientation.UNKOWN)
		{// 上面判断需要足够的间隔才会执行，此处不执行任何操作
			return;
		}
		else if (mSlideOrientation == SlideOrientation.HORIZONTAL)
		{// 快进快退操作
			seek(event);
		}
		else
		{// 音量调整
			changeVolume(event, mCallback.getActivity());
		}
	}
	
	/**
	 * Uses the same offset formula as slidePlayPos, but passes only the relative offset to the
	 * callback, without the clamping used for the preview.
	 */
	void seek(MotionEvent event)
	{
		int tempGap = (int) (((event.getX() - mStartX) / mRootView.getWidth()) * MAX_SLIDE_TIME);
		mCallback.slide(tempGap);
	}

	/**
	 * Runs on the main looper; every view update requested by onPrepare or by a delayed timer
	 * passes through here.
	 */
	class SmallCtrlHandler extends Handler
	{
		private final int MSG_UPDT_PRGRS = 5, MSG_CLOSE_TIP = 7;
		public final int MSG_PREPARE = 3, MSG_HIDE_TEMP_CTRL = 1;

		public SmallCtrlHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// mHandler is null after destroy, so a message that was already being dispatched is
			// dropped.
			if ((msg == null) || (mHandler == null)) return;

			switch (msg.what)
			{
			case MSG_HIDE_TEMP_CTRL:
				dismissCtrl();
				break;
			case MSG_UPDT_PRGRS:
				updatePlayInfo(false);
				break;
			case MSG_PREPARE:
				updatePlayInfo(true);
				break;
			case MSG_CLOSE_TIP:
				SmallCtrlView.this.closeTipWindow();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
