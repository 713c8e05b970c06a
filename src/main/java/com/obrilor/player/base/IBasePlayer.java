package com.obrilor.player.base;

import android.view.SurfaceHolder;

/**
 * <p>
 * <pre>
 * 播放器基础接口
 * </pre>
 * </p>
 * 
 */
public interface IBasePlayer {

	/**
	 * 修改视频显示大小
	 * 
	 * @param videoWidht
	 * @param videoHeight
	 */
	void changeVideoSize(int videoWidht, int videoHeight);

	/**
	 * return true when player is soft
	 * */
	boolean isSoftPlayer();

	/**
	 * play
	 * @param holder
	 * @throws Exception
	 */
	void play(String path, SurfaceHolder holder) throws Exception;

	/**
	 * setDisplay
	 * @param holder
	 */
	void setDisplay(SurfaceHolder holder);

	/**
	 * start
	 * 
	 * @return
	 */
	boolean start();


	/**
	 * pause
	 * 
	 * @return
	 */
	boolean pause();

	/**
	 * stop
	 * 
	 * @return
	 */
	boolean stop();
	
	/**
	 * is playing
	 * @return
	 */
	boolean isPlaying();
	
	
	/**
	 * release
	 * 
	 * @return
	 */
	boolean release();
	
	
	/**
	 * return the video height
	 * */
	int getVideoHeight();
	
	
	/**
	 * return the video width
	 * */
	int getVideoWidth();
	
	
	/**
	 * seekTo
	 * 
	 * @param msec
	 * @return
	 */
	boolean seekTo(int msec);


	/**
	 * getDuration
	 * 
	 * @return
	 */
	int getDuration();

	/**
	 * getCurrentPosition
	 * 
	 * @return
	 */
	int getCurrentPosition();
	
	
	/**
	 * 获取网络缓冲进度
	 * @return 缓存百分比
	 */
	int getBuffedPositon();
	
	
	/**
	 * check is error
	 * @return
	 */
	boolean isError();
	
	
}
