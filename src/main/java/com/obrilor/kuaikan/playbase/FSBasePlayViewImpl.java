/*
 * Builds a playback view from a subclass-supplied video view, an optional cover view and a
 * mobile-network hint view, links the video and cover views to each other, and starts a
 * screen-state monitor. start() saves the param and may rebuild everything through reset(). It
 * then either shows the hint, or requests the URL and starts the video view when playAD() returns
 * false. The hint view's callbacks pause playback while the hint is up, and once the user agrees
 * they re-run start() or resume(). stop() stops, detaches and nulls every child and the monitor,
 * so most calls do nothing until start() rebuilds them.
 */
package com.obrilor.kuaikan.playbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.playbase.ScreenStateMonitor.ScreenStateListener;
import com.obrilor.kuaikan.playbase.ScreenStateMonitor.ScreenStateUtils;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

/**
 * “频道和剧集”基类播放器实现
 */
public abstract class FSBasePlayViewImpl extends FSBasePlayView {

	private static final String TAG = FSBasePlayViewImpl.class.getSimpleName();

	private FSBasePlayVideoView mVideoView;
	private FSBasePlayCoverView mCoverView;
	private FSBasePlayHint3GView m3GHintView;

	private OnFSBasePlayViewCallback mCallback;
	private Context mContext;

	/**
	 * Passed to the video view's resume(); cleared by stop().
	 */
	private boolean mIsADFinished = false;
	/**
	 * Set once the user agrees in the hint callback, after which isShow3GHint() stays false;
	 * stop() does not clear it.
	 */
	private boolean mIsAgree3GPlay = false;

	private FSBasePlayParam mParam = null;

	private ScreenStateMonitor mScreenMonitor;

	/**
	 * Chooses in on3GAgreed() between replaying start() and calling resume().
	 */
	private boolean mIsTrulyPlayed = false; // 实际是否播放；
	private boolean mEnable3GHint = false; // 是否启用3G / 非wifi网络显示提示
	
	/**
	 * True after construction and stop(); start() sets it false once playback is requested, so a
	 * second start() with the same param still goes through reset().
	 */
	private boolean isNormalInvoke = true;

