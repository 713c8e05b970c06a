/*
 * These tests check how the channel list is fetched and stored without needing the UI. Each builds
 * a ChannelManagerHandler whose callbacks add one line to result, calls getChannels, and runs the
 * main looper until a line appears. The first test then shows the stored list in an
 * FSChannelDragGrid and drags one cell with touch events. The second turns the network off first.
 */
package com.obrilor.kuaikan.utils;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrilor.kuaikan.adapter.ChannelDragAdapter;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.widget.FSChannelDragGrid;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Channel management (jobs.md 31): ChannelManagerHandler fetches the channel list from its fixed
 * LAN URL (which reaches the content server stand-in through the proxy settings), stores it through
 * FSLocal.saveChannels, and FSChannelDragGrid with ChannelDragAdapter reorders it by dragging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelManagerHandlerTest {
	private static ContentServer server;
	private Context app;
	/**
	 * Entries are "ok <common> <other>" or "failed <code>", in the form built by handler().
	 */
	private final List<String> result = new ArrayList<String>();

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(false);
		FSDas.getInstance().init(app);
		// Cleared before each test, so a stored list can only come from this test's fetch.
		FSLocal.getInstance().deleteAllChannels();
	}

	@After
	public void online() {
		// Wi-Fi is restored after each test, because the second test leaves no active network.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void theChannelListIsFetchedStoredAndReorderedByDragging() throws Exception {
		// The server is shared, so get(sent) picks this test's request.
		int sent = server.requests("/v7/config/channel").size();
		handler().getChannels();
		waitFor(() -> !result.isEmpty());
		Map<String, String> req = server.requests("/v7/config/channel").get(sent);
		assertEquals("apad 904e2b49f158", req.get("cl") + " " + req.get("mac"));
		// All three channels come back as common channels; the other list is empty.
		assertEquals("[ok [hot, funny, topics] []]", result.toString());
		assertEquals("[hot, funny, topics]", codes(FSLocal.getInstance().getDbChannels(null)).toString());

		// Dragging the first channel onto the third moves it there.
		List<FSDbChannelEntity> channels = FSLocal.getInstance().getDbChannels(true);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FSChannelDragGrid grid = new FSChannelDragGrid(host);
		// With four columns the three channels sit on one row, as children 0, 1 and 2.
		grid.setNumColumns(4);
		ChannelDragAdapter adapter = new ChannelDragAdapter(host, channels);
		grid.setAdapter(adapter);
		host.setContentView(grid);
		// Lets layout run, so each child has its position before centre points are taken.
		idle(100);
		View first = grid.getChildAt(0);
		View third = grid.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, centerX(first), centerY(first), 0));
		// The finger stays down for 1000 ms of looper time before the move is sent.
		idle(1000);
		// The move, and the up event below, keep the down time of the press.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, centerX(third), centerY(third), 0));
		waitFor(() -> adapter.isListChanged());
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centerX(third), centerY(third), 0));
		// hot leaves position 0 for position 2, and funny and topics each move one place back.
		assertEquals("[funny, topics, hot]", codes(adapter.getChannnelLst()).toString());
		assertTrue(channels == adapter.getChannnelLst());
	}

	@Test
	public void withoutANetworkTheFetchFailsAndStoresNothing() throws Exception {
		// -1 clears the active network.
		network(-1);
		handler().getChannels();
		waitFor(() -> !result.isEmpty());
		assertEquals("[failed " + FSDas.ERR_NO_NETWORK + "]", result.toString());
		// Nothing was stored: the table is still empty from init.
		assertTrue(FSLocal.getInstance().isDbChannelsEmpty());
	}

	private ChannelManagerHandler handler() {
		return new ChannelManagerHandler() {
			@Override
			public void onSuccess(List<FSDbChannelEntity> commonChannels, List<FSDbChannelEntity> otherChannels) {
				result.add("ok " + codes(commonChannels) + " " + codes(otherChannels));
			}

			@Override
			public void onFailed(FSHandler.EResp eresp) {
				result.add("failed " + eresp.getErrCode());
			}
		};
	}

	private static List<String> codes(List<FSDbChannelEntity> channels) {
		List<String> codes = new ArrayList<String>();
		for (FSDbChannelEntity c : channels) {
			codes.add(c.getChannel_code());
		}
		return codes;
	}

	private static float centerX(View v) {
		return (v.getLeft() + v.getRight()) / 2f;
	}

	private static float centerY(View v) {
		return (v.getTop() + v.getBottom()) / 2f;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 looks, each running 50 ms of looper time and then sleeping 10 ms.
		AppHost.waitFor(200, 50, 10, condition);
	}
}
