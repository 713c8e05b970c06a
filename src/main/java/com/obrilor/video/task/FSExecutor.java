package com.obrilor.video.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The async event executor: a pool of background threads, with delayed submission. Some tasks
 * block waiting for others, so it has several workers.
 */
public class FSExecutor {
	private static final int POOL_SIZE = 4;

	private static FSExecutor instance = null;

	private ScheduledExecutorService executor = null;

	public static synchronized FSExecutor getInstance() {
		if (instance == null) {
			instance = new FSExecutor();
		}
		return instance;
	}

	public synchronized void init() {
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(POOL_SIZE);
		}
	}

	public void submit(Runnable r) {
		init();
		executor.execute(r);
	}

	public void submit(FSTask task, int delaySeconds) {
		init();
		executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
	}

	public void submitDelay(Runnable r, long delayMs) {
		init();
		executor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
	}
}