	@SuppressLint("NewApi")
	public FSBasePlayViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	
	public FSBasePlayViewImpl(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	
	public FSBasePlayViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected abstract FSBasePlayCoverView createCoverView(Context context);

	protected abstract FSBasePlayVideoView createVideoView(Context context);

	@Override
	public void setDisplay(SurfaceHolder holder) {
		try {
			if (mVideoView != null) {
				mVideoView.setDisplay(holder);
			}
		} catch (Throwable e) {
			FSLogcat.e(TAG, "setDisplay", e);
		}
	}

	@Override
	public void discardExternalDisplay() {
		try {
			if (mVideoView != null) {
				mVideoView.discardExternalDisplay();
			}
		} catch (Throwable e) {
			FSLogcat.e(TAG, "discardExternalDisplay", e);
		}
	}

	@Override
	public void seekTo(int positionInMills) {
		if (mVideoView != null) {
			mVideoView.seekTo(positionInMills);
		}
	}

	@Override
	public boolean isPlaying() {
		return mVideoView != null && mVideoView.isPlaying();
	}

	/**
	 * 开始播放
	 */
	@Override
	public void start(FSBasePlayParam param) {
		FSLogcat.e(TAG, "start!!!!!");
		if (null == param) {
			FSLogcat.e(TAG, "LiveParam cannot be null!");
			return;
		}
		// && binds tighter than ||, so a reset happens on a different param, on any repeated
		// start, or after stop() has nulled the video view.
		if (mParam != null && mParam != param || !isNormalInvoke || mVideoView == null) {
			FSLogcat.d(TAG, "LiveParam mParam != param,reset!");
			reset();
		}
		mParam = param;
		if (mCoverView != null) {
			mCoverView.setTitle(mParam.mediaName);
		}
		// Returning here leaves mIsTrulyPlayed false, so agreeing later re-runs start(mParam).
		if (isShow3GHint()) {
			FSLogcat.d(TAG, "when play,net is 3G :return");
			m3GHintView.setVisibility(View.VISIBLE);
		} else {
			mIsTrulyPlayed = true;
			FSLogcat.d(TAG,
					"play,MediaID ==" + param.mediaID + "ChannelCode=="
							+ param.channelCode + "name=" + param.mediaName);
			if (mVideoView != null) {
				mVideoView.requestURL(param);
			}
			// With the default playAD() of true, the video view is not started here.
			if (!playAD() && mVideoView != null) {
				mVideoView.start();
			}
			/**
			 * 非通常调用标记
			 */
			isNormalInvoke = false;
		}
	}

	@Override
	public void pause() {
		FSLogcat.d(TAG, "entry pause");
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	public void resume() {
		FSLogcat.d(TAG, "entry resume");
		// While the hint is up, resume does nothing, even when called from onUserPresent().
		if (!is3GHintShow) {
			if (ScreenStateUtils.isScreenLocked(mContext)) {
				FSLogcat.d(TAG, "when resume,isScreenLocked,return");
			} else if (mVideoView != null) {
				mVideoView.resume(mIsADFinished);
			}
		}
	}

	@Override
	public void stop() {
		// After this, most methods do nothing until start() rebuilds the children via reset().
		FSLogcat.d(TAG, "entry stop");
		if (mVideoView != null) {
			mVideoView.stop();
			removeView(mVideoView);
			mVideoView = null;
		}
		if (mCoverView != null) {
			mCoverView.stop();
			removeView(mCoverView);
			mCoverView = null;
		}
		if (m3GHintView != null) {
			m3GHintView.stop();
			removeView(m3GHintView);
			m3GHintView = null;
		}
		if (mScreenMonitor != null) {
			FSLogcat.d(TAG,
					"entry destroy,mScreenMonitor != null,stopMonitor");
			mScreenMonitor.stopMonitor();
			mScreenMonitor = null;
		}
		mIsADFinished = false;
		mIsTrulyPlayed = false;
		// The next start() still resets, because mVideoView is now null.
		isNormalInvoke = true;
	}

	@Override
	public int getDuration() {
		return (mVideoView != null) ? mVideoView.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return (mVideoView != null) ? mVideoView.getCurrentPosition() : 0;
	}

	private void init(Context context) {
		// Views come first so initInteraction() can link them, then the observers.
		initView(context);
		initInteraction();
		initObserver(context);
	}

	private void initView(Context context) {
		mVideoView = createVideoView(context);
		mCoverView = createCoverView(context);
		m3GHintView = new FSBasePlayHint3GView(context);
		
		// Each child fills the parent; they are added in the order video, cover, hint.
		addView(mVideoView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		if (mCoverView != null) {
			addView(mCoverView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		
		addView(m3GHintView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// Stays GONE until start() finds isShow3GHint() true.
		m3GHintView.setVisibility(View.GONE);
	}

	private void initInteraction() {
		// With no cover view, the video view is left unlinked.
		if (mVideoView != null && mCoverView != null) {
			mVideoView.setCoverView(mCoverView);
			mCoverView.setPlayer(mVideoView);
		}
	}

	/**
	 * mEnable3GHint is still false during construction, because enable3GHint() can only run
	 * afterwards, so enable3GHint() attaches the net observer itself when it enables the hint.
	 */
	private void initObserver(Context context) {
		pauseMusicService(context);
		initScreenObserver(context);
		if(mEnable3GHint) {
			initNetObserver();
		}
	}

	/**
	 * Pause music notice.
	 * 
	 * @param context
	 *            the context
	 */
	private void pauseMusicService(Context context) {
		/**
		 * 通知音乐服务暂停播放
		 */
		Intent i = new Intent(
				"com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		// Sent on every init, so also on each reset().
		context.sendBroadcast(i);
	}

	private void initScreenObserver(Context context) {
		mScreenMonitor = new ScreenStateMonitor(context,
				mScreenStateListener);
		// A new monitor on each init; stop() stops the previous one so a reset does not leave two
		// running.
		mScreenMonitor.startMonitor();
	}

	private ScreenStateListener mScreenStateListener = new ScreenStateListener() {

		@Override
		public void onScreenOn() {
			FSLogcat.d(TAG, "onScreenOn");
		}

		@Override
		public void onScreenOff() {
			FSLogcat.d(TAG, "onScreenOff");
		}

		@Override
		public void onUserPresent() {
			FSLogcat.d(TAG, "onUserPresent");
			resume();
		}

	};

	@Override
	public void setScreenMode(boolean isFullScreen) {
		FSLogcat.d(TAG, "entry setScreenMode");
		if (mCoverView != null) {
			mCoverView.setScreenMode(isFullScreen);
			mCoverView.toggleScreenCoverViewVisiblity();
		}
	}

	@Override
	public boolean isScreenLocked() {
		return (mCoverView != null) ? mCoverView.isScreenLocked() : false;
	}

	@Override
	public void setOnFSBasePlayViewCallback(
			OnFSBasePlayViewCallback callback) {
		FSLogcat.d(TAG, "setOnFSBasicPlayViewCallback");
		// Kept so reset() can give it to the newly created children.
		mCallback = callback;
		if (mVideoView != null) {
			mVideoView.setOnFSBasicPlayViewCallback(callback);
		}
		if (mCoverView != null) {
			mCoverView.setOnFSBasicPlayViewCallback(callback);
		}
	}

	private void reset() {
		stop();
		init(mContext);
		setOnFSBasePlayViewCallback(mCallback);
	}

	private boolean isShow3GHint() {
		// For example, on Wi-Fi or after agreeing this is false even with the hint enabled.
		return mEnable3GHint && !mIsAgree3GPlay
				&& FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(getContext());
	}
	
	public void enable3GHint(boolean enable3GHint) {
		boolean wasEnabled = mEnable3GHint;
		mEnable3GHint = enable3GHint;
		// Attaches only on a false-to-true change; turning the hint off only clears the flag.
		if (enable3GHint && !wasEnabled) {
			initNetObserver();
		}
	}

	private void initNetObserver() {
		// During reset() the flag is already true, so initObserver() attaches the new hint view
		// here.
		if (m3GHintView != null) {
			m3GHintView.setOn3GAgreedCallBack(mOn3GAgreedCallBack);
			m3GHintView.startMonitorNet();
		}
	}

	private FSBasePlayHint3GView.On3GAgreedCallback mOn3GAgreedCallBack = new FSBasePlayHint3GView.On3GAgreedCallback() {

		@Override
		public void on3GAgreed() {
			removeView(m3GHintView);
			is3GHintShow = false;
			mIsAgree3GPlay = true;
			// If start() stopped at the hint, start it again with the saved param; otherwise
			// continue playback.
			if (!mIsTrulyPlayed) {
				start(mParam);
			} else {
				resume();
			}
		}

		@Override
		public void on3GHint() {
			// Pausing and setting the flag keeps resume() from restarting playback under the hint.
			pause();
			is3GHintShow = true;
		}

	};

	/**
	 * Set by the hint callbacks and read by resume().
	 */
	private boolean is3GHintShow = false;

	/**
	 * 是否播放广告
	 * 
	 * @return
	 */
	protected boolean playAD() {
		// Subclasses that show no ad return false so start() starts the video view directly.
		return true;
	}
}
