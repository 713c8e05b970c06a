package com.obrilor.kuaikan.dld;

import com.obrilor.video.logger.FSLogcat;

import java.util.Observable;
import java.util.Observer;

/**
 * Download观察者继承类.
 */
public class DownloadObservable extends Observable {

	/** The instance. */
	private static DownloadObservable instance;
	
	/** 日志tag. */
	private final String TAG = "DownloadObservable";

	/**
	 * Instantiates a new download observable.
	 */
	private DownloadObservable() {

	}

	/**
	 * Gets the single instance of DownloadObservable.
	 *
	 * @return single instance of DownloadObservable
	 */
	public static DownloadObservable getInstance() {
		// Lazy creation is unsynchronised, so first use from two threads could create two
		// instances.
		if (instance == null) {
			instance = new DownloadObservable();
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see java.util.Observable#addObserver(java.util.Observer)
	 */
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		// A new observer is updated immediately, so it draws the current state without waiting for
		// a change.
		observer.update(this, null);

	}

	/* (non-Javadoc)
	 * @see java.util.Observable#notifyObservers()
	 */
	@Override
	public void notifyObservers() {
		// Exceptions thrown by observers are logged and swallowed, which can skip observers still
		// queued.
		try {
			setChanged();
			super.notifyObservers();
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}

	}

}
