package com.obrilor.kuaikan.playbase;

/**
 * Playback control operations implemented by the underlying player.
 */
public interface FSBasePlayerControl {
	/**
	 * 开始播放
	 */
	void start();

	/**
	 * 暂停
	 */
	void pause();
	
	/**
	 * 继续播放
	 */
	void resume();
	
	/**
	 * 重新开始播放
	 */
	void restart();

	/**
	 * 当前缓冲区剩余时间
	 * 
	 * @return
	 */
	int getBufferingRate();
	
	/**
	 * 缓冲进度百分比
	 * 
	 * @return
	 */
	int getBufferPercentage();

	/**
	 * 获取当前的播放时长
	 * 
	 * @return
	 */
	int getCurrentPosition();

	/**
	 * 获取播放总时长
	 * 
	 * @return
	 */
	int getDuration();

	/**
	 * 当前是否在播放
	 * 
	 * @return
	 */
	boolean isPlaying();

	/**
	 * 调整进度
	 * 
	 * @param i
	 */
	void seekTo(int i);

	/**
	 * 是否可以暂停
	 * 
	 * @return
	 */
	boolean canPause();

	/**
	 * 是否可以后退
	 * 
	 * @return
	 */
	boolean canSeekBackward();

	/**
	 * 是否可以快进
	 * 
	 * @return
	 */
	boolean canSeekForward();
}
