/*
 * Controls one overlay that holds three panels: an error tip, a mobile-data tip and a completion
 * tip. Each show method makes the root visible with only its own panel showing. The hide methods
 * set the root to GONE. A tap on retry or replay dismisses the overlay, asks the callback to show
 * loading and then restarts the player, so setPlayer and setCallback must both be called before
 * those taps.
 */
package com.obrilor.kuaikan.scrollplay;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.playbase.FSBasePlayVideoView;

public class Tip implements View.OnClickListener{

	private FSBasePlayVideoView mPlayer;
	private LinearLayout mRootView;
	private LinearLayout mErrTipLayout;
	private LinearLayout mMobileTipLayout;
	private LinearLayout mCompTipLayout;
	private LinearLayout mReplayLayout;
	private LinearLayout mRetryLayout;
	private ImageButton mAgreeBtn;

	private ICallback mCallback;
	
	public Tip(View rootView){
		// With a null root view every field stays null and any later method fails, so callers must
		// pass the inflated tip layout.
		if (rootView != null){
			mRootView = (LinearLayout) rootView.findViewById(R.id.player_over_or_error_layout);
			mErrTipLayout = (LinearLayout) rootView.findViewById(R.id.player_err_tip_layout);
			mMobileTipLayout = (LinearLayout) rootView.findViewById(R.id.player_mobile_data_tip_layout);
			mCompTipLayout = (LinearLayout) rootView.findViewById(R.id.player_replay_layout);
			mReplayLayout = (LinearLayout) rootView.findViewById(R.id.player_replay_btn_layout);
			mRetryLayout = (LinearLayout) rootView.findViewById(R.id.player_err_retry_layout);
			mAgreeBtn = (ImageButton) rootView.findViewById(R.id.player_use_mobile_data_btn);
			
			mRetryLayout.setOnClickListener(this);
			mAgreeBtn.setOnClickListener(this);
			mReplayLayout.setOnClickListener(this);
		}
	}
	
	public void setPlayer(FSBasePlayVideoView player){
		mPlayer = player;
	}
	
	public void setCallback(ICallback callback){
		mCallback = callback;
	}
	
	/**
	 * This only restores the root, and the panels keep whatever visibility the last show or hide
	 * call left them in.
	 */
	public void show(){
		mRootView.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		mRootView.setVisibility(View.GONE);
	}
	
	public void showErrTip(){
		mRootView.setVisibility(View.VISIBLE);
		mErrTipLayout.setVisibility(View.VISIBLE);
		mMobileTipLayout.setVisibility(View.GONE);
		mCompTipLayout.setVisibility(View.GONE);
	}
	
	public void hideErrTip(){
		mRootView.setVisibility(View.GONE);
		mErrTipLayout.setVisibility(View.INVISIBLE);
		mRootView.setVisibility(View.GONE);
		mCompTipLayout.setVisibility(View.GONE);
	}
	
	public void showMobileDataTip(){
		mRootView.setVisibility(View.VISIBLE);
		mErrTipLayout.setVisibility(View.GONE);
		mMobileTipLayout.setVisibility(View.VISIBLE);
		mCompTipLayout.setVisibility(View.GONE);
	}
	
	public void hideMobileDataTip(){
		mRootView.setVisibility(View.GONE);
		mMobileTipLayout.setVisibility(View.INVISIBLE);
		mCompTipLayout.setVisibility(View.GONE);
	}
	
	public void showCompTip(){
		mRootView.setVisibility(View.VISIBLE);
		mCompTipLayout.setVisibility(View.VISIBLE);
		mErrTipLayout.setVisibility(View.GONE);
		mMobileTipLayout.setVisibility(View.GONE);
	}
	
	public void hideCompTip(){
		mRootView.setVisibility(View.GONE);
		mCompTipLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.player_err_retry_layout:
			case R.id.player_replay_btn_layout:			
				// The callback is used without a null check, so it must be set whenever a player
				// is set.
				if (mPlayer != null){
					dismiss();
					// Loading is shown before the restart so the loading layer is already visible
					// when playback begins again.
					mCallback.startLoading();
					mPlayer.restart();
				}
				break;
		}
	}
}
