/*
 * Stacks four layers over the player: a center play and progress layer, a buffering indicator, a
 * loading layer and an error or completion tip. They are added in that order, so later layers draw
 * on top. The player's show and hide callbacks map onto these layers' visibility. The class also
 * implements ICallback so that Tip can bring up the loading layer before a restart. setPlayer
 * shares the player with Tip and Stater, and until it is called, rate and progress updates do
 * nothing.
 */
package com.obrilor.kuaikan.scrollplay;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.playbase.FSBasePlayCoverView;
import com.obrilor.kuaikan.playbase.FSBasePlayVideoView;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDataFormat;

public class Overlayer extends FSBasePlayCoverView implements ICallback{

	private final String TAG = "Overlayer";

	private FSBasePlayVideoView mPlayer;
	private Stater mStater;
	private Buffering mBuffLayer;
	private Loading mLoadingLayer;
	private Tip mTipLayer;

	public Overlayer(Context context) {
		super(context);
		// With a null parent the layout's own root params are dropped, which is why explicit
		// FrameLayout params are passed to addView below.
		View starterView = LayoutInflater.from(context).inflate(R.layout.view_scroll_player_center_play, null);
		mStater = new Stater(starterView);

		View buffView = LayoutInflater.from(context).inflate(R.layout.view_player_buffering_effect, null);
		mBuffLayer = new Buffering(buffView);

		View loadView = LayoutInflater.from(context).inflate(R.layout.view_player_loading_effect, null);
		mLoadingLayer = new Loading(loadView);

		View tipView = LayoutInflater.from(context).inflate(R.layout.view_player_error_or_over, null);
		mTipLayer = new Tip(tipView);
		// Tip calls back into startLoading when retry or replay is tapped.
		mTipLayer.setCallback(this);

		FrameLayout.LayoutParams full_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The buffering indicator is centered at its own size, while the other layers fill the
		// cover.
		FrameLayout.LayoutParams wrap_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		addView(starterView, full_params);
		addView(buffView, wrap_params);
		addView(loadView, full_params);
		addView(tipView, full_params);

		// At the start, the play and loading layers are visible and the buffering and tip layers
		// are hidden.
		mStater.show();
		mBuffLayer.dismiss();
		mLoadingLayer.show();
		mTipLayer.dismiss();
	}
	
	@Override
	public void setPlayer(FSBasePlayVideoView player) {
		mPlayer = player;
		// Tip needs the player to restart playback, and Stater needs it to resume.
		mTipLayer.setPlayer(player);
		mStater.setPlayer(player);
	}

	@Override
	public void showLoadingView() {
		mLoadingLayer.show();
		
		if (mPlayer != null){			
			String rate = "";
			try {
				// If formatting throws, rate stays empty, so the rate text is cleared rather than
				// left stale.
				rate = FSDataFormat.getFormatRate(mPlayer.getBufferingRate());
			} catch (Exception e) {
				FSLogcat.d(TAG, "showLoadingView()", e);
			}
			mLoadingLayer.updateLoadingRate(rate);
		}
		
	}

	@Override
	public void hideLoadingView() {
		mLoadingLayer.dismiss();
	}

	@Override
	public void showBufferingView() {
		mBuffLayer.show();
	}

	@Override
	public void hideBufferingView() {
		mBuffLayer.dismiss();
	}

	@Override
	public void updateBufferingRateView() {
		if (mPlayer != null){			
			String rate = "";
			try {
				rate = FSDataFormat.getFormatRate(mPlayer.getBufferingRate());
			} catch (Exception e) {
				FSLogcat.d(TAG, "updateBufferingRateView()", e);
			}
			mBuffLayer.updateBuffRate(rate);
		}
	}

	@Override
	public void showErrorView() {
		mTipLayer.showErrTip();
	}

	@Override
	public void hideErrorView() {
		mTipLayer.hideErrTip();
	}

	@Override
	public void showCompleteView() {
		if (mPlayer != null) {
			// On completion the player restarts instead of showing a completion tip, so the clip
			// replays.
			mPlayer.restart();
		}
	}

	@Override
	public void hideCompleteView() {
		mTipLayer.hideCompTip();
	}

	@Override
	public void startLoading() {
		showLoadingView();
	}

	@Override
	public void updateCurrentPosition(int currentPostion) {
		if (mPlayer != null){
			int currPos = currentPostion;
			int duration = mPlayer.getDuration();
			// A zero duration skips the update entirely, which avoids dividing by zero.
			if (0 != duration){
				// For example, a position of 30000 and a duration of 120000 give 3000000 / 120000
				// = 25. The multiply is done in int, so positions above about 21,474,836 overflow
				// before the clamp below.
				int progress = currPos * 100 / duration;
				if (progress < 0){
					progress = 0;
				}
				if (progress > 100){
					progress = 100;
				}
	            mStater.updateProgress(progress);
			}
		}
	}

}
