/*
 * On-demand play view that returns null for its cover view and uses FSVODPlayVideoView for video.
 */
package com.obrilor.kuaikan.playbase;

import android.content.Context;

public class FSVODPlayView extends FSBasePlayViewImpl {
    public FSVODPlayView(Context context) {
        super(context);
    }

    @Override
    protected FSBasePlayCoverView createCoverView(final Context context) {
        return null;
    }

    @Override
    protected FSBasePlayVideoView createVideoView(Context context) {
        return new FSVODPlayVideoView(context);
    }
}
