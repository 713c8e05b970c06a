/*
 * Player view that uses an Overlayer as its cover and an FSVODPlayVideoView as its player, in the
 * shared start, hint and reset flow of FSBasePlayViewImpl.
 */
package com.obrilor.kuaikan.playbase;

import android.content.Context;
import android.util.AttributeSet;

import com.obrilor.kuaikan.scrollplay.Overlayer;

public class FSScrollPlayerView extends FSBasePlayViewImpl {
    public FSScrollPlayerView(Context context) {
        super(context);
    }
    
    public FSScrollPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public FSScrollPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected FSBasePlayCoverView createCoverView(Context context) {
        return new Overlayer(context);
    }

    @Override
    protected FSBasePlayVideoView createVideoView(Context context) {
        return new FSVODPlayVideoView(context);
    }

    /**
     * Returning false makes start() start the video view right after requesting the URL.
     */
    @Override
    protected boolean playAD() {
        return false;
    }
}
