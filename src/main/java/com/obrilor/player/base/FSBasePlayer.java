/*
 * Wraps an Android MediaPlayer in an int state machine that gates each control call and relays
 * player events to an FSCallback.IBsPlayerCallback. play() gets a new player from the subclass's
 * instance(), registers this object as its listeners in initial(), sets the source and calls
 * prepareAsync(), moving the state through IDLE, INIT and PREPARING. Listener methods only wrap
 * each event in a PlayerCallcak and queue it on a single-thread executor. Its run() updates the
 * state to PREPARED, COMPLETED or ERROR and then calls the upper callback on that thread, in
 * arrival order. Subclasses supply instance(), errAction(), release() and the resize call.
 */
package com.obrilor.player.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obrilor.player.callback.FSCallback;
import com.obrilor.video.logger.FSLogcat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FSBasePlayer implements IBasePlayer,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener,

		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnVideoSizeChangedListener {

	protected final String TAG = FSBasePlayer.class.getSimpleName();

	// 当前播放器状态值
	protected final int STATE_ERROR = -1;
	/**
	 * The gates below compare these numerically, so their order matters: ERROR (-1), IDLE, INIT
	 * and PREPARING all fall below PREPARED (3), and a test such as STATE_PREPARED > state rejects
	 * every one of them.
	 */
	protected final int STATE_IDLE = 0;
	protected final int STATE_INIT = 1;
	protected final int STATE_PREPARING = 2;
	protected final int STATE_PREPARED = 3;
	protected final int STATE_PLAYING = 4;
	protected final int STATE_PAUSED = 5;
	protected final int STATE_STOP = 6;
	protected final int STATE_COMPLETED = 7;

	// 播放器内部变量
	protected int mState = STATE_IDLE;
	protected MediaPlayer mPlayer;
	protected int mDuration;
	protected int mVideoHeight;
	protected int mVideoWidth;
	/**
	 * Holds the last percentage passed to onBufferingUpdate, not a time, and is reset to 0 by
	 * initial().
	 */
	protected int mBuffPosition = 0;

	// 上层回调函数
	protected FSCallback.IBsPlayerCallback mCallback;

	// 异步消息处理线程
	protected ExecutorService mCallbackExecutor;

	/**
	 * FSBasePlayer
	 * 
	 * @param callback
	 */
	public FSBasePlayer(FSCallback.IBsPlayerCallback callback) {
		this.mCallback = callback;
		// A single thread runs queued events one at a time, in the order the listeners received
		// them.
		mCallbackExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * initial player
	 * 
	 * @throws Exception
	 */
	protected final void initial() throws Exception {

		int state = getState();
		// In play(), instance() has just set IDLE, so this check passes; calling initial() on a
		// player in any other state throws.
		if (STATE_IDLE != state) {
			FSLogcat.d(TAG, "player has not been initialized");
			throw new Exception("state of player is not initialized");
		}

		// Clears the cached size and duration so the getters query the new source instead of
		// returning values from the previous one.
		mDuration = 0;
		mVideoHeight = 0;
		mVideoWidth = 0;
		mBuffPosition = 0;
		/**
		 * 音频接口
		 */
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		/**
		 * 准备接口,播放前需要调用
		 */
		mPlayer.setOnPreparedListener(this);

		/**
		 * extend interface
		 */
		mPlayer.setOnInfoListener(this);

		/**
		 * 视频大小改变接口
		 */
		mPlayer.setOnVideoSizeChangedListener(this);

		/**
		 * seek complete接口
		 */
		mPlayer.setOnSeekCompleteListener(this);

		/**
		 * 缓冲更新接口
		 */
		mPlayer.setOnBufferingUpdateListener(this);

		/**
		 * 错误回调接口
		 */
		mPlayer.setOnErrorListener(this);

		/**
		 * 播放完成的回调接口
		 */
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public final synchronized void play(String path, SurfaceHolder holder)
			throws Exception {

		// Order matters: instance() replaces mPlayer and resets the state to IDLE, then initial()
		// registers the listeners on that new player; swapping them would wire the listeners to
		// the discarded instance.
		FSLogcat.d(TAG, "play() path=" + path);

		/**
		 * 实例化播放器实例
		 */
		instance();

		/**
		 * 初始化回调接口
		 */
		initial();

		try {
			/**
			 * 设置数据源路径
			 */
			mPlayer.setDataSource(path);
		} catch (Exception e) {
			setState(STATE_ERROR);
			// A bad path is reported only through the ERROR state, not an exception, so callers
			// check isError() after play().
			return;
		}

		setState(STATE_INIT);

		// A null holder prepares without a surface; setDisplay() can attach one later.
		if (null != holder) {
			mPlayer.setDisplay(holder);
			mPlayer.setScreenOnWhilePlaying(true);
		}

		try {
			/**
			 * 准备接口
			 */
			// The state is set before prepareAsync is called; onPrepared runs through the executor,
			// so PREPARED cannot be overwritten by this line.
			setState(STATE_PREPARING);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			setState(STATE_ERROR);
		}
	}

	@Override
	public final synchronized void setDisplay(SurfaceHolder holder) {
		if (null != holder && null != mPlayer) {
			mPlayer.setDisplay(holder);
			mPlayer.setScreenOnWhilePlaying(true);
		}
	}

	@Override
	public final synchronized boolean isPlaying() {

		int state = getState();

		if (STATE_PLAYING == state) {
			return true;
		}

		return false;
	}

	@Override
	public final synchronized int getVideoHeight() {

		int state = getState();
		// Before PREPARED, and in ERROR, the size is unknown and 0 is returned; for example,
		// PREPARING (2) is below 3.
		if (STATE_PREPARED > state) {
			FSLogcat.d(TAG, "getVideoHeight() state of player is not prepared !");
			return 0;
		}

		// A cached value above 1 is returned as is; 0 or 1 makes the next call ask the player
		// again.
		if (mVideoHeight > 1) {
			return mVideoHeight;
		}

		if (null != mPlayer) {
			try {
				mVideoHeight = mPlayer.getVideoHeight();
			} catch (Exception e) {
				FSLogcat.d(TAG, "getVideoHeight() ", e);
				mVideoHeight = 0;
			}
			return mVideoHeight;
		}
		return 0;
	}

	@Override
	public final synchronized int getVideoWidth() {

		int state = getState();
		if (STATE_PREPARED > state) {
			FSLogcat.d(TAG, "getVideoHeight() state of player is not prepared !");
			return 0;
		}

		if (mVideoWidth > 1) {
			return mVideoWidth;
		}

		if (null != mPlayer) {
			try {
				mVideoWidth = mPlayer.getVideoWidth();
			} catch (Exception e) {
				FSLogcat.d(TAG, " getVideoWidth()", e);
				mVideoWidth = 0;
			}
			return mVideoWidth;
		}
		return 0;

	}

	@Override
	public final synchronized int getDuration() {

		int state = getState();
		if (STATE_PREPARED > state) {
			FSLogcat.d(TAG, "state is " + state + " ,error state, can't get duration");
			return 0;
		}

		// Same caching as the size getters: a stored duration of 0 or 1 is queried again on every
		// call.
		if (mDuration > 1) {
			return mDuration;
		}

		if (null != mPlayer) {
			try {
				mDuration = mPlayer.getDuration();
			} catch (Exception e) {
				FSLogcat.d(TAG, "getDuration()", e);
				mDuration = 0;
			}
			return mDuration;
		}

		return 0;

	}

	@Override
	public final synchronized int getCurrentPosition() {

		int state = getState();
		if (STATE_PREPARED > state) {
			FSLogcat.d(TAG, "state is " + state + " ,error state, can't get current position");
			return 0;
		}

		// The position is not cached; any exception from the player leaves 0.
		int currentPosition = 0;
		if (null != mPlayer) {
			try {
				currentPosition = mPlayer.getCurrentPosition();
			} catch (Exception e) {
				FSLogcat.d(TAG, "getCurrentPosition()", e);
			}
		}
		return currentPosition;
	}

	@Override
	public final synchronized boolean seekTo(int msec) {

		int state = getState();
		// Seeking is allowed in PREPARED, PLAYING, PAUSED and COMPLETED; STOP (6) is the only
		// state above PREPARED that is refused.
		if (STATE_PREPARED > state || STATE_STOP == state) {

			FSLogcat.d(TAG, "state is " + state + " ,error state, don't seekTo");
			return false;
		}

		// The duration comes from getDuration(), which fills the cache if it is still empty.
		if (msec < 0 || msec > getDuration()) {

			FSLogcat.d(TAG, "seekTo() msec=" + msec + " , is illegal");
			return false;
		}

		try {

			mPlayer.seekTo(msec);
		} catch (IllegalStateException e) {

			FSLogcat.d(TAG, "seekTo", e);
			setState(STATE_ERROR);
		}

		// True means the seek was handed to the player; an IllegalStateException still returns
		// true and shows only as the ERROR state.
		return true;

	}

	@Override
	public final synchronized boolean start() {

		int state = getState();
		// Start is allowed from PREPARED, PLAYING or PAUSED; after STOP or COMPLETED only a new
		// play() brings the state back to PREPARED.
		if (STATE_PREPARED > state || STATE_STOP == state
				|| STATE_COMPLETED == state) {

			FSLogcat.d(TAG, "state is " + state + " ,error state, don't start");

			return false;
		}

		try {
			/** 播放 */
			mPlayer.start();
			// The state is set only after start() returns, so a throwing start leaves ERROR
			// instead of PLAYING.
			setState(STATE_PLAYING);
		} catch (IllegalStateException e) {

			FSLogcat.d(TAG, "start()", e);
			setState(STATE_ERROR);
		}

		return true;

	}

	@Override
	public final synchronized boolean pause() {

		int state = getState();
		if (STATE_PLAYING != state) {

			FSLogcat.d(TAG, "pause() state is " + state + " ,error state, don't pause");

			return false;
		}

		if (null == mPlayer) {
			FSLogcat.d(TAG, "pause() instance of player is null");
			return false;
		}

		try {
			mPlayer.pause();
			setState(STATE_PAUSED);
		} catch (IllegalStateException e) {
			FSLogcat.d(TAG, "pause()", e);
			setState(STATE_ERROR);
		}

		return true;

	}

	@Override
	public final synchronized boolean stop() {

		int state = getState();
		// Stop is allowed in PREPARED, PLAYING, PAUSED and COMPLETED; a second stop returns false.
		if (STATE_PREPARED > state || STATE_STOP == state) {
			FSLogcat.d(TAG, "stop() state is " + state + " ,error state, don't stop");
			return false;
		}

		if (null == mPlayer) {
			FSLogcat.d(TAG, "stop() instance of player is null");
			return false;
		}

		FSLogcat.d(TAG, "stop() it will stop");

		try {
			mPlayer.stop();
			setState(STATE_STOP);
		} catch (Exception e) {
			FSLogcat.d(TAG, "stop() ", e);
			setState(STATE_ERROR);
		}

		return true;

	}
	
	@Override
	public synchronized int getBuffedPositon() {
		// Returns a percentage, not milliseconds.
		return mBuffPosition;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Listener methods only queue work, so they return to the player at once and the upper
		// callback runs on the executor thread.
		mCallbackExecutor.execute(new PlayerCallcak(
				PlayerCallcak.MSG_PREPARE, 0, 0));
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		mCallbackExecutor.execute(new PlayerCallcak(
				PlayerCallcak.MSG_INFO, what, extra));
		// Returning true tells MediaPlayer the info event was handled.
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		FSLogcat.e(TAG, "onError() what=" + what + ", extra=" + extra);
		mCallbackExecutor.execute(new PlayerCallcak(PlayerCallcak.MSG_ERROR,
				what, extra));
		// Returning false makes MediaPlayer also call onCompletion. That MSG_COMPLETE is queued
		// after MSG_ERROR and finds the state ERROR (-1, below 4), so it is dropped and the upper
		// callback sees only onError.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mCallbackExecutor.execute(new PlayerCallcak(
				PlayerCallcak.MSG_SEEK_COMPLETE, 0, 0));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mCallbackExecutor.execute(new PlayerCallcak(PlayerCallcak.MSG_COMPLETE,
				0, 0));
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		// Stored before queuing, so getBuffedPositon() reflects it even before the callback has
		// run.
		mBuffPosition = percent;
		mCallbackExecutor.execute(new PlayerCallcak(PlayerCallcak.MSG_BUFFER,
				percent, 0));
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Overwrites the cached size, so the getters return the new dimensions once the state is
		// PREPARED or later.
		mVideoHeight = height;
		mVideoWidth = width;
		mCallbackExecutor.execute(new PlayerCallcak(
				PlayerCallcak.MSG_SIZE_CHANGE, width, height));
	}

	@Override
	public boolean isError() {
		int state = getState();
		return STATE_ERROR == state;
	}

	/**
	 * Must leave mPlayer as a new, unconfigured player and the state as IDLE, because play() calls
	 * initial() next and initial() throws on any other state.
	 */
	protected abstract void instance();

	protected void setState(int state) {
		this.mState = state;
	}

	protected synchronized int getState() {
		return mState;
	}

	/**
	 * Carries one listener event, a type plus up to two int arguments, onto the executor thread,
	 * where run() applies any state change and forwards the event.
	 */
	class PlayerCallcak implements Runnable {

		public static final int MSG_BUFFER = 1;
		public static final int MSG_COMPLETE = 2;
		public static final int MSG_SIZE_CHANGE = 3;
		public static final int MSG_ERROR = 4;
		public static final int MSG_SEEK_COMPLETE = 5;
		public static final int MSG_INFO = 6;
		public static final int MSG_PREPARE = 7;
		public static final int MSG_SEEK_HISTORY = 8;

		private int msg;
		private int firstParam;
		private int secondParam;

		public PlayerCallcak(int type, int param1, int param2) {

			this.msg = type;
			this.firstParam = param1;
			this.secondParam = param2;
		}

		@Override
		public void run() {

			switch (msg) {
			case MSG_COMPLETE:

				// Completion is reported only from PLAYING, PAUSED or STOP (4 to 6): earlier
				// states and ERROR are dropped, and COMPLETED means it was already sent.
				int state = getState();
				FSLogcat.d(TAG, "onCompletion() mState=" + state);
				if (STATE_PLAYING > state) {
					FSLogcat.e(TAG, "onCompletion() don't callback complete, because of state is error");
					return;
				}
				if (STATE_COMPLETED == state) {
					FSLogcat.e(TAG, "onCompletion() has notify complete");
					return;
				}

				synchronized (this) {
					// COMPLETED is set before the player is stopped and the callback runs, so a
					// repeated completion and start() are refused from here on.
					setState(STATE_COMPLETED);
				}
				/** 停止播放器 */
				if (null != mPlayer) {
					mPlayer.stop();
				}
				mCallback.onCompletion();
				break;

			case MSG_PREPARE:

				if (null == mPlayer) {
					FSLogcat.d(TAG, "onPrepared() instance of player is null");
					return;
				}

				synchronized (this) {
					// PREPARED is set before notifying, so a callback that calls start() or
					// getDuration() from onPrepared passes their state checks.
					setState(STATE_PREPARED);
				}

				mCallback.onPrepared();
				break;
			case MSG_ERROR:

				synchronized (this) {
					// ERROR is set before errAction() and the callback, so control calls made from
					// onError are refused.
					setState(STATE_ERROR);
				}
				
				// Subclass hook: the FFmpeg player stops itself here, and the system player does
				// nothing.
				errAction();
				
				mCallback.onError(firstParam, secondParam);

				break;
			case MSG_BUFFER:

				mCallback.onBufferingUpdate(firstParam);
				break;
			case MSG_INFO:
				mCallback.onInfo(firstParam, secondParam);
				break;
			case MSG_SIZE_CHANGE:
				mCallback.onVideoSizeChanged(firstParam, secondParam);
				break;
			case MSG_SEEK_COMPLETE:
				mCallback.onSeekComplete();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Runs on the executor thread while an error is handled, after the state is ERROR and before
	 * the upper onError.
	 */
	protected abstract void errAction();
	
}
