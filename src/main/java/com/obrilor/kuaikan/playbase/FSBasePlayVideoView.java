/*
 * Plays a video inside a FrameLayout, while a subclass supplies the stream that resolves a play
 * URL and the recorder that logs playback statistics. requestURL hands the parameters to the
 * stream. start() then queues a task on FSExecutor that waits on the TAG monitor until the stream
 * callback delivers the URL, after which the main-thread handler hides and re-shows the
 * SurfaceView so that surfaceCreated runs openVideo and the player begins. A HandlerThread polls
 * the player position once a second and posts loading, buffering and position messages to the
 * main-thread handler, which drives the cover view and the OnFSBasePlayViewCallback. stop()
 * releases and nulls the handlers, thread, stream, player and surface, so init() must run again
 * before another play, as reset() and the live branch of resume() do.
 */
package com.obrilor.kuaikan.playbase;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.task.FSExecutor;

/**
 * Listens for global layout only to cache its own width and height, which adjustSurfaceViewSize
 * and onVideoSizeChanged read.
 */
public abstract class FSBasePlayVideoView extends FrameLayout implements
		FSBasePlayerControl, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Called from initComponent during construction and on every re-init, so on the first call a
	 * subclass's own field initialisers have not yet run.
	 */
	protected abstract FSBasePlayStream createPlayStream();

	/**
	 * Called by each requestURL, replacing the previous recorder; stop() nulls it, which is why
	 * every recording call in this class checks for null first.
	 */
	protected abstract FSBasePlayRecorder createPlayReporter(
			FSBasePlayView.FSBasePlayParam playParam);

	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private FSBasePlayCoverView mCoverView = null;
	private FSBasePlayView.OnFSBasePlayViewCallback mCallback;
	private FSBasePlayView.FSBasePlayParam mParam;

	/**
	 * Play URL delivered by the stream callback; it is written and read under the TAG monitor and
	 * cleared by stop(), and openVideo does nothing while it is empty.
	 */
	private String mUrl = null;

	private BasicVideoHandler mBasicVideoHandler = null;
	private HandlerThread mHandlerThread = null;
	private BufferingViewHandler mBufferingViewHandler = null;
	private static final String TAG = "FSBasicPlayVideoView";

	private boolean isMediaPlayerPrepared = false;// 播放器是否已准备好
	private int mCurrentPostion = 0;// 播放位置
	private IFSPlayer mMediaPlayer = null;

	private FSBasePlayStream mStream = null;
	private FSBasePlayRecorder mRecorder = null;

	private int mVideoWidth;
	private int mVideoHeight;
	private int mVideoViewWidth;
	private int mVideoViewHeight;
	/**
	 * Start offset passed to the player's play call; pause() stores the last nonzero position here
	 * so that a re-open resumes there, and stop() resets it to 0.
	 */
	private int mHistoryPositon = 0;
	/**
	 * Set by pause() and cleared by resume(); onPrepared checks it so that a player finishing
	 * preparation while paused is not started.
	 */
	private boolean mIsPausedState = false;
	private boolean mIsSurfaceDestroyed = false;
	private boolean isLive = false;
	/**
	 * Generation counter for the start wait: stop() and onFailed increment it under the TAG
	 * monitor, so a waiting startRunnable sees its captured value change and exits even though no
	 * URL arrived.
	 */
	private int mStartWaitCount = 0;

	public FSBasePlayVideoView(Context context) {
		super(context);
		init();
	}

	public void setDisplay(SurfaceHolder surface) {
		// Requires a player to exist, meaning openVideo has run; discardExternalDisplay switches
		// back to this view's own holder.
		mMediaPlayer.setDisplay(surface);
	}

	public void discardExternalDisplay() {
		if (mMediaPlayer != null && mSurfaceHolder != null)
			mMediaPlayer.setDisplay(mSurfaceHolder);
	}

	private void init() {
		initView();
		initComponent();
	}

	private void initView() {
		// init() runs again after stop() on the same view, and the inflated layout stays attached,
		// so inflating only when the surface view is missing avoids adding a second copy.
		if (findViewById(R.id.basic_video_view_surface_view) == null) {
			LayoutInflater.from(getContext()).inflate(R.layout.view_play_basic,
					this, true);
		}
		mSurfaceView = (SurfaceView) findViewById(R.id.basic_video_view_surface_view);

		mSurfaceHolder = mSurfaceView.getHolder();
		// Surface creation triggers openVideo, so this callback is what actually starts playback
		// once a URL is set.
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);

		getViewTreeObserver().addOnGlobalLayoutListener(this);

		setBackgroundColor(Color.BLACK);
	}

	private void initComponent() {
		// UI work must run on the main looper because the polling thread and executor tasks only
		// post messages here.
		mBasicVideoHandler = new BasicVideoHandler(Looper.getMainLooper());

		mStream = createPlayStream();
		mStream.setCallback(mStreamCallBack);

		// A fresh HandlerThread is created on each init because stop() quits the previous one and
		// a quit looper cannot be reused.
		mHandlerThread = new HandlerThread("BufferingViewHandler");
		mHandlerThread.start();

		mBufferingViewHandler = new BufferingViewHandler(
				mHandlerThread.getLooper());
	}

	@Override
	public void onGlobalLayout() {
		int tmpWidth = getWidth();
		int tmpHeight = getHeight();
		if (mVideoViewWidth != tmpWidth || mVideoViewHeight != tmpHeight) {
			mVideoViewWidth = tmpWidth;
			mVideoViewHeight = tmpHeight;
			FSLogcat.e(TAG, "mVideoViewWidth=" + mVideoViewWidth
					+ ",mVideoViewHeight=" + mVideoViewHeight);
		}
	}

	public void setCoverView(FSBasePlayCoverView coverView) {
		if (coverView != null) {
			mCoverView = coverView;
		}
	}

	public void setOnFSBasicPlayViewCallback(FSBasePlayView.OnFSBasePlayViewCallback cb) {
		mCallback = cb;
	}

	/**
	 * isNeedReport is false only for the live re-request inside resume(), so that reconnecting
	 * does not log a new play action or first-buffer start.
	 */
	private void requestURL(FSBasePlayView.FSBasePlayParam playParam, boolean isNeedReport) {
		if (playParam != null && mStream != null) {
			mRecorder = createPlayReporter(playParam);
			if (isNeedReport) {
				mRecorder.recordStayForegroundBeginTime();// 统计下播放
				mRecorder.recordFBufferBeginTime();
				mRecorder.recordPlayAction(false);
			}
			mParam = playParam;
			mStream.requestURL(playParam);
		}
	}

	public void requestURL(FSBasePlayView.FSBasePlayParam playParam) {
		requestURL(playParam, true);
	}

	public void start() {
		start(true);
	}

	public void start(boolean isNeedReport) {
		FSLogcat.d(TAG, "entry play");
		// Marks the midpoint of first buffering, between the request made in requestURL and the
		// first nonzero position seen by the polling loop.
		if (isNeedReport && mRecorder != null) {
			mRecorder.recordFBufferMiddleTime();
			mRecorder.recordStayForegroundBeginTime();
		}
		// The runnable may block until the URL arrives, so it runs on the executor rather than the
		// calling thread.
		FSExecutor.getInstance().submit(startRunnable);
	}

	public void pause() {
		if (mRecorder != null) {
			mRecorder.recordStayForegroundEndTime();
		}
		if (mStream != null) {
			mStream.pause();
		}
		// The player's pause is only called once onPrepared has marked it ready.
		if (mMediaPlayer != null && isMediaPlayerPrepared) {
			mMediaPlayer.pause();
		}

		if (mBufferingViewHandler != null) {
			// Stops the once-a-second polling loop; resume() restarts it by sending message 1.
			mBufferingViewHandler.removeCallbacksAndMessages(null);
		}

		if (mBasicVideoHandler != null) {
			mBasicVideoHandler.sendEmptyMessage(BasicVideoHandler.MSG_HIDE_BUFFERING);
		}

		// Example: if pause happens at 42000 ms the history becomes 42000, but if the polled
		// position is still 0 (nothing has played yet), the earlier history value is kept.
		mHistoryPositon = mCurrentPostion == 0 ? mHistoryPositon
				: mCurrentPostion;
		mIsPausedState = true;
	}

	public void resume() {
		FSLogcat.d(TAG, "entry resume,isMediaPlayerPrepared==" + isMediaPlayerPrepared);
		resume(true);
	}

	public void resume(boolean isADFinished) {
		mIsPausedState = false;

		if (mRecorder != null) {
			mRecorder.recordStayForegroundBeginTime();
		}

		// A live stream is torn down and rebuilt on resume instead of continuing from the paused
		// point; the URL is requested again without repeating the play-start statistics.
		if (isLive) {
			stop();
			init();
			requestURL(mParam, false);
		}

		// After the live rebuild the player does not exist yet, so start(false) is needed to wait
		// for the new URL; otherwise the existing stream and player are resumed in place.
		if (isADFinished && isLive) {
			start(false);
		} else {
			if (mStream != null) {
				mStream.resume();
			}
			// The player is not started while the surface is gone; surfaceCreated reopens the
			// video instead.
			if (mMediaPlayer != null && isMediaPlayerPrepared
					&& !mIsSurfaceDestroyed) {
				mMediaPlayer.start();
			}
			if (mBufferingViewHandler != null) {
				mBufferingViewHandler.sendEmptyMessage(1);
			}
		}
	}

	public void stop() {
		if (mBufferingViewHandler != null) {
			mBufferingViewHandler.removeCallbacksAndMessages(null);
			mBufferingViewHandler = null;
		}

		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
		}

		if (mRecorder != null) {
			// A negative cached position falls back to the duration, which is 0 when no player
			// exists.
			int position = mCurrentPostion < 0 ? getDuration()
					: mCurrentPostion;

			mRecorder.recordFBufferEndTime(-3);
			mRecorder.recordStuckEndTime(-1);
			mRecorder.recordSeekEndTime(-1);
			mRecorder.recordStayForegroundEndTime();// 记录播放时间

			mRecorder.recordPlayEndPosition(position);

			mRecorder = null;
		}

		if (mStream != null) {
			mStream.stop();
			mStream = null;
		}

		if (mBasicVideoHandler != null) {
			mBasicVideoHandler.removeCallbacksAndMessages(null);
			mBasicVideoHandler = null;
		}

		if (mMediaPlayer != null) {
			FSLogcat.d(TAG, "UI,mMediaPlayer != null,call release() ");
			mMediaPlayer.pause();
			// After release the player cannot be reused; openVideo creates a new one through
			// FSPlayerFactory when mMediaPlayer is null.
			mMediaPlayer.release();// 此退出不能再继续播放
			mMediaPlayer = null;
		}

		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(GONE);
			// Removing the callback keeps a later surface event on this view from reaching
			// openVideo after teardown; initView re-adds it.
			mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
			mSurfaceView = null;
			mSurfaceHolder = null;
		}
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// Clearing the URL and bumping the generation under the same monitor wakes any
		// startRunnable still waiting so it returns instead of blocking forever.
		synchronized (TAG) {
			mUrl = null;
			mStartWaitCount++;
			TAG.notifyAll();
		}
		isMediaPlayerPrepared = false;
		mHistoryPositon = 0;
	}

	public void restart() {
		// Because stop() nulls everything, reset() must re-init before requestURL and start use
		// the stream, recorder and handlers again.
		reset();
		requestURL(mParam);
		start();
	}

	private void reset() {
		stop();
		init();
	}

	public int getDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		// Returns the value cached by the polling loop, so it can lag the player by up to one
		// polling interval.
		return mCurrentPostion;
	}

	/**
	 * Runs on the polling thread; the value stays 0 when no player exists, which the loop treats
	 * as not yet playing.
	 */
	private int updateCurrentPostion() {
		if (mMediaPlayer != null) {
			FSLogcat.d(TAG, "UI,mMediaPlayer != null,call updateCurrentPostion() ");
			mCurrentPostion = mMediaPlayer.getCurrentPosition();
		} else {
			mCurrentPostion = 0;
		}

		return mCurrentPostion;
	}

	public void seekTo(final int positionInMills) {
		// 1 record start
		if (mRecorder != null && mMediaPlayer != null) {
			// Records the seek against the position cached before the seek; the end is recorded
			// when onSeekComplete reports back.
			mRecorder.recordSeekBeginTime(mCurrentPostion, positionInMills);
		}

		// 2 change next rate
		if (mStream != null) {
			// The stream is moved first, then the player, so data for the new position is
			// requested before the player seeks to it.
			mStream.seekTo(positionInMills);
		}

		// 3 seek to
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(positionInMills);
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	public int getBufferPercentage() {
		return 0;
	}

	public int getBufferingRate() {
		return mStream != null ? mStream.getBufferingRate() : 0;
	}

	public boolean canPause() {
		return false;
	}

	public boolean canSeekBackward() {
		return false;
	}

	public boolean canSeekForward() {
		return false;
	}

	private void showErrorView(VideoViewError errType) {
		// Both message queues are cleared before the error is posted so a pending loading,
		// buffering or position message cannot overwrite the error view.
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}

		if (mBufferingViewHandler != null) {
			mBufferingViewHandler.removeCallbacksAndMessages(null);
		}

		if (mBasicVideoHandler != null) {
			mBasicVideoHandler.removeCallbacksAndMessages(null);
			Message msg = mBasicVideoHandler.obtainMessage();
			msg.what = BasicVideoHandler.MSG_SHOW_ERROR;
			msg.obj = errType;
			mBasicVideoHandler.sendMessage(msg);
		}
	}

	private void showCompleteView() {
		if (mBufferingViewHandler != null) {
			mBufferingViewHandler.removeCallbacksAndMessages(null);
		}

		if (mBasicVideoHandler != null) {
			mBasicVideoHandler.sendEmptyMessage(BasicVideoHandler.MSG_SHOW_COMPLETE);
		}
	}

	private void openVideo() {
		// Surface creation can happen before the URL arrives; in that case this returns, and
		// startRunnable later hides and re-shows the surface to bring openVideo back.
		if (TextUtils.isEmpty(mUrl)) {
			FSLogcat.d(TAG, "play() mPlayPath is null, do nothing");
			return;
		}
		if (mMediaPlayer == null) {
			FSLogcat.d(TAG, "null == mMediaPlayer,creat mMediaPlayer");
			mMediaPlayer = FSPlayerFactory.create(mFSPlayerCallback);
		}

		// Locks on the current holder instance, which surfaceCreated may replace.
		synchronized (mSurfaceHolder) {
			try {
				// Starts playback from mHistoryPositon, so a reopen after pause continues where it
				// stopped, while a fresh play starts at 0.
				mMediaPlayer.play(mUrl, mSurfaceHolder, mHistoryPositon);
				FSLogcat.d(TAG, "play() has invoked play method of player");
			} catch (Exception e) {
				FSLogcat.e(TAG, "run() of PlaySubjVideo,", e);
				if (mRecorder != null) {
					mRecorder.recordFBufferEndTime(-1);
					mRecorder.recordStuckEndTime(-1);
					mRecorder.recordErrorPosition(mHistoryPositon);
				}
				showErrorView(VideoViewError.SURFACE_ERR);
			}
		}
	}

	/**
	 * Fits the video inside the view while keeping its aspect ratio, centring it with equal
	 * margins; callers guarantee nonzero sizes so that no division is by zero.
	 */
	private void adjustSurfaceViewSize() {
		int tmpWidth;
		int tmpHeight;

		float screenProportion = (float) mVideoViewWidth
				/ (float) mVideoViewHeight;

		// Example: view 1920x1080 and video 640x480 give height 1080 and width 1080*640/480 =
		// 1440, which fits, so the left and right margins are (1920-1440)/2 = 240 and the top
		// margin is 0.
		if (screenProportion > 1.0f) {// 宽大于高时先按高度适配
			tmpHeight = mVideoViewHeight;
			tmpWidth = tmpHeight * mVideoWidth / mVideoHeight;
			if (tmpWidth > mVideoViewWidth) {
				tmpWidth = mVideoViewWidth;
				tmpHeight = tmpWidth * mVideoHeight / mVideoWidth;
			}
		} else {
			// Example: view 1080x1920 and video 1280x720 give width 1080 and height 1080*720/1280
			// = 607 after integer division, so the top and bottom margins are (1920-607)/2 = 656.
			tmpWidth = mVideoViewWidth;
			tmpHeight = tmpWidth * mVideoHeight / mVideoWidth;
			if (tmpHeight > mVideoViewHeight) {
				tmpHeight = mVideoViewHeight;
				tmpWidth = tmpHeight * mVideoWidth / mVideoHeight;
			}
		}

		LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int leftPadding = (mVideoViewWidth - tmpWidth) / 2;
		int topPadding = (mVideoViewHeight - tmpHeight) / 2;
		lp.setMargins(leftPadding, topPadding, leftPadding, topPadding);
		lp.gravity = Gravity.CENTER;
		mSurfaceView.setLayoutParams(lp);
	}

	public enum VideoViewError {
		TRANSFER_ERR, PLAYER_ERR, SURFACE_ERR
	}

	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			FSLogcat.d(TAG, "entry startRunnable,mUrl =" + mUrl);
			synchronized (TAG) {
				// Blocks the executor thread on the shared monitor of the TAG string until
				// onRecievePlayURL sets mUrl and calls notifyAll, or onFailed or stop() ends the
				// wait; the loop re-checks mUrl so a spurious wakeup keeps waiting. An interrupt,
				// or a wait ended without a URL, ends the runnable without posting any UI message.
				final int waitCount = mStartWaitCount;
				while (mUrl == null && waitCount == mStartWaitCount) {
					try {
						FSLogcat.d(TAG, "startRunnable,mUrl(" + mUrl + ")== null, wait()");
						TAG.wait();
					} catch (InterruptedException e) {
						FSLogcat.d(TAG, "startRunnable,exception mUrl==" + mUrl);
						e.printStackTrace();
						return;
					}
				}
				if (mUrl == null) {
					return;
				}
			}
			FSLogcat.d(TAG, "startRunnable, after wait,mUrl =" + mUrl);

			if (mRecorder != null)
				mRecorder.recordPlayBeginTime(mHistoryPositon);
			// Hiding and then re-showing the SurfaceView 100 ms later recreates its surface, so
			// surfaceCreated runs openVideo now that mUrl is set.
			mBasicVideoHandler
					.sendEmptyMessage(BasicVideoHandler.MSG_RESET_SURFACEVIEW_VISIABLE);
			mBasicVideoHandler
					.sendEmptyMessage(BasicVideoHandler.MSG_SHOW_LOADING);
			// Starts the position-polling loop one interval later; each later pass reschedules
			// itself.
			mBufferingViewHandler
					.sendEmptyMessageDelayed(
							1,
							BufferingViewHandler.MSG_LOOP_INTERVAL_IN_MILLS);
		}
	};

	private class BasicVideoHandler extends Handler {
		public static final int MSG_ENABLE_SURFACEVIEW_VISIABLE = 0x01;
		public static final int MSG_SHOW_ERROR = 0x02;
		public static final int MSG_HIDE_ERROR = 0x03;
		public static final int MSG_SHOW_LOADING = 0x04;
		public static final int MSG_HIDE_LOADING = 0x05;
		public static final int MSG_SHOW_BUFFERING = 0x06;
		public static final int MSG_HIDE_BUFFERING = 0x07;
		public static final int MSG_SHOW_COMPLETE = 0x08;
		public static final int MSG_NOTIFY_UPDATE_CURRENT_POSTION = 0x09;
		public static final int MSG_SET_SURFACE_VIEW_SIZE = 0x0A;
		public static final int MSG_RESET_SURFACEVIEW_VISIABLE = 0x0B;
		/**
		 * Limits onPrepared to one call per handler instance; init() builds a new handler, so each
		 * rebuilt playback reports once.
		 */
		private boolean hasInvokedPreparedCallback = false;

		/**
		 * @param looper
		 *            looper
		 */
		public BasicVideoHandler(Looper looper) {
			super(looper);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see android.os.Handler#handleMessage(Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;

			switch (msg.what) {
			case MSG_ENABLE_SURFACEVIEW_VISIABLE:// 视频渲染层显示
				mSurfaceView.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_ERROR:// show error
				if (mCoverView != null) {
					mCoverView.hideBufferingView();
					mCoverView.hideLoadingView();
					mCoverView.showErrorView();
				}

				if (mCallback != null) {
					mCallback.onError((VideoViewError) msg.obj);
				}
				break;
			case MSG_HIDE_ERROR:
				if (mCoverView != null) {
					mCoverView.hideErrorView();
				}
				break;
			case MSG_SHOW_LOADING:
				if (mCoverView != null) {
					mCoverView.showLoadingView();
				}
				break;
			case MSG_HIDE_LOADING:
				if (mCoverView != null) {
					// Drops a queued show-loading message so that it cannot re-show the spinner
					// after playback has begun.
					mBasicVideoHandler.removeMessages(MSG_SHOW_LOADING);
					mCoverView.hideLoadingView();
				}

				if (mCallback != null && !hasInvokedPreparedCallback) {
					mCallback.onPrepared();
					hasInvokedPreparedCallback = true;
				}
				break;
			case MSG_SHOW_BUFFERING:// 显示缓冲百分比
				if (mCoverView != null) {
					mCoverView.showBufferingView();
					mCoverView.updateBufferingRateView();
				}

				break;
			case MSG_HIDE_BUFFERING:// 隐藏缓冲百分比
				if (mCoverView != null) {
					mCoverView.hideBufferingView();
				}
				break;
			case MSG_SHOW_COMPLETE:
				// stop() runs first and nulls this handler and the player, so onComplete sees the
				// view already torn down.
				stop();
				if (mCallback != null) {
					mCallback.onComplete();
				}
				break;
			case MSG_NOTIFY_UPDATE_CURRENT_POSTION:
				if (mCoverView != null) {
					mCoverView.updateCurrentPosition(mCurrentPostion);
				}

				if (mCallback != null) {
					mCallback.onUpdateCurrentPosition(mCurrentPostion);
				}
				break;
			case MSG_SET_SURFACE_VIEW_SIZE:// 重新设定显示窗口的尺寸
				FSLogcat.e(TAG, "MSG_SET_SURFACE_VIEW_SIZE");
				adjustSurfaceViewSize();
				break;
			case MSG_RESET_SURFACEVIEW_VISIABLE:// 设定surfaceView不可见,稍后再显示
				FSLogcat.e(TAG, "MSG_RESET_SURFACEVIEW_VISIABLE!");
				mSurfaceView.setVisibility(View.INVISIBLE);
				// The re-show is delayed so that the surface is actually destroyed before it is
				// created again.
				mBasicVideoHandler.sendEmptyMessageDelayed(
						MSG_ENABLE_SURFACEVIEW_VISIABLE, 100);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class BufferingViewHandler extends Handler {
		/**
		 * Polling period; message what 1 is the only message this handler receives.
		 */
		public static final int MSG_LOOP_INTERVAL_IN_MILLS = 1 * 1000;
		/**
		 * -1 means no nonzero position has been seen yet, which marks the first-buffer end on the
		 * first real position.
		 */
		private int mLastPosition = -1;
		public boolean mIsBufferingViewShown = false;

		public BufferingViewHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Returns without rescheduling once stop() has nulled the UI handler, which ends
				// the loop.
				if (msg == null || mBasicVideoHandler == null)
					return;

				FSLogcat.d(TAG, "entry BufferingViewHandler!!");

				int currentPosition = updateCurrentPostion();
				// A position of 0 means playback has not started, so loading stays shown and only
				// the next poll is scheduled.
				if (currentPosition != 0) {
					if (mBasicVideoHandler != null)
						mBasicVideoHandler
								.removeMessages(BasicVideoHandler.MSG_SHOW_LOADING);

					handleReport(currentPosition);

					if (mBasicVideoHandler != null) {
						mBasicVideoHandler
								.sendEmptyMessage(BasicVideoHandler.MSG_HIDE_LOADING);
					}

					// The same nonzero position on two consecutive polls is treated as a stall,
					// and the buffering indicator is shown.
					if (mLastPosition == currentPosition) {// 显示playbar上的缓冲率
						if (mBasicVideoHandler != null) {
							mBasicVideoHandler
									.sendEmptyMessage(BasicVideoHandler.MSG_SHOW_BUFFERING);
						}
						mIsBufferingViewShown = true;
					} else {
						if (mBasicVideoHandler != null) {
							mBasicVideoHandler
									.sendEmptyMessage(BasicVideoHandler.MSG_NOTIFY_UPDATE_CURRENT_POSTION);
						}

						// Position moved again after a stall, so a queued show-buffering message
						// is discarded and the indicator is hidden.
						if (mIsBufferingViewShown) {
							if (mBasicVideoHandler != null) {
								mBasicVideoHandler
										.removeMessages(BasicVideoHandler.MSG_SHOW_BUFFERING);
								mBasicVideoHandler
										.sendEmptyMessage(BasicVideoHandler.MSG_HIDE_BUFFERING);
							}

							mIsBufferingViewShown = false;
						}
					}
					mLastPosition = currentPosition;
				}

				if (mBufferingViewHandler != null) {
					mBufferingViewHandler.sendEmptyMessageDelayed(1,
							MSG_LOOP_INTERVAL_IN_MILLS);
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "BufferingViewHandler--》handleMessage", e);
			}
			super.handleMessage(msg);
		}

		/**
		 * Runs before mLastPosition and mIsBufferingViewShown are updated, so the checks compare
		 * the previous poll with the current one.
		 */
		private void handleReport(int currentPosition) {
			if (currentPosition != 0) {// 首播
				if (isNeedRecordFBufferEndTime(currentPosition)) {
					// Example: the first poll returning 1200 after -1 records the first-buffer end
					// exactly once, since mLastPosition then becomes 1200.
					mRecorder.recordFBufferEndTime(0);
				}

				if (isNeedRecordStuckBeginTime(currentPosition)) {// 缓冲
					// Logs a stall start only on the first repeated poll; the flag set afterwards
					// prevents repeat logs while the stall lasts.
					mRecorder.recordStuckBeginTime(currentPosition);
				}

				if (isNeddRecordStuckEndTime(currentPosition)) {
					mRecorder.recordStuckEndTime(0);
				}
			}
		}

		private boolean isNeedRecordFBufferEndTime(int currentPosition) {
			return mRecorder != null && mLastPosition == -1
					&& currentPosition != 0;
		}

		private boolean isNeedRecordStuckBeginTime(int currentPosition) {
			return mRecorder != null && mLastPosition == currentPosition
					&& !mIsBufferingViewShown;
		}

		private boolean isNeddRecordStuckEndTime(int currentPosition) {
			return mRecorder != null && mLastPosition != currentPosition
					&& mIsBufferingViewShown;
		}
	};

	private FSPlayerCallback mFSPlayerCallback = new FSPlayerCallback() {

		@Override
		public void onVideoSizeChanged(int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			FSLogcat.d(TAG, "entry mFSPlayerCallback onVideoSizeChanged"
					+ ",mVideoWidth=" + mVideoWidth + ",mVideoHeight=" + mVideoHeight
					+ ",mVideoViewWidth=" + mVideoViewWidth + ",mVideoViewHeight="
					+ mVideoViewHeight);

			if (mVideoViewWidth == mVideoWidth
					&& mVideoViewHeight == mVideoHeight) {
				FSLogcat.d(TAG, " onVideoSizeChanged ViewSize equal VideoSize");
			} else if (mBasicVideoHandler != null && mVideoWidth > 1
					&& mVideoHeight > 1 && mVideoViewWidth > 0
					&& mVideoViewHeight > 0) {
				mBasicVideoHandler
						.sendEmptyMessage(BasicVideoHandler.MSG_SET_SURFACE_VIEW_SIZE);
			}
		}

		@Override
		public void seekData(int msec) {
			FSLogcat.d(TAG, "entry mFSPlayerCallback seekData");
		}

		@Override
		public boolean onInfo(int what, int extra) {
			FSLogcat.d(TAG, "entry mFSPlayerCallback onInfo" + " what("
					+ what + "),extxa(" + extra + ")");

			return true;
		}

		@Override
		public SurfaceHolder getDisplay_2() {
			FSLogcat.d(TAG, "entry mFSPlayerCallback getDisplay");
			// The player reads the current holder, which surfaceCreated may have replaced.
			return mSurfaceHolder;
		}

		@Override
		public void onCompletion() {
			FSLogcat.e(TAG,
					"entry mFSPlayerCallback onCompletion, live cannot be completed!!,it is error");
			// Treated as playback end: polling is cleared and the main handler tears the view down
			// before calling onComplete.
			showCompleteView();
		}

		@Override
		public void onBufferingUpdate(int percent) {
			FSLogcat.d(TAG, "entry mFSPlayerCallback onBufferingUpdate");
		}

		@Override
		public boolean onError(int what, int extra) {
			FSLogcat.d(TAG, "entry mFSPlayerCallback onError");

			if (mRecorder != null) {
				// Closes any open first-buffer, stall and seek intervals with a failure code and
				// logs where the error occurred before showing the error view.
				mRecorder.recordFBufferEndTime(-1);
				mRecorder.recordStuckEndTime(-1);
				mRecorder.recordSeekEndTime(-1);
				mRecorder.recordErrorPosition(mCurrentPostion);
			}

			showErrorView(VideoViewError.PLAYER_ERR);

			return true;
		}

		@Override
		public void onPrepared() {
			// Enables pause() and resume() to control the player; cleared only by stop().
			isMediaPlayerPrepared = true;
			if (mRecorder != null) {// 记录播放方式
				mRecorder.recordPlayerType(mMediaPlayer.isSoftPlayer());
			}

			// Start is deferred when paused; resume() starts the player later since it is now
			// marked prepared.
			if (!mIsPausedState && mMediaPlayer != null) {
				mMediaPlayer.start();
			}
		}

		@Override
		public void onSeekComplete() {
			FSLogcat.d(TAG, "entry mFSPlayerCallback onSeekComplete");
			if (mRecorder != null) {
				// Closes the seek interval opened by seekTo.
				mRecorder.recordSeekEndTime(0);
			}
		}
	};

	private FSBasePlayStream.FSBasicPlayStreamCallback mStreamCallBack = new FSBasePlayStream.FSBasicPlayStreamCallback() {

		@Override
		public void onRecievePlayURL(String infohash, String URL) {
			FSLogcat.d(TAG, "entry onRecievePlayURL,url=" + URL
					+ ",infohash=" + infohash);

			synchronized (TAG) {
				if (mRecorder != null) {
					mRecorder.recordInfohash(infohash);
				}

				// Setting the URL and notifying under the same lock as the wait loop means a
				// startRunnable that checks mUrl just before this call cannot miss the wakeup.
				mUrl = URL;
				TAG.notifyAll();
				FSLogcat.d(TAG, "entry onRecievePlayURL synchronized after notify,mUrl="
						+ mUrl);
			}
		}

		@Override
		public void onFailed(Exception e) {
			FSLogcat.d(TAG, "entry onFailed");
			if (mRecorder != null) {
				mRecorder.recordFBufferEndTime(-100);
				mRecorder.recordStuckEndTime(-1);
			}
			synchronized (TAG) {
				// Bumping the generation releases a startRunnable waiting for a URL that will not
				// come, so it returns without posting loading messages.
				mStartWaitCount++;
				TAG.notifyAll();
			}

			showErrorView(VideoViewError.TRANSFER_ERR);
		}
	};

	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Keeps the holder given by the system so that openVideo and getDisplay_2 use the live
			// surface.
			mSurfaceHolder = holder;
			mIsSurfaceDestroyed = false;
			FSLogcat.d(TAG, "entry surfaceCreated");
			openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			FSLogcat.d(TAG, "entry surfaceChanged");
			if (mMediaPlayer != null) {
				mMediaPlayer.changeVideoSize(w, h);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			FSLogcat.d(TAG, "entry surfaceDestroyed");
			// Sets mIsSurfaceDestroyed, which keeps resume() from starting the player until
			// surfaceCreated sets it back to false.
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			mIsSurfaceDestroyed = true;
		}
	};

}
