/*
 * Episode recorder whose reporter is an FSVODPlayReporter built from the same recorder param.
 */
package com.obrilor.kuaikan.playbase;

/**
 * “剧集”播放数据记录，负责管理数据上报
 */
public class FSVODPlayRecorder extends FSBasePlayRecorder {

	public FSVODPlayRecorder(FSBasePlayRecorderParam param) {
		super(param);
	}

	@Override
	public FSBasePlayReporter createReporter(FSBasePlayRecorderParam param) {
		return new FSVODPlayReporter(param);
	}
}
