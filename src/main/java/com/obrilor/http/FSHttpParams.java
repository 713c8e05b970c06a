package com.obrilor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in insertion order. A null value is sent empty; a repeated key is sent
 * each time it was put.
 */
public class FSHttpParams {
	private List<String[]> pairs = new ArrayList<String[]>();

	public static FSHttpParams newParams() {
		return new FSHttpParams();
	}

	public FSHttpParams put(String key, String value) {
		pairs.add(new String[] { key, value });
		return this;
	}

	public FSHttpParams put(Map<String, String> map) {
		for (Map.Entry<String, String> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}
		return this;
	}

	/** Appends the pairs of params (may be null) after these. */
	public FSHttpParams mergeToEnd(FSHttpParams params) {
		if (params != null) {
			pairs.addAll(params.pairs);
		}
		return this;
	}

	/** "k1=v1&k2=v2", URL-encoded, without a leading "?". */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				sb.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
