/*
 * Channel video view that gives the base video view a live stream and a live recorder, whose
 * recorder param is built from the play param passed to createPlayReporter.
 */
package com.obrilor.kuaikan.playbase;

import android.content.Context;

/**
 * “频道”实体播放器实现
 */
public class FSLivePlayVideoView extends FSBasePlayVideoView {
	public FSLivePlayVideoView(Context context) {
		super(context);
	}

	@Override
	protected FSBasePlayStream createPlayStream() {
		return new FSLivePlayStream();
	}

	@Override
	protected FSBasePlayRecorder createPlayReporter(FSBasePlayView.FSBasePlayParam param) {
		return new FSLivePlayRecorder(FSBasePlayRecorder.FSBasePlayRecorderParam.createRecordParam(param));
	}
}
