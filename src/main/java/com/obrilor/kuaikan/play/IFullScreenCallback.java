package com.obrilor.kuaikan.play;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
* 
* @ClassName   : IFullScreenCallback
*
 */
public interface IFullScreenCallback {
    /**
     * @info move to specific position
     * @param progress percentage of the duration
     */
    public void seek(int progress);

    /**
     * @info video slide
     * @param gap an offset in ms from the current position
     */
    public void slide(int gap);

    /**
     * @info get activity
     */
    public Activity getActivity();

    /**
     * @info finish activity
     */
    public void finish();

    /**
     * @info declare lock screen or not
     * @param isLocked
     */
    public void lockScreen(boolean isLocked);

    /**
     * @info switch to full screen mode
     */
    public void expand2FullMode();

    /**
     * @info switch to small screen mode
     */
    public void back2SmollMode();
    
    /**
     * @info get definition or resolution
     */
    public List<FSResolution> getDefinitions();
    
    /**
     * @info switch definition or resolution
     * @param para
     */
    public void changeCurrDefinition(FSResolution para);
    
    /**
     * @info switch definition by position
     * @param position
     */
    public void switchDefinition(int position);
    
    /**
     * @info get duration
     */
    public int getDuration();
    
    /**
     * @info get current position
     */
    public int getCurrentPos();
    
    /**
     * @info is it playing
     */
    public boolean isPlaying();
    
    /**
     * @info play or pause
     */
    public void playOrPause();
    
    /**
     * @info specially for show title for on line
     */
    public VideoParam getVideoName();
    
    /**
     * @info has collected yet
     */
    public boolean hasCollected();
    
    /**
     * @info judge the current video is it collectable?
     */
    public boolean isCollectable();
    
    /**
     * @info inner call to collect
     */
    public void collect();
    
    /**
     * @info praise
     */
    public void praise();
    
    /**
     * @info share 
     */
    public void share();
   
    /**
     * @info click on layout
     */
    public void clickLayout(ViewGroup container, IPlayCallback.ParentType type);
    
    /**
     * @info whether the ad has finished
     */
    public boolean isAdFinished();

    /**
     * @info check whether has next for playing
     */
    public boolean hasNext();

    /**
     * @info play next video item
     */
    public void playNext();
    
    /**
     * @info is on line video play ?
     */
    public boolean isOnline();
}
