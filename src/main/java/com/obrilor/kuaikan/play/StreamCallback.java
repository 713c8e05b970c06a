package com.obrilor.kuaikan.play;

import java.util.List;

/**
 * Receives the results of a play-stream request: the available resolutions, the play URL, a
 * failure, or network success.
 */
public interface StreamCallback
{

	/**
	 * 得到播放码率列表信息
	 * 
	 * @param current
	 *            当前的码率信息
	 * @param maps
	 */
	void onResolution(FSResolution current, List<FSResolution> maps);

	/**
	 * 由任务完成后通知
	 * 
	 * @param baseName 请求到的源url对应的名称
	 * @param file 请求到的源url
	 */
	void onRecievePlayURL(String baseName, String file);

	/**
	 * 失败时通知
	 */
	void onFail(Exception e);

	
	/**
	 * Called when the network step succeeds. No data is passed with it.
	 */
	void onNtwkSuc();
}
