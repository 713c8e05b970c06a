/*
 * Receives playback events shaped like MediaPlayer listener callbacks, plus getDisplay_2 to supply
 * the drawing surface and seekData to pass a position. onError and onInfo return whether the event
 * was handled.
 */
package com.obrilor.player;

import android.view.SurfaceHolder;

public interface FSPlayerCallback {

    public abstract void onBufferingUpdate(int percent);

    public abstract void onPrepared();

    public abstract void onCompletion();

    public abstract boolean onError(int what, int extra);

    public abstract boolean onInfo(int what, int extra);

    public abstract void onVideoSizeChanged(int width, int height);

    public abstract void onSeekComplete();

    public abstract SurfaceHolder getDisplay_2();

    public abstract void seekData(int currentPosition);

}
