package com.obrilor.video.exception;

/**
 * Thrown by the data access service (FSDas) when a request can't be sent.
 */
public class FSDasException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; no cause can be chained through this constructor.
	 */
	public FSDasException(String msg) {
		super(msg);
	}
}
