/*
 * Tests FSDas requests against a local server started before each test. Preferences, cache and
 * FSDas are set up on the Robolectric application first. Every request takes a Recorder, whose
 * await turns the main looper until the expected number of callbacks have arrived. The tests
 * compare the titlebar answer with the stub catalog file and send a comment then read it back.
 * They also check failure code 100 when offline, with a stored answer delivered first where the
 * request accepts one, and a non-200 retcode reaching onFailed.
 */
package com.obrilor.video.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.testutil.StandInServer;
import com.obrilor.video.entity.FSKKComments;
import com.obrilor.video.entity.FSKKSubChannelsEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSDasTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		context = RuntimeEnvironment.getApplication();
		FSPreference.getInstance().init(context);
		FSCache.getInstance().init(context);
		FSDas.getInstance().init(context);
	}

	@Test
	public void titlebarGivesTheCatalogChannelsOnTheMainThread() throws Exception {
		Recorder h = new Recorder();
		// get returns the URL it requests, kept to match the one the response carries.
		String url = FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_TITLEBAR,
				FSHttpParams.newParams().put("userapp_id", "13"), h);
		FSHandler.SResp resp = (FSHandler.SResp) h.await(1).get(0);

		// Stays true only if every callback ran on the main looper.
		assertTrue(h.onMain);
		assertEquals(url, resp.getUrl());
		assertEquals(FSHandler.SResp.Type.NETWORK, resp.getType());
		List<String> expected = new ArrayList<String>();
		// The expected list comes from the stub catalog file as id/name/template strings. The list
		// comparison checks both the order and the count of channels.
		JsonObject catalog = JsonParser.parseReader(new FileReader("stubs/server/catalog.json")).getAsJsonObject();
		for (JsonElement c : catalog.getAsJsonArray("channels")) {
			JsonObject o = c.getAsJsonObject();
			expected.add(o.get("id").getAsString() + "/" + o.get("name").getAsString() + "/" + o.get("template").getAsString());
		}
		List<String> got = new ArrayList<String>();
		for (FSKKSubChannelsEntity.SubChannel c : ((FSKKSubChannelsEntity) resp.getEntity()).getTitles()) {
			got.add(c.getId() + "/" + c.getName() + "/" + c.getTemplate());
		}
		assertEquals(expected, got);
	}

	@Test
	public void aSentCommentShowsInTheComments() throws Exception {
		Recorder sent = new Recorder();
		FSDas.getInstance().post(FSDasReq.KK_PI_SEND_COMMENTS, FSHttpParams.newParams().put("id", "t2")
				.put("vid", "0").put("uid", "").put("content", "Seen on the beach").put("token", "")
				.put("fudid", "f1"), sent);
		// Only the kind of callback is checked here; the comment's effect is checked by reading it
		// back.
		assertTrue(sent.await(1).get(0) instanceof FSHandler.SResp);

		Recorder read = new Recorder();
		FSDas.getInstance().get(FSDasReq.KK_PI_COMMENTS,
				FSHttpParams.newParams().put("fudid", "f1").put("id", "t2").put("pg", "1"), read);
		FSKKComments comments = (FSKKComments) ((FSHandler.SResp) read.await(1).get(0)).getEntity();
		// The same fudid and id are read on page 1; the sent comment is expected first, with a
		// count of "0".
		assertEquals("Seen on the beach", comments.getComments().get(0).getContent());
		assertEquals("0", comments.getComments().get(0).getCount());
	}

	@Test
	public void withoutNetworkARequestFailsWith100AfterAnyStoredAnswer() throws Exception {
		FSHttpParams params = FSHttpParams.newParams().put("userapp_id", "13");
		Recorder online = new Recorder();
		FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_TITLEBAR, params, online);
		// Makes this online answer stored, so the later titlebar request with the same params has
		// a stored answer.
		online.await(1);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, FSDas fails without reaching the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		Recorder plain = new Recorder();
		String url = FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_PLAY, FSHttpParams.newParams().put("id", "v1"), plain);
		FSHandler.EResp err = (FSHandler.EResp) plain.await(1).get(0);
		// The play request has no stored answer, so its only callback is the failure, carrying the
		// same URL get returned.
		assertEquals(100, err.getErrCode());
		assertEquals(url, err.getUrl());

		// A request whose screen accepts a stored answer gets it first, then the failure.
		Recorder cached = new Recorder();
		FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_TITLEBAR, params, cached);
		// Two events are expected: a CACHE success holding the three stored titles, then the code
		// 100 failure.
		List<Object> events = cached.await(2);
		assertEquals(FSHandler.SResp.Type.CACHE, ((FSHandler.SResp) events.get(0)).getType());
		assertEquals(3, ((FSKKSubChannelsEntity) ((FSHandler.SResp) events.get(0)).getEntity()).getTitles().size());
		assertEquals(100, ((FSHandler.EResp) events.get(1)).getErrCode());
	}

	@Test
	public void aRetcodeOtherThan200ReachesOnFailed() throws Exception {
		Recorder h = new Recorder();
		// The server answers this id with a retcode of 404 and the message checked below.
		FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_PLAY, FSHttpParams.newParams().put("id", "no-such-video"), h);
		FSHandler.EResp err = (FSHandler.EResp) h.await(1).get(0);
		assertEquals(404, err.getErrCode());
		assertEquals("no such video", err.getErrMsg());
	}

	/** Records the callbacks in order and whether they ran on the main thread. */
	private static class Recorder extends FSHandler {
		final List<Object> events = new ArrayList<Object>();
		/**
		 * With &= in record, a single callback off the main thread makes this false for the rest
		 * of the test.
		 */
		boolean onMain = true;

		@Override
		public void onSuccess(SResp sresp) {
			record(sresp);
		}

		@Override
		public void onFailed(EResp eresp) {
			record(eresp);
		}

		private void record(Object o) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			events.add(o);
		}

		/**
		 * Each round idles the main looper, so posted callbacks run, then sleeps 10 ms, for at
		 * most 10 seconds. It then asserts exactly n events: too few after the timeout, or an
		 * extra one, fails the test.
		 */
		List<Object> await(int n) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (events.size() < n && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals(n, events.size());
			return events;
		}
	}
}
