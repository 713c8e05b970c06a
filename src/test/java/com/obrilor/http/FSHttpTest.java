package com.obrilor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSHttpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	private List<String> queries = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			boolean found = !exchange.getRequestURI().getPath().equals("/missing");
			byte[] body = (found ? "hello" : "no such page").getBytes("UTF-8");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void paramsEncodeInOrderWithNullValuesEmpty() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("q", "a b&c");
		map.put("pg", null);
		FSHttpParams params = FSHttpParams.newParams().put("uid", "7").put(map).mergeToEnd(null)
				.mergeToEnd(FSHttpParams.newParams().put("ve", "1.0").put("uid", "8"));
		assertEquals("uid=7&q=a+b%26c&pg=&ve=1.0&uid=8", params.encode());
		assertEquals("", FSHttpParams.newParams().encode());
	}

	@Test
	public void getCallsOnSuccessWithTheBodyAndTheParamsInTheUrl() {
		Recorder h = new Recorder();
		new FSHttpGetTask(base + "/ok?x=1", FSHttpParams.newParams().put("id", "v1"), 3, h).run();
		assertEquals("[success OK]", h.events.toString());
		assertEquals(base + "/ok?x=1&id=v1", h.url);
		assertEquals("[x=1&id=v1]", queries.toString());
	}

	@Test
	public void retriesAndThenCallsOnFailedForANon2xxAnswer() {
		Recorder h = new Recorder();
		new FSHttpGetTask(base + "/missing", 3, h).run();
		assertEquals("[retry 404 Not Found, retry 404 Not Found, failed Not Found]", h.events.toString());
		assertEquals(3, queries.size());
	}

	@Test
	public void callsOnErrorWhenNoServerAnswers() {
		Recorder h = new Recorder();
		server.stop(0);
		new FSHttpGetTask(base + "/ok", 2, h).run();
		assertEquals(2, h.events.size());
		assertTrue(h.events.get(0).startsWith("retry java.net.ConnectException"));
		assertTrue(h.events.get(1).startsWith("error java.net.ConnectException"));
		// a request without a handler just runs
		new FSHttpGetTask(base + "/ok", 1, null).run();
	}

	@Test
	public void fileGetThroughTheClientLeavesTheBodyInTheLocalFile() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Recorder h = new Recorder() {
			@Override
			public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
				super.onSuccess(req, resp);
				done.countDown();
			}
		};
		String dir = tmp.getRoot() + "/config";
		FSHttp.defaultHttpClient().get(base + "/config.ini", dir, "config.ini.tmp", false, h);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(dir + "/config.ini.tmp", h.localFile);
		assertEquals("hello", new String(Files.readAllBytes(new File(h.localFile).toPath()), "UTF-8"));
	}

	private static class Recorder extends FSHttpHandler {
		List<String> events = new ArrayList<String>();
		String url;
		String localFile;

		@Override
		public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
			url = req.getUrlString();
			localFile = resp.getLocalFile();
			events.add("success " + resp.getMsg());
		}

		@Override
		public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
			events.add("failed " + resp.getMsg());
		}

		@Override
		public void onRetry(FSHttpRequest req, String reason) {
			events.add("retry " + reason);
		}

		@Override
		public void onError(FSHttpRequest req, String errMsg) {
			events.add("error " + errMsg);
		}
	}
}
