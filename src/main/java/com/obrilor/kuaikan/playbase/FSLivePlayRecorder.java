/*
 * Channel recorder whose reporter is an FSLivePlayReporter built from the same recorder param.
 */
package com.obrilor.kuaikan.playbase;

/**
 * “频道”播放数据记录，负责管理数据上报
 */
public class FSLivePlayRecorder extends FSBasePlayRecorder {

	public FSLivePlayRecorder(FSBasePlayRecorderParam param) {
		super(param);
	}

	@Override
	public FSBasePlayReporter createReporter(FSBasePlayRecorderParam param) {
		return new FSLivePlayReporter(param);
	}
}
