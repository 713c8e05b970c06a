/*
 * Runs the app under Robolectric against the server from AppHost.server(). It checks reports
 * through the requests the server recorded for each path and through the MobclickAgent log lines.
 * Before each awaited action, the first test counts a path's requests, waits for the count to grow
 * and reads the newest one with last(). It walks the splash screen, the main screen, a tap on a
 * video still and the back key. The second test writes a log line and causes a crash, runs both
 * uploads and waits for them on /app/index.php.
 */
package com.obrilor.video.report;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKStartActivity;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDump;
import com.obrilor.video.logger.FSLogger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Map;

/**
 * Usage and quality reports (jobs.md 21): FSReporter's reports reach the content server stand-in
 * (the report host), FSUMeng and the Umeng events reach MobclickAgent (its stand-in logs them),
 * log lines go through FSKuaikanInit's LogTransmiter to Transfer.p2pReport (the libfsp2p stand-in
 * posts them to the server), and the log and crash files are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportJobsTest {
	private static ContentServer server;
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(true);
	}

	@Test
	public void theLaunchAPlayAndTheExitAreReportedWithTheirParameters() throws Exception {
		// Counting first keeps bootstrap requests from earlier tests from satisfying the wait.
		int boots = server.requests("/ecom_mobile/bootstrap").size();
		Activity splash = Robolectric.buildActivity(KKStartActivity.class).setup().get();
		waitFor(() -> server.requests("/ecom_mobile/bootstrap").size() > boots);
		Map<String, String> boot = last("/ecom_mobile/bootstrap");
		assertEquals("manual 1", boot.get("btype") + " " + boot.get("ok"));
		// sr must be two numbers joined by "*", such as 480*800.
		assertTrue(boot.get("sr").matches("\\d+\\*\\d+"));
		assertEquals(FSApp.getInstance().getVersion() + " " + FSApp.getInstance().getFudid() + " " + FSApp.getInstance().getNetCodeStr(),
				boot.get("ver") + " " + boot.get("fudid") + " " + boot.get("nt"));
		assertTrue(boot.get("dev").startsWith(FSApp.getInstance().getType() + "_"));
		// Page starts are seen only through the log lines written under the MobclickAgent tag.
		assertTrue(umeng("onPageStart KKStartActivity"));

		// The main screen: tapping a card's still plays it.
		idle(10000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<KKMainActivity> controller = Robolectric.buildActivity(KKMainActivity.class, next).setup().visible();
		KKMainActivity main = controller.get();
		assertTrue(umeng("onPageStart KKMainActivity"));
		waitFor(() -> main.findViewById(R.id.subchannel_listview) != null);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.subchannel_listview)).getRefreshableView();
		waitFor(() -> list.getChildCount() > 1);
		// The list's header row sits at position 0, so item 1 is the first video, and child 1 is
		// the row that shows it.
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) list.getAdapter().getItem(1);
		int plays = server.requests("/ecom_mobile/play").size();
		((KKSubChannelAdapter.ViewHolder) list.getChildAt(1).getTag()).videoImage.performClick();
		waitFor(() -> server.requests("/ecom_mobile/play").size() > plays);
		Map<String, String> play = last("/ecom_mobile/play");
		// Three fields are joined so that one assertion checks them together, e.g. "v1 dian 2".
		assertEquals(video.getId() + " dian 2", play.get("vid") + " " + play.get("action") + " " + play.get("vt"));
		assertEquals(FSApp.getInstance().getFudid(), play.get("fudid"));
		assertTrue(umeng("onEvent play {"));
		// The play's log line also went to the P2P kernel.
		String line = "|" + video.getId();
		waitFor(() -> server.requests("/p2p/report").stream().anyMatch(r -> r.get("body").endsWith(line)));

		// Back exits: the exit report, then the stopped player's first-buffer report (cut short).
		int buffers = server.requests("/ecom_mobile/fbuffer").size();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		waitFor(() -> !server.requests("/ecom_mobile/exit").isEmpty());
		assertEquals(FSApp.getInstance().getVersion(), last("/ecom_mobile/exit").get("ver"));
		// Tearing the activity down is what produces the page-end event and the first-buffer
		// report awaited below.
		controller.pause().stop().destroy();
		assertTrue(umeng("onPageEnd KKMainActivity"));
		waitFor(() -> server.requests("/ecom_mobile/fbuffer").size() > buffers);
		Map<String, String> buffer = last("/ecom_mobile/fbuffer");
		// The cut-short buffer report carries ok "-3".
		assertEquals(video.getId() + " -3", buffer.get("vid") + " " + buffer.get("ok"));
	}

	@Test
	public void theLogAndACrashDumpAreUploadedAtTheNextStart() throws Exception {
		// What the start runs: logger and crash handler, then the uploads.
		FSLogger.getInstance().init();
		FSDump.getInstance().init(app);
		// nanoTime makes the text unique, so uploads from earlier runs cannot match it.
		String mark = "report test " + System.nanoTime();
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, mark);
		Thread crash = new Thread(() -> {
			throw new IllegalStateException(mark);
		});
		crash.start();
		// An uncaught exception is handled before its thread ends, so after join the dump file
		// exists.
		crash.join();
		File dumps = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT), "dump/java");
		// Exactly one dump file is expected, so the folder must not hold dumps left from earlier
		// tests.
		assertEquals(1, dumps.list().length);

		FSLogger.getInstance().upload();
		FSDump.getInstance().upload();
		waitFor(() -> uploaded("log", mark) && uploaded("crash", mark));
		// A successful upload removes the dump file.
		waitFor(() -> dumps.list().length == 0);
	}

	private static boolean uploaded(String type, String text) {
		// String.valueOf turns a missing body into "null" instead of throwing.
		return server.requests("/app/index.php").stream()
				.anyMatch(r -> type.equals(r.get("type")) && String.valueOf(r.get("body")).contains(text));
	}

	private static boolean umeng(String text) {
		// Matches the start of a message, so "onEvent play {" also accepts any event parameters
		// after the brace.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith(text));
	}
}
