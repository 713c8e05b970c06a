package com.obrilor.kuaikan.play;

import android.view.ViewGroup;

/**
 * Implemented by the container hosting the player, to handle navigation, screen mode and social
 * actions.
 */
public interface IPlayCallback {
    /**
     * Identifies which overlay panel a container view belongs to.
     */
    public enum ParentType {
        TYPE_RELATION,
        TYPE_EPISODE, TYPE_DOWNLOAD, TYPE_SHARE
    }
    /**
     * @info finish activity
     */
    public void finishActivity();

    /**
     * @info display small screen mode
     */
    public void displaySmallScrnMode();

    /**
     * @info display full screen mode
     */
    public void displayFullScrnMode();

    /**
     * @info set the parent view of the given type
     */
    public void setParentView(ViewGroup layoutView, ParentType type);

    /**
     * @info check whether has next for playing
     */
    public boolean hasNext();

    /**
     * @info switch the next for playing
     * @param switchVoluntarily
     */
    public void playNext(boolean switchVoluntarily);

    /**
     * @info lock screen or not
     * @param isLock
     */
    public void lockScreen(boolean isLock);
    
    /**
     * @info get next title
     */
    public String getNextTitleStr();
    
    /**
     * @info has collected yet
     */
    public boolean hasCollected();
    
    /**
     * @info inner call to collect
     */
    public void addCollection();
    
    /**
     * @info praise
     */
    public void praise();
    
    /**
     * @info share 
     */
    public void share();
}
