package com.obrilor.kuaikan.play;

import android.app.Activity;
import android.view.ViewGroup;

/**
* 
* @Description : 外部可以操作的接口
* @ClassName   : IController
*
 */
public interface IController {

    /**
     * @info specially for show title for on line
     */
    public VideoParam getVideoName();
    
    /**
     * @info check whether has next for playing
     */
    public boolean hasNext();
    
    /**
     * @info get next video title string
     */
    public String getNextTitleStr();
    
    /**
     * @info call to play next
     * @param switchVoluntarily
     */
    public void playNext(boolean switchVoluntarily);
    
    /**
     * @info request paused ad for normal
     */
    public void requestPausedAd();

    /**
     * @info click on layout
     */
    public void clickLayout(ViewGroup container, IPlayCallback.ParentType type);
    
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
     * @info switch definition or resolution
     * @param definitionCode
     */
    public void switchDefinition(String definitionCode);
    
    /**
     * @info is it key locked state
     */
    public boolean isKeyLockedState();
    
    /**
     * @info declare lock screen or not
     * @param isLocked
     */
    public void lockScreen(boolean isLocked);
    
    /**
     * @info get activity
     */
    public Activity getActivity();
    
    /**
     * @info finish activity
     */
    public void finish();
    
    /**
     * @info cancel paused ad
     */
    public void cancelPauseAd();
    
    /**
     * @info switch to full screen mode
     */
    public void expand2FullMode();

    /**
     * @info switch to small screen mode
     */
    public void back2SmallMode();

    /**
     * @info is it full screen ?
     */
    public boolean isFullScreen();
    
    /**
     * @info online video has call complete
     */
    public void complete();
    
    /**
     * @info is on line video play ?
     */
    public boolean isOnline();
    
    /**
     * @info get buffering rate
     */
    public int getBufferingRate();
    
    /**
     * @info is on line playing
     */
    public boolean isOnlinePlaying();
    
    /**
     * @info save play history
     */
    public void savePlayHistory();
    
    /**
     * @info whether the pause ad has been finished
     */
    public boolean isAdFinished();
    
    /**
     * @info move to specific position to play
     * @param position
     */
    public void seek(int position);

    /**
     * Reports whether the play-info network request succeeded.
     */
    public boolean isNetworkSuccess();
    
    /**
     * @info is it mobile network
     */
    public boolean isAvailMobileData();

    /**
     * Records the user's consent to play over mobile data.
     */
    public void agree2useMobileData();
}
