package com.obrilor.http;

public class FSHttpRequest {
	private String url;

	public FSHttpRequest(String url) {
		this.url = url;
	}

	/** The final URL, query included. */
	public String getUrlString() {
		return url;
	}
}
