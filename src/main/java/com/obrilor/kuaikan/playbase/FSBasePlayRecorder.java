/*
 * Measures the timing of playback phases (first buffering, stalls, seeks, foreground stay and the
 * whole play) and forwards the results to a reporter that the subclass builds in createReporter.
 * Each phase has a begin call that stamps the time only while the period is unset. Its end call
 * stamps the end, reports if both ends are set, and then resets so the next begin starts fresh.
 * The FSBasePlayRecorderParam handed to createReporter is shared state: the recorder writes
 * positions, player type, infohash and the running stall and watch totals into it.
 */
package com.obrilor.kuaikan.playbase;

import com.obrilor.video.logger.FSLogcat;

public abstract class FSBasePlayRecorder {

	private static final String TAG = "FSBasePlayRecorder";
	// 首缓冲的返回
	public final static int BUFFER_SUCCEEDED = 0;
	public final static int BUFFER_FAILED = -1;
	/**
	 * FBUFFER_SERVER_RETURN_ERROR and FBUFFER_USER_EXIT are further values a caller can pass as ok
	 * to recordFBufferEndTime alongside BUFFER_SUCCEEDED and BUFFER_FAILED; this class passes them
	 * through unchanged.
	 */
	public final static int FBUFFER_SERVER_RETURN_ERROR = -100;
	public final static int FBUFFER_USER_EXIT = -3;
	// 首缓冲相关的时间
	private TimePeriodHasThree mFBufferTimePeriod = new TimePeriodHasThree();
	/**
	 * The stall, seek, foreground and play periods use -1 in both fields to mean "not started".
	 */
	private TimePeriod mStuckTimePeriod = new TimePeriod();
	private TimePeriod mSeekTimePeriod = new TimePeriod();
	private TimePeriod mStayForgroundTimePeriod = new TimePeriod();
	private TimePeriod mPlayTimePeriod = new TimePeriod();
	private FSBasePlayRecorderParam mParam;
	
    /**
     * This stays null if createReporter returns null; every report path checks it, so timing still
     * resets but nothing is sent.
     */
    FSBasePlayReporter mReporter = null;


	public FSBasePlayRecorder( FSBasePlayRecorderParam param ) {
		super();
		mParam = param;
		// createReporter runs inside the superclass constructor, before a subclass's own field
		// initializers, so it can rely only on the param argument.
		mReporter = createReporter(param);
	}


	public void recordPlayAction(boolean isAutoContinuousPlay) {

		if (mReporter != null) {
			mReporter.reportPlay(isAutoContinuousPlay);
		}
	}

	/**
	 * Only the first call after a reset counts, so repeated begin calls keep the earliest time.
	 */
	public void recordFBufferBeginTime() {
		if (mFBufferTimePeriod.beginTime == -1) {
			mFBufferTimePeriod.beginTime = System.currentTimeMillis();
		}
	}

	public void recordFBufferMiddleTime() {
		if (mFBufferTimePeriod.middleTime == -1) {
			mFBufferTimePeriod.middleTime = System.currentTimeMillis();
		}

	}

	/**
	 * Worked example: begin=1000, middle=3000 and end=4500 give reportFirstBuffer(ok, 1500, 3500),
	 * that is end−middle and then end−begin. If begin was never stamped, the period is invalid and
	 * nothing is reported.
	 */
	public void recordFBufferEndTime(int ok) {
		mFBufferTimePeriod.endTime = System.currentTimeMillis();

		// 没有中间时间时以结束时间补上
		if (mFBufferTimePeriod.middleTime == -1
				&& mFBufferTimePeriod.beginTime != -1) {
			mFBufferTimePeriod.middleTime = mFBufferTimePeriod.endTime;
		}

		// With the middle back-filled, a first buffer that had no middle stamp reports a buffer
		// duration of 0.
		if (mFBufferTimePeriod.isValid() && mReporter != null) {

			FSLogcat.d(TAG,
					"reportFirstBuffer,ih=" + mParam.infohash + ",mid="
							+ mParam.mediaID + "eid=" + mParam.episodeID
							+ "isMedia=" + mParam.isMedia
							+ ",mFBufferTimePeriod is"
							+ mFBufferTimePeriod.toString() + "0k=" + ok);
			mReporter.reportFirstBuffer(ok, mFBufferTimePeriod.endTime
					- mFBufferTimePeriod.middleTime, mFBufferTimePeriod.endTime
					- mFBufferTimePeriod.beginTime);

		}
		// The reset happens whether or not a report was sent, so a stray end call cannot pair with
		// a later begin.
		mFBufferTimePeriod.reset();
	}

	/**
	 * The stall position is captured only when a new stall starts; a nested begin keeps both the
	 * first time and the first position.
	 */
	public void recordStuckBeginTime(int currentPosition) {
		if (mStuckTimePeriod.beginTime == -1 && mParam != null) {
			mStuckTimePeriod.beginTime = System.currentTimeMillis();
			mParam.stuckPosition = String.valueOf(currentPosition);
		}

	}

