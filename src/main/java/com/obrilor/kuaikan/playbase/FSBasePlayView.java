/*
 * Abstract FrameLayout contract for a player view. start takes an FSBasePlayParam, while playback
 * control, display surface, screen mode, lock state and position queries are left to subclasses.
 * Events flow back through OnFSBasePlayViewCallback: prepared, completion, back, errors, position
 * updates, ad clicks and the transitions between small and full screen and between locked and
 * unlocked.
 */
package com.obrilor.kuaikan.playbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.obrilor.video.entity.FSAdEntity;

@SuppressLint("NewApi")
public abstract  class FSBasePlayView extends FrameLayout {
	
	/**
	 * FSBasePlayCoverView accepts this same callback type through setOnFSBasicPlayViewCallback.
	 */
	public interface OnFSBasePlayViewCallback{
		
		void onPrepared();
		void onComplete();
		void onBack();
		void onError( FSBasePlayVideoView.VideoViewError error );
		void onUpdateCurrentPosition( int cur_position );

		void onADClick( FSAdEntity.AD  adEntity);
		
		/*
		 * 小屏切换到全屏
		 */
		void onSmallToFullScreen();
		/*
		 * 从全屏切换到小屏 
		 */
		void onFullToSmallScreen();
		
		/*
		 * 从锁屏切换到非锁屏
		 */
		void onLockedToUnlock();
		
		/*
		 * 从非锁屏切换到锁屏
		 */
		void onUnlockToLocked();

	}


	/**
	 * createRecordParam reads only mediaID, episodeID and isMedia from this; channelCode and
	 * mediaName are not used there.
	 */
	public static class FSBasePlayParam{
		public String channelCode = null;
		public String mediaID = null;
		public String episodeID = null;
		public String mediaName = null;
		public boolean isMedia = false;
	}
	
	public FSBasePlayView(Context context) {
		super(context);
	}

	public FSBasePlayView(Context context, AttributeSet attrs) {
		// Passes a defStyle of 0 so XML inflation ends in the three-argument constructor.
		this(context, attrs, 0);
	}

	public FSBasePlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public abstract void setDisplay( SurfaceHolder holder);
	public abstract void setScreenMode( boolean is_fullscreen );
	public abstract void pause();
	public abstract void seekTo( int startTime );
	public abstract boolean isPlaying();
	public abstract void resume();
	public abstract void start( FSBasePlayParam para );
	
	/*
	 * 停止播放
	 */
	public abstract void stop();
	/*
	 * 放弃外部显示
	 */
	public abstract void discardExternalDisplay();
	/*
	 * 获取当前播放位置
	 */
	public abstract int getCurrentPosition();
	public abstract int getDuration();
	public abstract void setOnFSBasePlayViewCallback(OnFSBasePlayViewCallback callback);
	public abstract boolean isScreenLocked();
	
}
