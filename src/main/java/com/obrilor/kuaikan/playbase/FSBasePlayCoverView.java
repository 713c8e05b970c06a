/*
 * A FrameLayout overlay that declares the controls a player drives on its cover: title, screen
 * mode, the loading, buffering, error and complete views, and position updates. Every method here
 * is empty, and isScreenLocked returns false, so calling any of them has no effect until a
 * subclass overrides it.
 */
package com.obrilor.kuaikan.playbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@SuppressLint("NewApi")
public class FSBasePlayCoverView extends FrameLayout {

	public FSBasePlayCoverView(Context context) {
		super(context);		
	}
	public FSBasePlayCoverView(Context context, AttributeSet attrs) {
		// Passes a defStyle of 0 to the three-argument constructor, so every XML-inflated instance
		// goes through one path.
		this(context, attrs, 0);
	}


	public FSBasePlayCoverView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setPlayer( FSBasePlayVideoView player ){
		
	}
	public void setTitle( String title ){
		
	}
	public void setScreenMode( boolean is_fullscreen ){
		
	}
	public void setOnFSBasicPlayViewCallback(FSBasePlayView.OnFSBasePlayViewCallback callback){
		
	}
	/**
	 * With no lock state kept, the cover always reports itself unlocked.
	 */
	public boolean isScreenLocked(){
		return false;
	}
	public void toggleScreenCoverViewVisiblity(){
		
	}
	public void stop(){
		
	}
	public void showLoadingView(){
		
	}
	public void hideLoadingView(){
		
	}
	public void showBufferingView(){
		
	}
	public void hideBufferingView(){
		
	}
	public void updateBufferingRateView(){
		
	}
	public void showErrorView(){
		
	}
	public void hideErrorView(){
		
	}
	public void showCompleteView(){
		
	}
	public void hideCompleteView(){
		
	}
	public void updateCurrentPosition( int cur_position ){
		
	}

}
