/*
 * Plays through UMediaPlayer, a MediaPlayer subclass, and reuses all state handling from
 * FSBasePlayer. It adds release, a resize call and a stop after each error.
 */
package com.obrilor.player.base;

import com.obrilor.player.callback.FSCallback;
import com.obrilor.player.natives.UMediaPlayer;
import com.obrilor.video.logger.FSLogcat;

/**
 * <p>
 * <pre>
 * 真正调用ffmpeg播放器实例的类
 * </pre>
 * </p>
 * 
 */
public class FSFFmpegPlayer extends FSBasePlayer {

	public FSFFmpegPlayer(FSCallback.IBsPlayerCallback callback) {
		super(callback);
		mPlayer = new UMediaPlayer();
		setState(STATE_IDLE);
	}

	/**
	 * isSoft
	 * 
	 * @return
	 */
	public boolean isSoftPlayer() {
		return true;
	}

	@Override
	protected void instance() {
		if (null != mPlayer) {
			try {
				mPlayer.release();
			} catch (Exception e) {
				FSLogcat.d(TAG, "instance()", e);
			}

		}
		// Each play() discards the previous player and starts from a new one in IDLE.
		mPlayer = new UMediaPlayer();
		setState(STATE_IDLE);
	}

	/**
	 * 释放播放器实例
	 * 
	 * @return
	 */
	public synchronized boolean release() {
		if (null != mPlayer) {

			// ERROR is set first, so every state-gated call is refused after release.
			setState(STATE_ERROR);
			try {
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
				FSLogcat.d(TAG, "release()", e);
			}

			try {
				// Shutting down the executor means no further events can be queued, so this object
				// is not reused after release.
				mCallbackExecutor.shutdown();
			} catch (Exception e) {
				FSLogcat.d(TAG, "release()", e);
			}

		}
		return true;
	}
	
	/**
	 * 修改视频显示大小
	 * 
	 * @param videoWidht
	 * @param videoHeight
	 */
	public synchronized void changeVideoSize(int videoWidht, int videoHeight) {
		
		// If mPlayer is null after release, the call fails inside the try and is only logged.
		try {
			((UMediaPlayer) mPlayer).changeVideoSize(videoWidht, videoHeight);
		} catch (Exception e) {
			FSLogcat.d(TAG, "changeVideoSize() ", e);
		}
	}

	@Override
	protected void errAction() {
		try {
			mPlayer.stop();
		} catch (Exception e) {
			FSLogcat.d(TAG, "errAction() ", e);
		}
	}
}