	/**
	 * Example: begin=5000 and end=5800 send reportStuck(ok, 800), then raise totalStuckNumbers by
	 * 1 and totalStuckDuration by 800.
	 */
	public void recordStuckEndTime(int ok) {
		mStuckTimePeriod.endTime = System.currentTimeMillis();

		if (mStuckTimePeriod.isValid() && mParam != null && mReporter != null) {

			FSLogcat.d(TAG,
					"reportStuck,ih=" + mParam.infohash + ",mid="
							+ mParam.mediaID + "eid=" + mParam.episodeID
							+ "isMedia=" + mParam.isMedia
							+ ",mStuckTimePeriod is"
							+ mStuckTimePeriod.toString() + "0k=" + ok);
			mReporter.reportStuck(ok, mStuckTimePeriod.duration());

			mParam.totalStuckNumbers++;
			mParam.totalStuckDuration += mStuckTimePeriod.duration();
		}

		mStuckTimePeriod.reset();
	}

	/**
	 * Both positions are stored as strings in the param, and only when a new seek period opens.
	 */
	public void recordSeekBeginTime(int seekBeginPosition, int seekTargetPosition) {
		if (mSeekTimePeriod.beginTime == -1 && mParam != null) {
			mSeekTimePeriod.beginTime = System.currentTimeMillis();
			mParam.seekBeginPosition = String.valueOf(seekBeginPosition);
			mParam.seekTargetPosition = String.valueOf(seekTargetPosition);
		}

	}

	public void recordSeekEndTime(int ok) {
		mSeekTimePeriod.endTime = System.currentTimeMillis();

		if (mSeekTimePeriod.isValid() && mReporter != null) {

			FSLogcat.d(TAG,
					"reportSeek,ih=" + mParam.infohash + ",mid="
							+ mParam.mediaID + "eid=" + mParam.episodeID
							+ "isMedia=" + mParam.isMedia
							+ ",mSeekCostTimePeriod is"
							+ mSeekTimePeriod.toString() + "0k=" + ok);
			mReporter.reportSeek(ok, mSeekTimePeriod.duration());

		}

		mSeekTimePeriod.reset();
	}

	public void recordStayForegroundBeginTime() {
		if (mStayForgroundTimePeriod.beginTime == -1) {
			mStayForgroundTimePeriod.beginTime = System.currentTimeMillis();
		}
	}

	/**
	 * Nothing is reported here; each completed foreground stretch is only added to
	 * totalActualWatchDuration, which the play-end log shows.
	 */
	public void recordStayForegroundEndTime() {
		mStayForgroundTimePeriod.endTime = System.currentTimeMillis();
		if (mStayForgroundTimePeriod.isValid() && mParam != null) {

			mParam.totalActualWatchDuration += mStayForgroundTimePeriod
					.duration();
		}
		mStayForgroundTimePeriod.reset();
	}

	public void recordPlayBeginTime(int playBeginPosition) {
		if (mPlayTimePeriod.beginTime == -1) {
			mPlayTimePeriod.beginTime = System.currentTimeMillis();
			mParam.playBeginPosition = String.valueOf(playBeginPosition);
		}
	}

	/**
	 * reportPlayDuration takes no arguments, so the positions and totals for this play exist only
	 * in the shared param. playEndPosition is written only when a begin was recorded.
	 */
	public void recordPlayEndPosition(int playEndPosition) {
		mPlayTimePeriod.endTime = System.currentTimeMillis();

		if (mPlayTimePeriod.isValid() && mParam != null && mReporter != null) {
			mParam.playEndPosition = String.valueOf(playEndPosition);
			FSLogcat.d(TAG,
					"reportPlayEnd,ih="
							+ mParam.infohash
							+ ",mid="
							+ mParam.mediaID
							+ "eid="
							+ mParam.episodeID
							+ "isMedia="
							+ mParam.isMedia
							+ ",playBeginPosition="
							+ mParam.playBeginPosition
							+ ",playEndPosition="
							+ mParam.playEndPosition
							+ ",totalStuckNumbers="
							+ mParam.totalStuckNumbers
							+ ",totalStuckDuration="
							+ mParam.totalStuckDuration
							+ ",totalActualWatchDuration="
							+ mParam.totalActualWatchDuration + ",ptype="
							+ mParam.playerType);
			mReporter.reportPlayDuration();

		}

		mPlayTimePeriod.reset();
	}

	/**
	 * Unlike the timed phases, this reports on every call with no pairing; errorTpye keeps
	 * whatever value it was last given, initially "-5" from createRecordParam.
	 */
	public void recordErrorPosition(int errPosition) {
		if (mParam != null && mReporter != null) {
			mParam.errorPosition = String.valueOf(errPosition);
			FSLogcat.d(TAG,
					"reportError,ih=" + mParam.infohash + ",mid="
							+ mParam.mediaID + "eid=" + mParam.episodeID
							+ "isMedia=" + mParam.isMedia + "errorPosition="
							+ mParam.errorPosition + "errorType="
							+ mParam.errorTpye);
			mReporter.reportError();
		}
	}

