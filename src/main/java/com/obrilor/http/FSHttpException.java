package com.obrilor.http;

public class FSHttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public FSHttpException(String msg) {
		super(msg);
	}
}
