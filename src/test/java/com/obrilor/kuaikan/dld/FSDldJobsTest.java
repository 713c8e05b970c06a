package com.obrilor.kuaikan.dld;

import static com.obrilor.kuaikan.testutil.AppHost.hearNetwork;
import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.network;
import static com.obrilor.kuaikan.testutil.AppHost.switchTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.mobile.FSKuaikanApp;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.utils.FSDownLoadUtils;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Episode download over P2P (jobs.md 29) against the content server and libfsp2p stand-ins: the
 * episodes chosen with FSDownLoadUtils go through FSDld to DownloadService, whose DownloadJob
 * registers each one (FSLocal.addMediaDownload), downloads it through Transfer and posts a
 * notification when done. Robolectric runs no service by itself, so the test plays the system's
 * part: each Intent started for DownloadService goes, parcelled, to one service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSDldJobsTest.App.class)
public class FSDldJobsTest {
	/** The app as the phone starts it (DownloadJob asks its network); the init it runs once outlives the test. */
	public static class App extends FSKuaikanApp {
		@Override
		public void onTerminate() {
		}
	}

	private static ContentServer server;
	private Application app;
	private ServiceController<DownloadService> service;
	private int startId;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = RuntimeEnvironment.getApplication();
		// the phone: Wi-Fi and a mounted card with room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		network(ConnectivityManager.TYPE_WIFI);
		// Transfer starts no download while a video plays: end one that another test left
		if (Transfer.getInstance().getPlayInfoHash() != null) {
			Transfer.getInstance().delete(Transfer.getInstance().getPlayInfoHash(), true);
		}
		clear();
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		clear();
	}

	@Test
	public void aChosenEpisodeDownloadsStopsResumesCompletesWithANotificationAndIsDeleted() throws Exception {
		FSMediaEpisodeEntity media = episodes("m1");
		// the kernel fetches the episode's media by its hash; each answer stops halfway until released
		String hash = hash(1);
		server.hold(hash);
		List<Episode> episodes = FSDownLoadUtils.markEpisodes(media.getEpisodes(), "m1", 0);
		FSDownLoadUtils.startEpisodesDownload(media.getDefinitions().get(1), episodes, "m1", "Harbour Lights");
		deliver();
		waitFor(() -> job("m1") != null && job("m1").getStatus() == TaskState.DOWNLOADING);
		DownloadJob job = job("m1");
		assertEquals("m1 1", last("/v5/media/mdownload").get("id") + " " + last("/v5/media/mdownload").get("num"));
		FSDbDownloadEntity record = FSLocal.getInstance().getMediaDownloads("m1").get(0);
		assertEquals("Spring dvd " + job.getEntity().getInfohash() + " 98304", record.getEpisodeName() + " "
				+ record.getDefinitionCode() + " " + record.getInfohash() + " " + record.getFileSize());
		assertTrue(Transfer.getInstance().get(record.getInfohash()).isDownloadType());
		assertCounts(1, 1);
		waitFor(() -> Transfer.getInstance().get(record.getInfohash()).getProgress() == 50);

		// stop pauses every transfer and start resumes them from the bytes on disk; the job follows
		FSDld.getInstance().stop(TaskState.PAUSE);
		waitFor(() -> FSDld.getInstance().getDownloadingCount() == 0);
		FSDld.getInstance().start(true);
		waitFor(() -> FSDld.getInstance().getDownloadingCount() == 1);
		waitFor(() -> Transfer.getInstance().get(record.getInfohash()).getProgress() == 75);

		// leaving the app (ExitHandler) pauses it as the user would, and the record says so
		FSDld.getInstance().stopAll();
		assertCounts(1, 0);
		assertEquals(TaskState.PAUSE, Transfer.getInstance().get(record.getInfohash()).getStatus());
		assertEquals(1, FSLocal.getInstance().getMediaDownloads("m1").get(0).getDownloadState());

		job.start();
		server.release(hash);
		waitFor(() -> job.getStatus() == TaskState.COMPLETE);
		idle(100);
		String done = "Harbour LightsSpring";
		assertEquals(done + app.getString(R.string.downloaded_completed), ShadowToast.getTextOfLatestToast());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(98304);
		assertEquals(done + app.getString(R.string.download_complete), n.tickerText.toString());
		assertEquals(2, FSLocal.getInstance().getMediaDownloads("m1").get(0).getDownloadState());
		File file = new File(FSLocal.getInstance().getMediaDownloads("m1").get(0).getPath());
		assertEquals(98304, file.length());
		assertEquals("[bytes=0-, bytes=49152-, bytes=73728-]", server.requests("/movie/" + hash + ".mp4").stream().map(r -> r.get("Range")).collect(Collectors.toList()).toString());
		assertCounts(0, 0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(EpisodeDownloadState.downloaded, FSDownLoadUtils.markEpisodes(episodes("m1").getEpisodes(), "m1", -1).get(0).getState());

		FSDld.getInstance().deleteDownload(job);
		assertTrue(FSDld.getInstance().getAllDownloads().isEmpty());
		assertTrue(FSLocal.getInstance().getMediaDownloads("m1").isEmpty());
		assertNull(Transfer.getInstance().get(record.getInfohash()));
		waitFor(() -> !file.exists());
	}

	@Test
	public void anEpisodeTheServerDoesNotKnowWaitsWithAnAddErrorUntilDeleted() throws Exception {
		FSMediaEpisodeEntity media = episodes("m1");
		List<Episode> episodes = FSDownLoadUtils.markEpisodes(media.getEpisodes(), "m9", 1);
		FSDownLoadUtils.startEpisodesDownload(media.getDefinitions().get(0), episodes, "m9", "Gone");
		deliver();
		waitFor(() -> job("m9") != null && job("m9").getExceptionType() == DownloadJob.ADD_ERROR);
		assertEquals(TaskState.PAUSE, job("m9").getStatus());
		assertCounts(1, 0);

		FSDld.getInstance().deleteDownload(job("m9"));
		assertCounts(0, 0);
		assertTrue(FSLocal.getInstance().getMediaDownloads("m9").isEmpty());
	}

	@Test
	public void mobileDataPausesADownloadAndWifiResumesItWhileTheServiceRunsButNotOnceTheSystemDestroyedIt() throws Exception {
		hearNetwork(app);
		switchTo(ConnectivityManager.TYPE_WIFI);
		FSMediaEpisodeEntity media = episodes("m1");
		// held halfway, so the download can't end while the network changes
		String hash = hash(0);
		server.hold(hash);
		FSDownLoadUtils.startEpisodesDownload(media.getDefinitions().get(0), FSDownLoadUtils.markEpisodes(media.getEpisodes(), "m1", 0), "m1", "Harbour Lights");
		deliver();
		waitFor(() -> job("m1") != null && job("m1").getStatus() == TaskState.DOWNLOADING);
		switchTo(ConnectivityManager.TYPE_MOBILE);
		assertEquals(TaskState.NO_USER_PAUSE, job("m1").getStatus());
		switchTo(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> job("m1").getStatus() == TaskState.DOWNLOADING);
		switchTo(ConnectivityManager.TYPE_MOBILE);
		service.destroy();
		switchTo(ConnectivityManager.TYPE_WIFI);
		idle(1000);
		assertEquals(TaskState.NO_USER_PAUSE, job("m1").getStatus());
		server.release(hash);
	}

	private static void assertCounts(int uncompleted, int downloading) {
		assertEquals("uncompleted", uncompleted, FSDld.getInstance().getUnCompletedCount());
		assertEquals("downloading", downloading, FSDld.getInstance().getDownloadingCount());
	}

	/** Deletes every episode download left in the downloader. */
	private static void clear() {
		for (DownloadFolderJob folder : new ArrayList<DownloadFolderJob>(FSDld.getInstance().getAllDownloads())) {
			for (DownloadJob job : new ArrayList<DownloadJob>(folder.getDownloadJobs())) {
				FSDld.getInstance().deleteDownload(job);
			}
		}
	}

	private static DownloadJob job(String mediaId) {
		for (DownloadFolderJob folder : FSDld.getInstance().getAllDownloads()) {
			if (mediaId.equals(folder.getMediaId())) {
				return folder.getDownloadJobs().get(0);
			}
		}
		return null;
	}

	/** The hash of m1's first episode in this definition, in lower case as Transfer keeps it. */
	private static String hash(int definition) throws Exception {
		return ((FSMediaDownloadEntity) answer(FSDasReq.PM_MEDIA_MDOWNLOAD, FSHttpParams.newParams().put("id", "m1").put("num", "1")))
				.getMp4().get(definition).getInfohash().toLowerCase();
	}

	/** The episode list of a media, as its page would fetch it. */
	private static FSMediaEpisodeEntity episodes(String mediaId) throws Exception {
		return (FSMediaEpisodeEntity) answer(FSDasReq.PM_MEDIA_EPISODE, FSHttpParams.newParams().put("id", mediaId));
	}

	/** The entity of the content server's answer to a request, as the app would fetch it. */
	private static Object answer(FSDasReq req, FSHttpParams params) throws Exception {
		Object[] got = new Object[1];
		FSDas.getInstance().get(req, params, new FSHandler() {
			@Override
			public void onSuccess(SResp resp) {
				got[0] = resp.getEntity();
			}

			@Override
			public void onFailed(EResp resp) {
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** The system's part: each Intent started for DownloadService goes, parcelled, to the service. */
	private void deliver() {
		startId = AppHost.deliver(service, startId);
	}

	/** Runs the main looper until the condition holds; the P2P stand-in moves on once a second. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		AppHost.waitFor(600, 100, 50, condition);
	}
}
