package com.obrilor.video.task;

import com.obrilor.video.logger.FSLogcat;

/**
 * A unit of work for FSExecutor, with an optional payload for proc().
 */
public abstract class FSTask implements Runnable {
	private static final String TAG = "FSTask";

	protected Object obj = null;

	public FSTask() {
	}

	public FSTask(Object obj) {
		this.obj = obj;
	}

	public abstract void proc();

	@Override
	public void run() {
		// Catching here gets failures logged; an executor would otherwise keep them in the Future
		// unseen.
		try {
			proc();
		} catch (Exception e) {
			FSLogcat.e(TAG, "task failed", e);
		}
	}
}
