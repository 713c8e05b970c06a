package com.obrilor.kuaikan.dld;

/**
 * Download刷新观察者观察者接口.
 */
public interface DownloadObserver {

	/**
	 * Download改变回调
	 */
	void onDownloadChanged();

}
