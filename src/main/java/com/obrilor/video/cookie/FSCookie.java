package com.obrilor.video.cookie;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;

/**
 * Keeps the cookies the servers set and sends them back on later requests (every
 * HttpURLConnection uses the default CookieHandler).
 */
public class FSCookie {
	private static FSCookie instance = null;

	public static synchronized FSCookie getInstance() {
		if (instance == null) {
			instance = new FSCookie();
		}
		return instance;
	}

	/** store: where cookies are kept; null keeps them in memory. */
	public void init(CookieStore store) {
		// Replaces the process-wide handler; ACCEPT_ORIGINAL_SERVER drops cookies set for a domain
		// other than the one that answered.
		CookieHandler.setDefault(new CookieManager(store, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
	}
}
