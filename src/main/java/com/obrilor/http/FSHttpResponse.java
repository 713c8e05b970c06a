package com.obrilor.http;

public class FSHttpResponse {
	int code;
	String msg;
	long timeUsed;
	String localFile;

	/** HTTP status message. */
	public String getMsg() {
		return msg;
	}

	/** Milliseconds from the start of the attempt to the end of the answer. */
	public long getTimeUsed() {
		return timeUsed;
	}

	/** The downloaded file of a file GET. */
	public String getLocalFile() {
		return localFile;
	}
}
