/*
 * Declares what a full-screen controller can ask of the playing screen. Some methods are queries:
 * duration, position, definitions, ad and playing state, next episode, collect status and online
 * status. The others are commands: play or pause, seek, slide, play next, collect, praise, share,
 * finish, mode switches, screen lock and definition changes. The implementation is not part of
 * this contract.
 */
package com.obrilor.kuaikan.scrollplay;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrilor.kuaikan.play.FSResolution;
import com.obrilor.kuaikan.play.IPlayCallback;
import com.obrilor.kuaikan.play.VideoParam;

import java.util.List;

public interface KKIFullScreenCallback {

	public int getDuration();
	
	public int getCurrentPos();
	
	public List<FSResolution> getDefinitions();
	
	/**
	 * Despite the name, this returns the whole VideoParam, not a name string.
	 */
	public VideoParam getVideoName();
	
	public boolean isAdFinished();
	
	public boolean isPlaying();
	
	public boolean hasNext();
	
	public boolean isCollectable();
	
	public boolean hasCollected();
	
	public void collect();
	
	public void praise();
	
	public void share();
	
	public boolean isOnline();
	
	public void playNext();
	
	public void playOrPause();
	
	public void seek(int progress);
	
	/**
	 * slide takes gap, an offset in ms from the current position, during a drag.
	 */
	public void slide(int gap);
	
	public void finish();
	
	public Activity getCurActivity();
	
	public void expand2FullMode();
	
	public void back2SmollMode();
	
	public void changeCurrDefinition(FSResolution curr);
	
	public void lockScreen(boolean lock);
	
	public void clickLayout(ViewGroup screenLayout,IPlayCallback.ParentType parentType);
	
	public void switchDefinition(int index);
}
