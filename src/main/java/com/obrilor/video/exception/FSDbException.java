package com.obrilor.video.exception;

/**
 * Thrown by the local database layer.
 */
public class FSDbException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; no cause can be chained through this constructor.
	 */
	public FSDbException(String msg) {
		super(msg);
	}
}
