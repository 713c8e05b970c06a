/*
 * Groups download jobs into per-media folder entries kept in a plain ArrayList, matched by a
 * linear scan on media ID. put appends a job to the folder with the same ID, or creates a new
 * folder holding only that job; remove drops a whole folder with its jobs.
 */
package com.obrilor.kuaikan.dld;

import java.util.ArrayList;

public class SparseArrayUtils {
	public static void put(DownloadJob entity,ArrayList<DownloadFolderJob> sparseArray) {
		if (entity == null || sparseArray == null) {
			return;
		}
		// A job whose media ID is null makes indexOfMid throw IllegalArgumentException instead of
		// returning.
		int index = indexOfMid(entity.getEntity().getMediaID(), sparseArray);
		// 未下载过
		if (index == -1) {
			DownloadFolderJob item = new DownloadFolderJob(entity.getEntity().getMediaName(), entity.getEntity().getMediaID());
			sparseArray.add(item);
			ArrayList<DownloadJob> downlodJobs = new ArrayList<DownloadJob>();
			downlodJobs.add(entity);
			item.setDownloadJobs(downlodJobs);
		}

		else {
			DownloadFolderJob item = sparseArray.get(index);
			ArrayList<DownloadJob> downlodJobs = item.getDownloadJobs();
			downlodJobs.add(entity);
		}
	}

	public static int indexOfMid(String key,ArrayList<DownloadFolderJob> sparseArray) {
		if (key == null || sparseArray == null) {
			throw new IllegalArgumentException("Argument can't be null");
		}
		final int N =sparseArray.size();
		for (int i = 0; i < N; i++) {
			DownloadFolderJob item = sparseArray.get(i);
			// Null slots in the list are skipped, so they never match.
			if (item != null && key.equals(item.getMediaId())) {
				return i;
			}
		}
		return -1;
	}

	public static void remove(String key,ArrayList<DownloadFolderJob> sparseArray) {
        final int index =indexOfMid(key,sparseArray);
        if (index >=0) {
			sparseArray.remove(index);
        }
	}
}
