/*
 * Wraps an IBasePlayer that starts as the system player and switches to an FFmpeg-based one when
 * the system player fails. The switch can happen when play throws or on a later onError. On a
 * switch it releases the old player, creates FSFFmpegPlayer and replays the saved path. When
 * prepared, it seeks to the position saved at the switch or to the history position, and reports
 * onPrepared only after that seek completes. Other calls go straight to the current player, and
 * callbacks go on to the IAsyncPlayer.
 */
package com.obrilor.player.wrap;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obrilor.player.IFSPlayer;
import com.obrilor.player.base.FSFFmpegPlayer;
import com.obrilor.player.base.FSSystemPlayer;
import com.obrilor.player.base.IBasePlayer;
import com.obrilor.player.callback.FSCallback;
import com.obrilor.player.callback.FSInterfaceSet;
import com.obrilor.video.logger.FSLogcat;

public class FSStrongPlayer implements FSCallback.IBsPlayerCallback,IFSPlayer{

	private final String TAG = "FSStrongPlayer";
	private FSInterfaceSet.IAsyncPlayer mCallback;
	private IBasePlayer mPlayer;
	/**
	 * Position saved when switching players; 0 means no resume is pending.
	 */
	private int mErrPotion;
	private String mPath;
	private int mHisLoc;
	
	public FSStrongPlayer(FSInterfaceSet.IAsyncPlayer callback) {
		mCallback = callback;
		mPlayer = new FSSystemPlayer(this);
	}
	
	@Override
	public void onBufferingUpdate(int percent) {
		mCallback.onBufferingUpdate(percent);
	}

	@Override
	public void onCompletion() {
		mCallback.onCompletion();
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		mCallback.onVideoSizeChanged(width, height);
	}

	@Override
	public boolean onError(int what, int extra) {
		boolean r = true;
		// A software player's error is passed on. The system player's error is hidden, returns
		// false and triggers the switch instead.
		if (mPlayer.isSoftPlayer()) {
			FSLogcat.i(TAG, "what=" + what + ", extra="
					+ extra);
			mCallback.onError(what, extra);
		}else {
			FSLogcat.i(TAG, "ready switch ffmpeg player! what=" + what + ", extra="
					+ extra);
			r = false;
			switchPlayer();
		}
		return r;
	}
	@Override
	public void onSeekComplete() {
		//切换播放器或历史位置触发的seek完成后，按准备完成回调
		if (0 == mErrPotion && 0 == mHisLoc) {
			mCallback.onSeekComplete();
		}else if(mErrPotion > 0){
			mErrPotion = 0;
			mCallback.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			mCallback.onPrepared();
		}else {
			mHisLoc = 0;
			mCallback.onPrepared();
		}
	}

	@Override
	public boolean onInfo(int what, int extra) {
		mCallback.onInfo(what, extra);
		return true;
	}

	@Override
	public void onPrepared() {
		// The seek happens only if the target lies within the duration. For example, a target of
		// 5000 with a duration of 3000 skips the seek and reports onPrepared at once.
		if (mErrPotion > 0 && mPlayer.getDuration() >= mErrPotion) {
			mCallback.seekData(mErrPotion);
			mPlayer.seekTo(mErrPotion);
		} else if (mHisLoc > 0 && mPlayer.getDuration() >= mHisLoc) {
			mCallback.seekData(mHisLoc);
			mPlayer.seekTo(mHisLoc);
		} else {
			mCallback.onPrepared();
		}
	}

	private void switchPlayer() {
		mCallback.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		// The position is taken before release, which discards the old player. The replay uses the
		// outer callback's display, and the history position is not passed again.
		mErrPotion = mPlayer.getCurrentPosition();
		mPlayer.release();
		mPlayer = new FSFFmpegPlayer(this);
		try {
			mPlayer.play(mPath, mCallback.getDisplay());
		} catch (Exception e) {
			mCallback.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			FSLogcat.e(TAG, "switchPlayer() ", e);
			mCallback.onError(888, 0);
		}
	}
	
	@Override
	public void play(String path, SurfaceHolder holder,int historyLoc) throws Exception {
		// A null path or holder is rejected before the player is touched.
		if (null == path) {
			throw new Exception("param path must not be null !");
		}
		if (null == holder) {
			throw new Exception("param holder must not be null !");
		}
		
		mHisLoc = historyLoc;
		mPath = path;
		try {
			mPlayer.play(mPath, holder);
		} catch (Exception e) {
			FSLogcat.d(TAG, "play()", e);
			// The system player gets one retry with FFmpeg; an exception from that retry
			// propagates to the caller.
			if (!mPlayer.isSoftPlayer()) {
				mPlayer.release();
				mPlayer = new FSFFmpegPlayer(this);
				mPlayer.play(path, holder);
			}else {
				throw e;
			}
		}
	}

	@Override
	public void seekTo(int position) {
		mPlayer.seekTo(position);
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}

	@Override
	public void stop() {
		mPlayer.stop();
	}

	@Override
	public void release() {
		mPlayer.release();
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mPlayer.setDisplay(holder);
	}

	@Override
	public int getVideoWidth() {
		return mPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mPlayer.getVideoHeight();
	}

	@Override
	public int getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public boolean isSoftPlayer() {
		return mPlayer.isSoftPlayer();
	}

	@Override
	public int getBuffedPositon() {
		return mPlayer.getBuffedPositon();
	}

	@Override
	public void changeVideoSize(int width,int height) {
		mPlayer.changeVideoSize(width,height);
	}

	@Override
	public boolean isError() {
		return mPlayer.isError();
	}

}
