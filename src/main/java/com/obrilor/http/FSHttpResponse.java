package com.obrilor.http;

public class FSHttpResponse {
	int code;
	String msg;
	long timeUsed;
	String content;
	String localFile;

	/** HTTP status code. */
	public int getCode() {
		return code;
	}

	/** HTTP status message. */
	public String getMsg() {
		return msg;
	}

	/** Milliseconds from the start of the attempt to the end of the answer. */
	public long getTimeUsed() {
		return timeUsed;
	}

	/** The body as text (null for file downloads). */
	public String getContent() {
		return content;
	}

	/** The downloaded file of a file GET. */
	public String getLocalFile() {
		return localFile;
	}
}
