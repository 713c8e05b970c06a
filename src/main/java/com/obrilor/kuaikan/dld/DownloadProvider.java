/*
 * Operations a download manager offers: listing folder jobs, queueing, removing, starting and
 * stopping jobs, and reporting completion, including that of the first add.
 */
package com.obrilor.kuaikan.dld;

import java.util.ArrayList;

/**
 * The Interface DownloadProvider.
 */
public interface DownloadProvider {

	public ArrayList<DownloadFolderJob> getAllDownloadJobs();

	public boolean queueDownload(DownloadJob job);

	public void removeDownload(DownloadJob task);

	public void downloadStart(DownloadJob job);

	public void downloadStop(DownloadJob task);

	public void downloadCompleted(DownloadJob task);
	public void firstAddCompleted();
}
