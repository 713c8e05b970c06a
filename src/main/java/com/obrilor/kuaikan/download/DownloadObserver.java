package com.obrilor.kuaikan.download;

import com.obrilor.video.entity.FSKKDownloadEntity;

/**
 * Callbacks arrive on the service handler's thread, with the same entity object the task keeps
 * changing.
 */
public interface DownloadObserver {

	/**
	 * Call this method when one download job is added.
	 * 
	 * @param entity
	 */
	void onAdd(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is paused.
	 * 
	 * @param entity
	 */
	void onPause(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is paused by user.
	 * 
	 * @param entity
	 */
	void pauseByUser(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is resumed by user.
	 * 
	 * @param entity
	 */
	void resumeByUser(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is finished.
	 * 
	 * @param entity
	 */
	void onFinish(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is progress.
	 * 
	 * @param entity
	 */
	void onProgress(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is error.
	 * 
	 * @param entity
	 */
	void onError(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is deleted.
	 * 
	 * @param entity
	 */
	void onDeleted(FSKKDownloadEntity entity);

	/**
	 * Call this method when one download job is waitting
	 * 
	 * @param entity
	 */
	void onWaiting(FSKKDownloadEntity entity);

}
