/*
 * Receives the recorder's playback events: stalls, seeks, errors, play starts, play duration and
 * first-buffer results, the timed ones with their millisecond durations.
 */
package com.obrilor.kuaikan.playbase;

public interface FSBasePlayReporter {
	// 播放行为相关

	void reportStuck(int ok, long stuck_duration);

	void reportSeek(int ok, long seek_cost_duration);

	void reportError();

	void reportPlay(boolean isAutoContinuousPlay);

	void reportPlayDuration();

	/**
	 * FSBasePlayRecorder passes end−middle as buffer_duration and end−begin as total_duration.
	 */
	void reportFirstBuffer(int ok, long buffer_duration, long total_duration);

}
