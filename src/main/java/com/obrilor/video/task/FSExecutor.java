package com.obrilor.video.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The async event executor: background threads, with delayed submission. Some tasks block
 * waiting for others (a player start waits for its play URL), so each submitted task gets a
 * thread of its own when none is free.
 */
public class FSExecutor {
	private static final int POOL_SIZE = 4;

	private static FSExecutor instance = null;

	private ScheduledExecutorService executor = null;
	private ExecutorService workers = null;

	public static synchronized FSExecutor getInstance() {
		if (instance == null) {
			instance = new FSExecutor();
		}
		return instance;
	}

	public synchronized void init() {
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(POOL_SIZE);
			workers = Executors.newCachedThreadPool();
		}
	}

	public void submit(Runnable r) {
		// init on every call lets tasks be submitted before start-up has called it.
		init();
		// Cached pool: a new thread when all are busy, so tasks that wait on each other cannot
		// deadlock.
		workers.execute(r);
	}

	public void submit(FSTask task, int delaySeconds) {
		init();
		// Delayed tasks share the POOL_SIZE scheduled threads; a long one holds up other delayed
		// tasks.
		executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
	}

	public void submitDelay(Runnable r, long delayMs) {
		init();
		executor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
	}
}