	// 0:硬解播放器 1:软解播放器
	public void recordPlayerType(boolean isSoftPlayer) {
		if (mParam != null) {
			if (isSoftPlayer) {
				mParam.playerType = "1";
			} else {
				mParam.playerType = "0";
			}
			
		}


	}
	
	/**
	 * Null or empty hashes are ignored, so an earlier non-empty infohash is kept.
	 */
	public void recordInfohash(String infohash){
		FSLogcat.d(TAG, "infohash=" + infohash );
		if( mParam != null && infohash != null && !infohash.isEmpty() ){
			mParam.infohash = infohash;
		}
	}

	/**
	 * This holds even while infohash is still the empty string set by createRecordParam; only a
	 * null infohash fails.
	 */
	protected boolean isValidParam() {
		return mParam != null && mParam.infohash != null;
	}
	
	public abstract FSBasePlayReporter createReporter(FSBasePlayRecorderParam param);
	
	public static class TimePeriod {
		public long beginTime = -1;
		public long endTime = -1;

		public boolean isValid() {
			return (beginTime != -1 && endTime != -1);
		}

		public void reset() {
			beginTime = endTime = -1;
		}

		/**
		 * Returns 0 when either end is unset or end is not after begin. For example, begin=2000
		 * and end=1990 give 0 rather than −10.
		 */
		public long duration() {
			if( isValid() && (endTime > beginTime) ){
				return endTime - beginTime;
			}
			return 0;
		}

		/**
		 * The difference is printed raw, so an unset begin or end shows up as a value offset by
		 * the -1 sentinel.
		 */
		@Override
		public String toString() {
			return "TimePeriod [beginTime=" + beginTime + ", endTime="
					+ endTime + ",periodInMills=" + (endTime - beginTime) + "]";
		}
	}

	/**
	 * toString labels end−middle as the period without ad time, and that is the buffer_duration
	 * sent in reportFirstBuffer.
	 */
	public static class TimePeriodHasThree {
		public long beginTime = -1;
		public long middleTime = -1;
		public long endTime = -1;

		public boolean isValid() {
			return (beginTime != -1 && middleTime != -1 && endTime != -1);
		}

		public void reset() {
			beginTime = middleTime = endTime = -1;
		}

		@Override
		public String toString() {
			return "TimePeriod [beginTime=" + beginTime + ", middleTime="
					+ middleTime + ", endTime=" + endTime
					+ ",totalPeriodInMills=" + (endTime - beginTime)
					+ ",periodInMillsWithoutADTime="
					+ (endTime - middleTime) + "]";
		}
	}
	

	/**
	 * A mutable record shared by the recorder and the reporter; positions and type codes are
	 * strings, while the counters and durations in milliseconds are numeric.
	 */
	public static class FSBasePlayRecorderParam{
		public String infohash = null;
		public String mediaID = null;// 媒体id
		public String episodeID = null;// 剧集id
		public String videoType = null;// 视频类型
		public String transferType = null;// 传输协议
		public String playerType = null;// 播放器类型

		// 播放行为相关
		public String playBeginPosition = null;
		public String playEndPosition = null;
		public String stuckPosition = null;
		public String seekBeginPosition = null;
		public String seekTargetPosition = null;
		public String errorPosition = null;
		public String errorTpye = null;

		public int totalStuckNumbers = 0;
		public long totalStuckDuration = 0;
		public long totalActualWatchDuration = 0; // 观看时长

		public boolean isMedia = false;
		
		/**
		 * Copies mediaID, episodeID and isMedia from the play parameters; videoType becomes "1"
		 * for media and "2" otherwise. transferType ends as "2" in both cases, and every position
		 * starts as "0".
		 */
		public static FSBasePlayRecorderParam createRecordParam( FSBasePlayView.FSBasePlayParam playParam ){
			FSBasePlayRecorderParam recordParam = new FSBasePlayRecorderParam();
			recordParam.infohash = "";
			recordParam.mediaID = playParam.mediaID;
			recordParam.episodeID = playParam.episodeID;
			recordParam.isMedia = playParam.isMedia;
			/* 视频类型 */
			recordParam.videoType = "1";
			if (!playParam.isMedia) {
				recordParam.videoType = "2";
			}
			recordParam.transferType = "2";
			if( playParam.isMedia ){
				recordParam.transferType = "2";
			}
			recordParam.playerType = "0";
			recordParam.playBeginPosition = "0";
			recordParam.playEndPosition = "0";
			recordParam.stuckPosition = "0";
			recordParam.seekBeginPosition = "0";
			recordParam.seekTargetPosition = "0";
			recordParam.errorPosition = "0";
			recordParam.errorTpye = "-5";
			recordParam.totalStuckNumbers = 0;
			recordParam.totalStuckDuration = 0;
			recordParam.totalActualWatchDuration = 0;		
			
			
			return recordParam;
		}
		
	}

}
