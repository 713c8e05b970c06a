/*
 * Supplies the on-demand parts to the base video view: each stream it creates is an
 * FSVODPlayStream, and playback is recorded by an FSVODPlayRecorder built from the play
 * parameters.
 */
package com.obrilor.kuaikan.playbase;

import android.content.Context;

public class FSVODPlayVideoView extends FSBasePlayVideoView {

    public FSVODPlayVideoView(Context context) {
        super(context);
    }

    @Override
    protected FSBasePlayStream createPlayStream() {
        return  new FSVODPlayStream();
    }

    @Override
    protected FSBasePlayRecorder createPlayReporter(FSBasePlayView.FSBasePlayParam param) {
        return new FSVODPlayRecorder(FSBasePlayRecorder.FSBasePlayRecorderParam.createRecordParam(param));
    }
}
