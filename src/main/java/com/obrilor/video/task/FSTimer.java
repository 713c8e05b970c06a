/*
 * Lazily created singleton holding one daemon Timer thread named FSTimer. Repeated init calls keep
 * the first timer.
 */
package com.obrilor.video.task;

import java.util.Timer;

/**
 * The app's timer thread.
 */
public class FSTimer {
	private static FSTimer instance = null;

	private Timer timer = null;

	public static synchronized FSTimer getInstance() {
		if (instance == null) {
			instance = new FSTimer();
		}
		return instance;
	}

	public synchronized void init() {
		if (timer == null) {
			timer = new Timer("FSTimer", true);
		}
	}
}
