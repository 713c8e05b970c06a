package com.obrilor.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One POST request; the params go as an x-www-form-urlencoded body.
 */
public class FSHttpPostTask extends FSHttpGetTask {
	public FSHttpPostTask(String url, int times, FSHttpHandler handler) {
		super(url, times, handler);
	}

	public FSHttpPostTask(String url, int times, String errorCode, FSHttpParams params, int charset, FSHttpHandler handler) {
		super(url, times, errorCode, params, charset, handler);
	}

	public FSHttpPostTask(String url, String errorCode, FSHttpParams params, int times, FSHttpHandler handler) {
		super(url, errorCode, params, times, handler);
	}

	public FSHttpPostTask(String url, FSHttpParams params, int times, FSHttpHandler handler) {
		super(url, params, times, handler);
	}

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void send(HttpURLConnection conn) throws IOException {
		byte[] body = (params == null ? "" : params.encode()).getBytes("UTF-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
	}
}
