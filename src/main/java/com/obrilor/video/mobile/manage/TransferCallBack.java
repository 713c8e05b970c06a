package com.obrilor.video.mobile.manage;

/**
 * Callbacks the transfer layer gives back to the player side.
 */
public class TransferCallBack {

	/**
	 * Receives the local play URL of a task once the P2P kernel has opened it; an empty url means
	 * the P2P start failed.
	 */
	public interface PlayCallback {
		/**
		 * infohash names the task the url belongs to, for callers with several tasks.
		 */
		void onRecievePlayURL(String infohash, String url);
	}
}
