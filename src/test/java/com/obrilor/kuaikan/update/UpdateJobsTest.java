package com.obrilor.kuaikan.update;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.network;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.updater.FSUpdater;
import com.obrilor.updater.FSUpdaterContext;
import com.obrilor.updater.FSUpdaterImpl;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Update check, download and install (jobs.md 19): the main screen's launch check against the
 * content server stand-in, whose catalog holds 0.1.0.2 (the manifest says 0.1.0.1). Robolectric's
 * DownloadManager records the request; the test plays the system's part of fetching the file and
 * broadcasting its completion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateJobsTest {
	private static final String APK = "http://update.video-api.example/apk/kuaikan-0.1.0.2.apk";
	private static ContentServer server;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FSKuaikanInit.init(app);
		// Saves the first-run choice in the same way as AppHost.init, so that the main screen is
		// not held at that step.
		FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 1);
		// The cancel time is counted in days since the epoch, as the second test shows, so 0 puts
		// any cancel far in the past and launch checks are due.
		FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME, 0);
		// Overwrites any update info an earlier test's check may have stored.
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_UPDATE_INFO, "");
		// The updater singleton was set up with the first test's Application and may still wait
		// for a check whose answer died with an earlier test: it starts over with this one.
		Field f = FSUpdaterImpl.class.getDeclaredField("mModuleContext");
		f.setAccessible(true);
		// A fresh context drops any check still waiting from an earlier test.
		f.set(FSUpdater.getInstance(), new FSUpdaterContext());
		// Binds the processor to this test's Application, whose receivers and services are the
		// ones the test inspects.
		UpdateProcessor.getInstance().init(app);
	}

	@Test
	public void onMobileDataTheLaunchOffersTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
		// On mobile data the offer asks first; on Wi-Fi, as the second test shows, the download
		// starts without asking.
		network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(KKMainActivity.class).setup();
		// The check's answer is not there when setup returns, so the test polls until the offer
		// dialog is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// The check sent the manifest's version as v.
		assertEquals("31 0.1.0.1", last("/interface/").get("object_id") + " " + last("/interface/").get("v"));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_download_latest_version), shadowOf(offer).getTitle().toString());
		assertEquals(app.getString(R.string.update_3G_is_download), shadowOf(offer).getMessage().toString());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Nothing is queued until the user accepts.
		assertEquals(0, downloads.getRequestCount());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the request is queued before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpdateState.UpdateStateType.DOWNLOADING, UpdateState.getInstance().getCurState());
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(APK, request.getUri().toString());
		File apk = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.UPDATE), "kuaikan-0.1.0.2.apk");
		assertEquals(Uri.fromFile(apk), request.getDestination());

		// The system fetches the file and announces it; the app then opens the installer on it.
		try (InputStream in = new URL(APK).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Empties the started-activity queue, so that the next activity AppHost.installing takes
		// is the one this broadcast leads to.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.installing(apk);
		assertEquals(UpdateState.UpdateStateType.DOWNLOADED, UpdateState.getInstance().getCurState());
	}

	@Test
	public void withNoNewerVersionAFailedCheckOrARecentCancelTheLaunchCheckShowsNothing() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		String installed = FSApp.getInstance().getVersion();
		// Claims the catalog's own version, so the check finds nothing newer; finally restores the
		// installed one for the later steps.
		FSApp.getInstance().setVersion("0.1.0.2");
		try {
			UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
			waitFor(() -> UpdateState.getInstance().getCurState() == UpdateState.UpdateStateType.NOUPDATE);
		} finally {
			FSApp.getInstance().setVersion(installed);
		}
		assertEquals("0.1.0.2", last("/interface/").get("v"));

		// The update server is down.
		server.refuse("/interface/");
		try {
			UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
			// The state changes at once, before the server's answer arrives.
			assertEquals(UpdateState.UpdateStateType.CHECKING, UpdateState.getInstance().getCurState());
			// A failed check falls back to PRECHECK rather than staying in CHECKING.
			waitFor(() -> UpdateState.getInstance().getCurState() == UpdateState.UpdateStateType.PRECHECK);
		} finally {
			// In finally, so the path serves again even if the wait times out.
			server.accept("/interface/");
		}

		// A cancelled offer keeps launch checks quiet for three days.
		int asked = server.requests("/interface/").size();
		// Example: on day N this stores N-2, a cancel two days ago, which is still inside the
		// three-day hold.
		FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME, System.currentTimeMillis() / 86400000L - 2);
		UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
		// Gives any check a second of looper time; an unchanged request count proves that no
		// request went out.
		idle(1000);
		assertEquals(asked, server.requests("/interface/").size());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		// Once due again, a newer version on Wi-Fi downloads without asking, over Wi-Fi only.
		FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME, System.currentTimeMillis() / 86400000L - 3);
		UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
		waitFor(() -> UpdateState.getInstance().getCurState() == UpdateState.UpdateStateType.DOWNLOADING);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The request is limited to Wi-Fi, so the system would not fetch it over mobile data.
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(downloads.getRequest(0)).getAllowedNetworkTypes());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(shown != null && shown.isShowing());
	}
}
