/*
 * Callbacks a DownloadJob sends when its download starts, ends or pauses.
 */
package com.obrilor.kuaikan.dld;

public interface DownloadJobListener {

	void downloadStarted(DownloadJob job);
	
	void downloadEnded(DownloadJob job);
	
	void downloadPaused(DownloadJob job);
}
