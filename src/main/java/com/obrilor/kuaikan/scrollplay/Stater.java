/*
 * Wraps the center play layer and its progress bar. It shows or hides the layer, holds the player
 * so a click can resume it, and clamps each progress value to the bar's range before setting it.
 */
package com.obrilor.kuaikan.scrollplay;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.playbase.FSBasePlayVideoView;

public class Stater implements View.OnClickListener{
	
	private FSBasePlayVideoView mPlayer;
	private FrameLayout mRootView;
	private ProgressBar mProgress;
	
	public Stater(View rootView){
		mRootView = (FrameLayout) rootView.findViewById(R.id.scroll_player_center_play_layout);
		mProgress = (ProgressBar) rootView.findViewById(R.id.sp_progress);
	}

	public void show(){
		mRootView.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		mRootView.setVisibility(View.GONE);
	}
	
	public void setPlayer(FSBasePlayVideoView player) {
		mPlayer = player;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until setPlayer has been called.
		if (mPlayer != null) {
			mPlayer.resume();
		}
	}
	
	public void updateProgress(int progress){
		// The value is clamped to the range 0 to the bar's max; for example, 120 with a max of 100
		// becomes 100.
		if (progress < 0){
			progress = 0;
		}
		if (progress > mProgress.getMax()){
			progress = mProgress.getMax();
		}
		mProgress.setProgress(progress);
	}
}
