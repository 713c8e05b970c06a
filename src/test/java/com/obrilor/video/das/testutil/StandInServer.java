package com.obrilor.video.das.testutil;

import com.obrilor.stub.server.ContentServer;

import java.io.File;
import java.io.IOException;

/**
 * Starts the content server stand-in (stubs/server) in this JVM, once, and points the JVM's HTTP
 * proxy at it, so the app's own URLs reach it unchanged.
 */
public class StandInServer {
	private static ContentServer server;

	/**
	 * The server is created once per JVM. The proxy properties are set again on every call, which
	 * restores them if a test changed them.
	 */
	public static synchronized ContentServer start() throws IOException {
		if (server == null) {
			server = ContentServer.start(new File("stubs/server/catalog.json"));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}
}
