package com.obrilor.kuaikan.playbase;

import android.content.Context;

/**
 * 频道播放器实现
 */
public class FSLivePlayView extends FSBasePlayViewImpl {

	public FSLivePlayView(Context context) {
		super(context);
	}

	/**
	 * The channel player has no cover view, so setTitle, screen mode and the lock query become
	 * no-ops or return false.
	 */
	@Override
	protected FSBasePlayCoverView createCoverView(Context context) {
		return null;
	}

	@Override
	protected FSBasePlayVideoView createVideoView(Context context) {
		return new FSLivePlayVideoView(context);
	}

	/**
	 * The channel player shows no ad, so start() starts the video view right away.
	 */
	@Override
	protected boolean playAD() {
		return false;
	}
}
