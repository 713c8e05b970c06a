/*
 * Playback contract returned by FSPlayerFactory.create. It covers starting from a URL, transport
 * control, position, buffering and size queries, surface changes, and player state checks.
 */
package com.obrilor.player;

import android.view.SurfaceHolder;

public interface IFSPlayer {

    /**
     * Declares a checked Exception, so callers must catch it or pass it on; seekTime is handed in
     * with the URL and surface.
     */
    public abstract void play(String lastPlayUrl, SurfaceHolder surfaceHolder, int seekTime) throws Exception;

    public abstract void start();

    public abstract void pause();
    
    public abstract int getDuration();
    
    public abstract int getCurrentPosition();

    public abstract void seekTo(int position);
    
    public abstract int getBuffedPositon();
    
    /**
     * Callers should not call the other methods after release unless the implementation allows it.
     */
    public abstract void release();

    public abstract void changeVideoSize(int width, int height);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder surfaceHolder);
    
    public abstract boolean isPlaying();
    
    public abstract boolean isSoftPlayer();
    
    public abstract boolean isError();

    public abstract void stop();

}
