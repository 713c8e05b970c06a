/*
 * Sends channel playback statistics through the FSReporter singleton, tagging each with ih from
 * infohash and cid from the media ID of the param given at construction. Play, first-buffer and
 * stuck reports are built and sent, while seek, error and duration reports do nothing. Fields are
 * read when a report method runs.
 */
package com.obrilor.kuaikan.playbase;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

/**
 * “频道”数据上报上报
 */
public class FSLivePlayReporter implements FSBasePlayReporter {

	private static final String TAG = "FSLivePlayReporter";

	private FSBasePlayRecorder.FSBasePlayRecorderParam mParam;

	public FSLivePlayReporter(FSBasePlayRecorder.FSBasePlayRecorderParam param) {
		mParam = param;
	}

	@Override
	public void reportPlay(boolean isAutoContinuousPlay) {
		// Only a null param is rejected here, so a play report can go out with a null infohash.
		if (mParam == null) {
			FSLogcat.d(TAG, "reportPlay,param is null,return");
		} else {
			FSLogcat.d(TAG,
					"reportPlay ih=" + mParam.infohash + ",cid="
							+ mParam.mediaID);
			
			FSHttpParams param = new FSHttpParams();
			param.put("ih", mParam.infohash).put("cid", mParam.mediaID);
			FSReporter.getInstance().report(FSReporter.Type.LIVEPLAY, param);
		}
	}

	@Override
	public void reportFirstBuffer(int ok, long bufferTimeInMills,
			long TotalBufferTimeInMills) {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportPlay,param is inValid,return");
		} else {
			FSHttpParams param = new FSHttpParams();
			// ok and both times go out as strings: btm is this buffering time, rtm the total.
			param.put("ih", mParam.infohash).put("cid", mParam.mediaID)
					.put("ok", String.valueOf(ok)).put("btm", String.valueOf(bufferTimeInMills))
					.put("rtm", String.valueOf(TotalBufferTimeInMills));
			
			FSReporter.getInstance().report(FSReporter.Type.LIVEFBUFFER, param);
		}
	}

	@Override
	public void reportStuck(int ok, long stuckTimeInMills) {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportPlay,param is inValid,return");
		} else {
			FSHttpParams param = new FSHttpParams();
			param.put("ih", mParam.infohash).put("cid", mParam.mediaID)
					.put("ok", String.valueOf(ok)).put("stuck_time", String.valueOf(stuckTimeInMills));
			
			FSReporter.getInstance().report(FSReporter.Type.LIVESTUCK, param);
		}
	}

	@Override
	public void reportSeek(int ok, long SeekcostTimeInMills) {
	}

	@Override
	public void reportError() {
	}

	@Override
	public void reportPlayDuration() {
	}

	/**
	 * Both a null param and a null infohash make the caller log and send nothing.
	 */
	private boolean isValidParam() {
		return mParam != null && mParam.infohash != null;
	}

}
