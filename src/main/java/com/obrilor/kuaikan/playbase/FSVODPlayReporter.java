/*
 * Sends episode playback statistics through the FSReporter singleton. Play, first-buffer, stuck
 * and duration reports start from a common set holding ih plus either mid and eid for media items
 * or vid otherwise, then add their own fields. Seek and error reports build ih-based params
 * directly, without any media IDs. Fields are read from the stored param each time a report method
 * runs, so they reflect its state at that moment.
 */
package com.obrilor.kuaikan.playbase;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

/**
 * “剧集”数据上报上报
 */
public class FSVODPlayReporter implements FSBasePlayReporter {

	private static final String TAG = FSVODPlayReporter.class.getSimpleName();

	FSBasePlayRecorder.FSBasePlayRecorderParam mParam;

	public FSVODPlayReporter(FSBasePlayRecorder.FSBasePlayRecorderParam param) {
		mParam = param;
	}

	/**
	 * action点或者lian
	 * 
	 * @param isAutoContinuousPlay
	 *            是否是自动连播
	 */
	@Override
	public void reportPlay(boolean isAutoContinuousPlay) {
		// Only a null param is rejected here; the other reports also need a non-null infohash.
		if (mParam == null) {
			FSLogcat.d(TAG, "reportPlay,param is null,return");
		} else {
			// The action is dian by default and lian when isAutoContinuousPlay is true.
			String playActionType = "dian";
			if (isAutoContinuousPlay) {
				playActionType = "lian";
			}
			FSLogcat.d(
					TAG,
					"reportPlay ih=" + mParam.infohash + ",mid="
							+ mParam.mediaID + "eid=" + mParam.episodeID
							+ "isMedia=" + mParam.isMedia);
			
			FSHttpParams param = createCommonFSHttpParamsForReport();
			param.put("vt", mParam.videoType).put("action", playActionType);
			FSReporter.getInstance().report(FSReporter.Type.PLAY, param);
		}
	}

	/**
	 * fbuffer //播放开始buffer
	 */
	@Override
	public void reportFirstBuffer(int ok, long bufferTimeInMills, long TotalBufferTimeInMills) {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportFirstBuffer,param is inValid,return");
		} else {
			FSHttpParams param = createCommonFSHttpParamsForReport();
			// bpos takes playBeginPosition, and ok and both times are sent as strings.
			param.put("ptype", mParam.playerType).put("vt", mParam.videoType)
					.put("stype", mParam.transferType).put("ok", String.valueOf(ok))
					.put("bpos", mParam.playBeginPosition).put("btm", String.valueOf(bufferTimeInMills))
					.put("rtm", String.valueOf(TotalBufferTimeInMills));
			FSReporter.getInstance().report(FSReporter.Type.FBUFFER, param);
		}
	}

	/**
	 * stuck// 卡顿
	 */
	@Override
	public void reportStuck(int ok, long stuckTimeInMills) {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportStuck,param is inValid,return");
		} else {
			FSHttpParams param = createCommonFSHttpParamsForReport();
			// stkpos takes stuckPosition, and stktm the stuck time passed in.
			param.put("ptype", mParam.playerType).put("vt", mParam.videoType)
					.put("stype", mParam.transferType).put("ok", String.valueOf(ok))
					.put("stkpos", mParam.stuckPosition).put("stktm", String.valueOf(stuckTimeInMills));
			FSReporter.getInstance().report(FSReporter.Type.STUCK, param);
		}
	}

	/**
	 * 拖动
	 */
	@Override
	public void reportSeek(int ok, long SeekcostTimeInMills) {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportSeek,param is inValid,return");
		} else {
			// spos is where the seek began and bpos its target; btm carries the seek cost time.
			FSHttpParams param = new FSHttpParams();
			param.put("ih", mParam.infohash).put("ptype", mParam.playerType)
					.put("spos", mParam.seekBeginPosition).put("bpos", mParam.seekTargetPosition)
					.put("btm", String.valueOf(SeekcostTimeInMills)).put("ok", String.valueOf(ok));
			FSReporter.getInstance().report(FSReporter.Type.DBUFFER, param);
		}
	}

	/**
	 * 
	 * 影片不能播放
	 */
	@Override
	public void reportError() {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportError,param is inValid,return");
		} else {
			FSHttpParams param = new FSHttpParams();
			// pos and err come from errorPosition and errorTpye on the param.
			param.put("ih", mParam.infohash).put("ptype", mParam.playerType)
					.put("stype", mParam.transferType).put("pos", mParam.errorPosition)
					.put("err", mParam.errorTpye);
			
			FSReporter.getInstance().report(FSReporter.Type.PLAYFAILED, param);
		}
	}

	/**
	 * 影片结束时长，活跃时长
	 */
	@Override
	public void reportPlayDuration() {
		if (!isValidParam()) {
			FSLogcat.d(TAG, "reportPlayEnd,param is inValid,return");
		} else {
			FSHttpParams param = createCommonFSHttpParamsForReport();
			// spos and epos mark the play range; pn, tu and vtm carry stuck count, total stuck
			// duration and actual watch duration as strings.
			param.put("ptype", mParam.playerType).put("vt", mParam.videoType)
					.put("stype", mParam.transferType).put("spos", mParam.playBeginPosition)
					.put("epos", mParam.playEndPosition).put("pn", String.valueOf(mParam.totalStuckNumbers))
					.put("tu", String.valueOf(mParam.totalStuckDuration))
					.put("vtm", String.valueOf(mParam.totalActualWatchDuration));
			FSReporter.getInstance().report(FSReporter.Type.PLAYTM, param);
		}
	}

	private FSHttpParams createCommonFSHttpParamsForReport() {
		FSHttpParams param = new FSHttpParams();
		param.put("ih", mParam.infohash);
		// For example, an episode with isMedia true sends mid and eid, while any other item sends
		// its media ID as vid.
		if (mParam.isMedia) {
			param.put("mid", mParam.mediaID).put("eid", mParam.episodeID);
		} else {
			param.put("vid", mParam.mediaID);
		}
		return param;
	}

	/**
	 * A null param or a null infohash makes the caller log and send nothing.
	 */
	private boolean isValidParam() {
		return mParam != null && mParam.infohash != null;
	}

}
