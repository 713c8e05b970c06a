package com.obrilor.http;

/**
 * Declared by the FSHttpClient calls.
 */
public class FSHttpException extends Exception {
	private static final long serialVersionUID = 1L;
}
