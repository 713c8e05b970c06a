/*
 * These tests check live play of a channel and live reminders. Each play test puts an
 * FSLivePlayView in a new activity, starts it with a channel id, and logs the view's prepared and
 * error callbacks into events. The private waitFor then runs the main looper, creating or
 * destroying the SurfaceView's surface at each look, until a condition on the view, events or the
 * server's recorded requests holds. The server is shared across tests, so request counts are read
 * before start and later requests are found by index. The reminder test uses only FSLocal's
 * live-order storage.
 */
package com.obrilor.kuaikan.playbase;

import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.surfaces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live TV and live reminders (jobs.md 33): FSLivePlayView with FSLivePlayVideoView and
 * FSLivePlayStream asks PL_LIVE_PlAY of the content server stand-in and plays the stream,
 * FSLivePlayReporter reports it, and a reminder is kept through FSLocal's FSLiveOrderDao.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSLivePlayJobsTest {
	private static ContentServer server;
	/**
	 * Holds entries such as "prepared" and "error TRANSFER_ERR". Waiting conditions read it while
	 * callbacks add to it, and it can be read safely during that.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the shown state each SurfaceView had at the last look. A view not yet in the map
	 * counts as hidden, so the first look that finds it shown fires surfaceCreated.
	 */
	private final Map<SurfaceView, Boolean> surfaces = new HashMap<SurfaceView, Boolean>();

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		AppHost.init(false);
		// Gives the shadow player a 600000 ms duration and a 100 ms preparation delay for this
		// source; the l1 test needs the player to reach prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.video-api.example/media/l1.ts"),
				new ShadowMediaPlayer.MediaInfo(600000, 100));
	}

	@Test
	public void aLiveChannelIsAskedForPlayedAndReported() throws Exception {
		// Counts taken before start, so get(plays) and get(buffers) below return the first request
		// this test caused.
		int plays = server.requests("/ecom_mobile/liveplay").size();
		int buffers = server.requests("/ecom_mobile/livefbuffer").size();
		FSLivePlayView view = start("l1");
		// Both are needed: the view reports playing and onPrepared has been logged.
		waitFor(view, () -> view.isPlaying() && events.contains("prepared"));
		assertEquals("l1", last("/v5/live/play").get("id"));
		assertEquals("l1", server.requests("/ecom_mobile/liveplay").get(plays).get("cid"));
		// The buffer report arrives later than the play report, so the test waits for it
		// separately.
		waitFor(view, () -> server.requests("/ecom_mobile/livefbuffer").size() > buffers);
		Map<String, String> buffer = server.requests("/ecom_mobile/livefbuffer").get(buffers);
		assertEquals("l1 0", buffer.get("cid") + " " + buffer.get("ok"));
		// Only the length of "ih" is checked, not its value.
		assertEquals(40, buffer.get("ih").length());
		view.stop();
		assertFalse(view.isPlaying());
	}

	@Test
	public void anUnknownChannelShowsATransferError() throws Exception {
		// l9 is a channel id the l1 setup does not cover.
		FSLivePlayView view = start("l9");
		waitFor(view, () -> !events.isEmpty());
		assertEquals("l9", last("/v5/live/play").get("id"));
		// An exact match, so no "prepared" may come before the error.
		assertEquals("[error TRANSFER_ERR]", events.toString());
		assertFalse(view.isPlaying());
		view.stop();
	}

	@Test
	public void aReminderIsKeptOnceAndListedWhileItsProgrammeIsAhead() {
		// FSLocal is one instance for the JVM, so earlier reminders are cleared first to keep the
		// counts exact.
		FSLocal.getInstance().delAllLiveOrder();
		// In seconds, like the order timestamps; each programme lasts 1800 s.
		long now = System.currentTimeMillis() / 1000;
		FSLocal.getInstance().addLiveOrder(order("e0", now - 3600));
		FSLocal.getInstance().addLiveOrder(order("e1", now + 3600));
		// A second add with the same epg id leaves the total at 2, so only one is kept.
		FSLocal.getInstance().addLiveOrder(order("e1", now + 3600));
		assertEquals(2, FSLocal.getInstance().getAllLiveOrder().size());
		// e0 ran from now-3600 to now-1800 and is past; e1 starts at now+3600 and is the only one
		// listed.
		List<FSDbLiveOrderEntity> ahead = FSLocal.getInstance().getAllLiveOrder(now);
		assertEquals(1, ahead.size());
		assertEquals("e1 l1 Harbour News 24 Evening news", ahead.get(0).getEpgId() + " " + ahead.get(0).getId() + " "
				+ ahead.get(0).getTv() + " " + ahead.get(0).getName());
		FSLocal.getInstance().delLiveOrder("e1");
		assertTrue(FSLocal.getInstance().getAllLiveOrder(now).isEmpty());
	}

	/**
	 * The view has to be the activity's content, because a surface is created only for a
	 * SurfaceView that is attached and shown.
	 */
	private FSLivePlayView start(String id) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FSLivePlayView view = new FSLivePlayView(host);
		host.setContentView(view);
		view.setOnFSBasePlayViewCallback(new FSBasePlayView.OnFSBasePlayViewCallback() {
			public void onPrepared() {
				events.add("prepared");
			}

			public void onComplete() {
			}

			public void onBack() {
			}

			public void onError(FSBasePlayVideoView.VideoViewError error) {
				events.add("error " + error);
			}

			public void onUpdateCurrentPosition(int position) {
			}

			public void onADClick(FSAdEntity.AD ad) {
			}

			public void onSmallToFullScreen() {
			}

			public void onFullToSmallScreen() {
			}

			public void onLockedToUnlock() {
			}

			public void onUnlockToLocked() {
			}
		});
		// Only mediaID is set; the view asks for that channel.
		FSBasePlayView.FSBasePlayParam param = new FSBasePlayView.FSBasePlayParam();
		param.mediaID = id;
		view.start(param);
		return view;
	}

	private static FSDbLiveOrderEntity order(String epg, long begin) {
		FSDbLiveOrderEntity o = new FSDbLiveOrderEntity();
		o.setEpgId(epg);
		o.setTimestamp(begin);
		o.setEndtimestamp(begin + 1800);
		o.setName("Evening news");
		o.setTv("Harbour News 24");
		o.setId("l1");
		return o;
	}

	/**
	 * Runs the main looper until the condition holds, first playing the host's part at each look: a
	 * surface is created while its view is shown and destroyed when hidden.
	 */
	private void waitFor(View root, Callable<Boolean> condition) throws Exception {
		try {
			AppHost.waitFor(300, 50, 10, () -> {
				surfaces(root, surfaces);
				return condition.call();
			});
		} catch (AssertionError e) {
			// The timeout message includes the logged events, so a failure shows which callbacks
			// arrived.
			throw new AssertionError("timed out: " + events);
		}
	}
}
