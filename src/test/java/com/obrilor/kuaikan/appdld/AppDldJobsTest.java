/*
 * Runs AppDld, the app download queue, inside the app's own Application against a ContentServer
 * shared by the class. For each download it checks four things: the task object, the FSLocal
 * record, the file on disk and the report request. Before each test, init selects Wi-Fi and
 * initialises AppDld on the AD_APK directory. After each test, close deletes every recorded
 * download and then destroys AppDld, so no task carries into the next test. Tasks are found by
 * name among type 0x11, and their states are compared as the raw numbers the assertions expect. A
 * third test sets a time window in the config file and checks that FSAppStoreStrategy asks the
 * server and keeps the store hidden.
 */
package com.obrilor.kuaikan.appdld;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obrilor.kuaikan.mobile.FSKuaikanApp;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.utils.FSAppStoreStrategy;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * App downloads (jobs.md 28) from the content server stand-in, and the app store strategy. The app
 * itself never initialises AppDld nor adds a task, so the test does, as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDldJobsTest.App.class)
public class AppDldJobsTest {
	private static final String APK = "http://app.video-api.example/apk/hotapp.apk";
	private static ContentServer server;
	private Context app;

	/** The app's Application as the host starts it; Robolectric's onTerminate after each test would end the app's init for good. */
	public static class App extends FSKuaikanApp {
		@Override
		public void onTerminate() {
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		// The work directory for apks comes from FSDirMgmt. Every saved file path in these tests
		// starts with it.
		AppDld.getInstance().init(app, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_APK));
	}

	@After
	public void close() {
		// Each task is deleted by its id and version before destroy, so that records and files
		// from this test are gone before the next one.
		for (FSDbAppDownloadEntity e : FSLocal.getInstance().getAppDownloads()) {
			AppDld.getInstance().deleteTask(e.getId(), e.getVersion());
		}
		AppDld.getInstance().destroy();
	}

	@Test
	public void anAppIsDownloadedRecordedAndReportedAndStopAllTaskStopsARunningOne() throws Exception {
		AppDld.getInstance().addTask("hot", APK, "Hot App", null);
		FSDbAppDownloadEntity task = task("Hot App");
		waitFor(() -> task.getState() == 5);
		// The file name is the task id, then _unknow, then .apk. For id 7 the path would be
		// AD_APK/7_unknow.apk.
		assertEquals(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_APK) + "/" + task.getId() + "_unknow.apk", task.getPath());
		assertEquals("PK stand-in package /apk/hotapp.apk", new String(Files.readAllBytes(new File(task.getPath()).toPath()), "UTF-8"));
		FSDbAppDownloadEntity record = record("Hot App");
		assertEquals(5 + " " + APK, record.getState() + " " + record.getDownloadURL());
		List<Map<String, String>> reports = server.requests("/ecom_game/mobile_downloader");
		// The newest report's rprotocol must name the download type and an appkey built from the
		// task id, _unknow and the app name.
		assertTrue(String.valueOf(reports), reports.get(reports.size() - 1).get("rprotocol").contains("reporttype=download_app*_*appkey=" + task.getId() + "_unknow_Hot App"));
		// Asked for again, the downloaded app opens the installer on it.
		AppDld.getInstance().addTask("hot", APK, "Hot App", null);
		// The same name and URL are added again, and AppHost.installing is then handed the file
		// already saved.
		AppHost.installing(new File(task.getPath()));

		// The host sends half of the next one and holds the rest: stopAllTask stops it for good.
		server.hold("slowapp");
		AppDld.getInstance().addTask("hot", "http://app.video-api.example/apk/slowapp.apk", "Slow App", null);
		AppTaskEntity slow = AppDld.getInstance().getTask(task("Slow App").getId(), "unknow");
		// The server sends part of slowapp and holds the rest, so the wait ends while the task is
		// running, with state 2.
		waitFor(() -> slow.mAppDownloadFlux > 0);
		assertEquals(2, slow.getAppInfo().getState());
		AppDld.getInstance().stopAllTask();
		server.release("slowapp");
		// stopAllTask comes before the release. The sleep gives the download time to see the rest
		// of the body. Both the task and the record must still read 4, so releasing the body did
		// not resume the task.
		Thread.sleep(500);
		assertEquals(4, slow.getAppInfo().getState());
		assertEquals(4, record("Slow App").getState());
	}

	@Test
	public void aDownloadTheHostRefusesEndsFailed() throws Exception {
		server.refuse("goneapp");
		AppDld.getInstance().addTask("hot", "http://app.video-api.example/apk/goneapp.apk", "Gone App", null);
		FSDbAppDownloadEntity task = task("Gone App");
		waitFor(() -> task.getState() == 6);
		assertEquals(6, record("Gone App").getState());
		// File.length() returns 0 for a missing file, so this check holds whether no file was
		// created or it stayed empty.
		assertFalse(new File(task.getPath()).length() > 0);
	}

	@Test
	public void inItsReviewWindowTheAppStoreAsksStevejobsAndStaysHiddenUnlessApproved() throws Exception {
		boolean[] shown = new boolean[1];
		// Both the stored approved value and the count of config requests are taken first, so that
		// the test can spot a change.
		long approved = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_SHOW_APPSTORE_VERSION);
		int asked = server.requests("/v5/config/stevejobs").size();
		// A limit of 86400000 ms (one day) with a pack timestamp of now puts the app inside the
		// strategy's time window. showAppStore then returns false at once and asks the server.
		config("app_review_strategy_time_limit=86400000\napp_pack_timestamp=" + System.currentTimeMillis());
		try {
			assertFalse(FSAppStoreStrategy.getInstance().showAppStore(app, showing -> shown[0] = showing));
			waitFor(() -> server.requests("/v5/config/stevejobs").size() > asked);
		} finally {
			// A limit of 0 is written back in finally, so later tests run outside the window even
			// if the wait fails.
			config("app_review_strategy_time_limit=0");
		}
		// The catalog's answer is "not approved".
		Thread.sleep(300);
		// The sleep and idle give the server's answer time to reach the callback on the main
		// looper. That answer must leave shown false and the stored value unchanged.
		idle(100);
		assertFalse(shown[0]);
		assertEquals(approved, FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_SHOW_APPSTORE_VERSION));
	}

	/** The downloaded config file (config.ini in the config dir), read again. */
	private void config(String text) throws Exception {
		// The file is written where FSConfig looks and read by init. It is deleted straight
		// afterwards, so the next init does not see it again.
		File f = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), "config.ini");
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		FSConfig.getInstance().init(app);
		f.delete();
	}

	/**
	 * If no task has this name, an AssertionError naming it fails the test.
	 */
	private static FSDbAppDownloadEntity task(String name) {
		for (AppTaskEntity t : AppDld.getInstance().GetTasksByType(0x11)) {
			if (name.equals(t.getAppInfo().getName())) {
				return t.getAppInfo();
			}
		}
		throw new AssertionError(name + " is no task");
	}

	private static FSDbAppDownloadEntity record(String name) {
		for (FSDbAppDownloadEntity e : FSLocal.getInstance().getAppDownloads()) {
			if (name.equals(e.getName())) {
				return e;
			}
		}
		throw new AssertionError(name + " is not recorded");
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Every wait in this class goes through these fixed arguments to AppHost.waitFor.
		AppHost.waitFor(300, 100, 20, condition);
	}
}
