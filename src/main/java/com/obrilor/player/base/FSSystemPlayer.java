/*
 * Uses the platform MediaPlayer with the base class's state handling; after an error it takes no
 * extra action, and resizing does nothing.
 */
package com.obrilor.player.base;

import android.media.MediaPlayer;

import com.obrilor.player.callback.FSCallback;

public class FSSystemPlayer extends FSBasePlayer {

	public FSSystemPlayer(FSCallback.IBsPlayerCallback callback) {
		super(callback);
		// The state stays at its field default, IDLE, so play() can proceed.
		mPlayer = new MediaPlayer();
	}

	
	@Override
	public synchronized boolean release() {
		if (null == mPlayer) {
			return true;
		}
		// Setting ERROR before release makes later control calls return false or 0 instead of
		// touching the released player.
		setState(STATE_ERROR);
		mPlayer.release();
		mPlayer = null;
		return true;
	}

	@Override
	public synchronized boolean isSoftPlayer() {
		return false;
	}

	@Override
	protected void instance() {
		if (null != mPlayer) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		setState(STATE_IDLE);
	}
	
	@Override
	protected void errAction() {
		
	}

	@Override
	public void changeVideoSize(int videoWidht, int videoHeight) {
		
	}
}
