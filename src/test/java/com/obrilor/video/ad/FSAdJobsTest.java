package com.obrilor.video.ad;

import static com.obrilor.kuaikan.testutil.AppHost.hearNetwork;
import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.switchTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obrilor.kuaikan.activity.FullScrnAdPlay;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.utils.FSPhoneAd;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.report.FSAdReport;
import com.obrilor.video.util.FSDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ads (jobs.md 27) against the content server stand-in, which answers as an ad service with no ads
 * to deliver, and the full-screen ad player playing a stand-in media URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSAdJobsTest {
	private static final String AD = "http://media.video-api.example/media/ad1.mp4";
	private static ContentServer server;
	private Context app;
	private ActivityController<FullScrnAdPlay> opened;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(false);
	}

	@After
	public void close() {
		if (opened != null) {
			opened.pause().stop().destroy();
		}
	}

	@Test
	public void withNoAdsToDeliverTheAskingPathsGetNoneAndAdReportsGoOut() throws Exception {
		int configs = server.requests("/interface/config").size();
		FSAd.getInstance().init(app, new FSAppInfo(FSAppType.KUAIKAN, "0.1.0.1"));
		waitFor(() -> server.requests("/interface/config").size() > configs);
		assertEquals("kuaikan kuaikan-aconfig json", param("/interface/config", "client") + " "
				+ param("/interface/config", "file") + " " + param("/interface/config", "fmt"));
		// The answer's endpoints are kept for the next requests.
		waitFor(() -> FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PRELOAD_URL).contains("%7C"));

		// A preroll asked for a video: the deliver answer holds no ad, so the caller hears of none.
		String[] failed = new String[1];
		FSPhoneAd.requestDeliver(FSAd.Ad.AD_ONLINE_PREROLL, new FSPhoneAd.PlayerAdParams().setVid("v1"), new FSPhoneAd.RequestDeliverCallBack() {
			public void onFailed(String desc) {
				failed[0] = desc;
			}

			public void onSuccess(FSAdEntity.AD ad) {
				failed[0] = "an ad";
			}

			public void onSuccess(List<FSAdEntity.AD> list) {
				failed[0] = "ads";
			}
		});
		waitFor(() -> failed[0] != null);
		assertEquals("FSAdEntity is null", failed[0]);
		assertEquals("ape_opr_v1 v1 kuaikan", param("/interface/deliver", "ap") + " " + param("/interface/deliver", "vid") + " "
				+ param("/interface/deliver", "client"));

		// The phone client's preload list is empty.
		int lists = server.requests("/interface/materials").size();
		FSAd.getInstance().syncPreloadAds(FSAppType.APHONE);
		waitFor(() -> server.requests("/interface/materials").size() > lists);
		assertEquals("ape_opr_v1|ape_lpr_v1", param("/interface/materials", "ap"));

		// Exposures of an SDK provider go to the MMA SDK (Countly), the others to their URL.
		FSAdReport.getInstance().reportView(FSAdReport.Receiver.ADMASTER, "http://admaster.example/v?a=1");
		FSAdReport.getInstance().reportClick("obrilor", "http://stat.reports.example/ad/click?a=1");
		assertEquals("onExpose http://admaster.example/v?a=1", ShadowLog.getLogsForTag("Countly").get(ShadowLog.getLogsForTag("Countly").size() - 1).msg);
		waitFor(() -> !server.requests("/ad/click").isEmpty());
	}

	@Test
	public void anAdApkWhoseDownloadFailedIsDownloadedAgainWhenAskedAgainAndOnceDownloadedIsInstalled() throws Exception {
		String apk = "http://app.video-api.example/apk/adgame.apk";
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		FSAd.getInstance().loadApk(apk, "Ad game", true);
		assertEquals(1, downloads.getRequestCount());
		// The system's download of it fails; the ad asks for it again.
		shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
		FSAd.getInstance().loadApk(apk, "Ad game", true);
		assertEquals("download requests", 2, downloads.getRequestCount());

		// Once it is downloaded, asking again opens the installer on it, through the app's context
		// (this test's Application, as a phone has only one).
		Field context = FSApp.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(FSApp.getInstance(), app);
		File file = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_APK), FSDigest.sha1(apk) + ".apk");
		Files.write(file.toPath(), "PK ad game".getBytes("UTF-8"));
		FSAd.getInstance().loadApk(apk, "Ad game", true);
		AppHost.installing(file);
		file.delete();
	}

	@Test
	public void theAdPlayerPlaysShowsItsControlsAndItsFailureAndReplayViewsPlayAgain() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		FullScrnAdPlay ad = open(players);
		assertEquals("Ad one", ((TextView) ad.findViewById(R.id.player_flscreen_media_title)).getText().toString());
		// It plays two seconds after it shows, then clears its loading layer and controls.
		waitFor(() -> playing(players) && !shown(ad, R.id.player_loading_layout) && !shown(ad, R.id.flscreen_ad_control_layout));

		// A tap on the picture shows the controls with the ad's length.
		long t = SystemClock.uptimeMillis();
		ad.findViewById(R.id.ad_display_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(100);
		assertTrue(shown(ad, R.id.flscreen_ad_control_layout));
		assertEquals("10:00", ((TextView) ad.findViewById(R.id.player_fl_scrn_duration)).getText().toString());

		// The player reports a failure (the FFmpeg stand-in it falls back to never fails, so the test
		// reports it as the player would): the failure view; its retry plays again.
		ad.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idle(100);
		assertTrue(shown(ad, R.id.flscrn_ad_failed_tip_layout));
		int before = players.size();
		ad.findViewById(R.id.flscrn_ad_failed_retry_layout).performClick();
		assertFalse(shown(ad, R.id.flscrn_ad_over_or_error_layout));
		assertTrue(shown(ad, R.id.player_loading_layout));
		waitFor(() -> players.size() > before && playing(players) && !shown(ad, R.id.player_loading_layout));

		// Replay plays the ad again from its start.
		int again = players.size();
		ad.findViewById(R.id.flscrn_ad_replay_btn_layout).performClick();
		assertTrue(shown(ad, R.id.player_loading_layout));
		waitFor(() -> players.size() > again && playing(players));
	}

	@Test
	public void leftWithinTwoSecondsTheAdPlaysOnlyOnceBackAndLetsItsPlayerGoWhenClosed() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		open(players);
		// Left before its two seconds are up: nothing plays while the user is away.
		opened.pause();
		for (int i = 0; i < 30; i++) {
			idle(100);
			Thread.sleep(100);
		}
		assertFalse("plays while left", playing(players));
		opened.resume();
		waitFor(() -> playing(players));

		// Closed, it releases its player.
		MediaPlayer player = players.get(players.size() - 1);
		opened.pause().stop().destroy();
		opened = null;
		waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void onMobileDataTheAdPausesAndTheConsentResumesTheSamePlayback() throws Exception {
		hearNetwork(app);
		List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		FullScrnAdPlay ad = open(players);
		waitFor(() -> playing(players));
		switchTo(ConnectivityManager.TYPE_MOBILE);
		waitFor(() -> !playing(players) && shown(ad, R.id.flscrn_ad_use_mobile_data_btn));

		// Watching on mobile data goes on with the same player, not a new one from the start.
		int before = players.size();
		ad.findViewById(R.id.flscrn_ad_use_mobile_data_btn).performClick();
		waitFor(() -> playing(players));
		assertEquals("media players", before, players.size());
	}

	/** Opens the ad player on AD; each media player it creates is added to players. */
	private FullScrnAdPlay open(List<MediaPlayer> players) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), new ShadowMediaPlayer.MediaInfo(600000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		FullScrnAdPlay.start(app, "Ad one", AD);
		opened = Robolectric.buildActivity(FullScrnAdPlay.class, shadowOf((Application) app).getNextStartedActivity()).setup().visible();
		return opened.get();
	}

	private static boolean playing(List<MediaPlayer> players) {
		return !players.isEmpty() && players.get(players.size() - 1).isPlaying();
	}

	private static boolean shown(FullScrnAdPlay ad, int id) {
		return ad.findViewById(id).isShown();
	}

	private static String param(String path, String key) {
		return last(path).get(key);
	}

	/** Runs the main looper until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		AppHost.waitFor(400, 100, 20, condition);
	}
}
