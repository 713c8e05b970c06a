package com.obrilor.kuaikan.dld;

import java.util.ArrayList;

/**
 * The episode download jobs of one media, grouped under its media id (see SparseArrayUtils).
 */
public class DownloadFolderJob {

	private final String mMediaName;
	private final String mMediaId;
	private ArrayList<DownloadJob> mDownloadJobs = new ArrayList<DownloadJob>();

	public DownloadFolderJob(String mediaName, String mediaId) {
		mMediaName = mediaName;
		mMediaId = mediaId;
	}

	public String getMediaId() {
		return mMediaId;
	}

	public ArrayList<DownloadJob> getDownloadJobs() {
		return mDownloadJobs;
	}

	public void setDownloadJobs(ArrayList<DownloadJob> downloadJobs) {
		mDownloadJobs = downloadJobs;
	}
}
