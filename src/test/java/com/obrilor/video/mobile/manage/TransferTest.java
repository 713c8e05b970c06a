/*
 * Sends play requests through Transfer's two entry points and checks the URL each one delivers to
 * the play callback. setUp starts the content server from catalog.json, points the JVM's HTTP
 * proxy at it and initialises Transfer, all once per JVM. The callback queues "infohash url"
 * strings, and each test polls for one with a 20-second limit. assertMedia then fetches that URL
 * and checks the start of an MP4 file.
 */
package com.obrilor.video.mobile.manage;

import static org.junit.Assert.assertEquals;

import com.obrilor.stub.server.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A play request goes Transfer -> CmdService -> FSP2P (the libfsp2p stand-in) -> NativeCallback and
 * comes back as a URL on the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferTest {
	private static ContentServer server;
	/**
	 * A blocking queue lets the test wait for a callback that may arrive on another thread.
	 */
	private final BlockingQueue<String> urls = new LinkedBlockingQueue<String>();
	private final TransferCallBack.PlayCallback callback = new TransferCallBack.PlayCallback() {
		@Override
		public void onRecievePlayURL(String infohash, String url) {
			urls.add(infohash + " " + url);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Transfer, CmdService and FSP2P are process-wide singletons: start them once
		if (server == null) {
			server = ContentServer.start(new File("stubs/server/catalog.json"));
			// With these proxy properties, HTTP URLs the code builds are sent to the local server
			// unchanged.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			File dir = RuntimeEnvironment.getApplication().getFilesDir();
			Transfer.getInstance().init(dir + "/p2p", dir + "/media", 2, RuntimeEnvironment.getApplication(),
					new Transfer.TransferInitParam());
		}
	}

	@Test
	public void playVideoAnswersTheTaskFileOnTheContentServer() throws Exception {
		Transfer.getInstance().playVideo("A1B2C3", "A1B2C3", "Cat meets cucumber", 98304, "Standard", "v1_dvd.mp4", callback);

		String url = "http://127.0.0.1:" + server.getPort() + "/v1_dvd.mp4";
		// The hash is passed as "A1B2C3" but comes back as "a1b2c3". If nothing arrives within 20
		// s, poll returns null and the assertion fails.
		assertEquals("a1b2c3 " + url, urls.poll(20, TimeUnit.SECONDS));
		assertMedia(url);
		// The task is kept under the hash as it was passed, in upper case, and is marked as a play
		// task.
		assertEquals(Task.PLAY_TYPE, Transfer.getInstance().get("A1B2C3").getType());
	}

	@Test
	public void playMediaAnswersTheP2pProxyUrlOfTheHash() throws Exception {
		Transfer.getInstance().playMedia("D4E5F6", "m1", "Some show", 98304, "Standard", callback);

		// The lower-cased hash also appears in the path of this URL.
		String url = "http://127.0.0.1:" + server.getPort() + "/movie/d4e5f6.mp4?movie_index=0&run=false";
		assertEquals("d4e5f6 " + url, urls.poll(20, TimeUnit.SECONDS));
		assertMedia(url);
	}

	private static void assertMedia(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertEquals("video/mp4", conn.getContentType());
		InputStream in = conn.getInputStream();
		byte[] head = new byte[8];
		// An MP4 file starts with a 4-byte box size followed by the box type "ftyp", so bytes 4 to
		// 7 are checked.
		assertEquals(8, in.read(head));
		assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		in.close();
	}
}
