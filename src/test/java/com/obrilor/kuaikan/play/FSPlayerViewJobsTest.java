package com.obrilor.kuaikan.play;

import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.surfaces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Long-form playback (jobs.md 30): FSPlayerView.playMedia and playVideo ask the content server
 * stand-in for the play info (FSStreamer), start the P2P task (Transfer, libfsp2p stand-in) and
 * play its URL on the system player; the media and video histories are saved and then filled in
 * from the server (FSRemote). No screen of the app hosts the view yet, so a plain activity does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSPlayerViewJobsTest {
	private static final String IMG = "http://img.video-api.example/still/";
	private ContentServer server;
	private ActivityController<FragmentActivity> host;
	private FSPlayerView view;
	/**
	 * Players are added from the create listener while plays() iterates the list; a copy-on-write
	 * list lets both happen without a ConcurrentModificationException.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		AppHost.init(false);
		// Every source is 600000 ms (ten minutes) long and takes 100 ms to prepare, so no play
		// ends during a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		// Every player the app makes is recorded, so plays() can find the one given a URL.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		host = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
		view = new FSPlayerView(host.get());
		host.get().setContentView(view);
		view.setActivity(host.get());
		// Gives the view's SurfaceViews their surfaces as the window would, each time they are
		// shown or hidden.
		surfaces(host.get().getWindow().getDecorView());
	}

	@After
	public void tearDown() {
		// ends its P2P play task too
		view.onDestroy();
		host.pause().stop().destroy();
	}

	@Test
	public void anEpisodeAndAVideoPlayOverP2pAndTheirHistoriesAreSavedAndSynced() throws Exception {
		view.playMedia(new VideoParam().setMediaFlag(true).setMediaId("m1").setMediaName("Harbour Lights")
				.setSubjectVideoId("m1e2").setSubjectVideoName("Summer").setEpisodeNum("2"));
		// The hash exists only once the play info has come back, and the played URL is built from
		// it.
		waitFor(() -> Transfer.getInstance().getPlayInfoHash() != null);
		// An episode plays from the server's port through the P2P hash at index 0, not from a file
		// path.
		plays("/movie/" + Transfer.getInstance().getPlayInfoHash() + ".mp4?movie_index=0&run=false");
		// The play info is asked for the episode's id, not the media id.
		assertEquals("m1e2", last("/v5/media/play").get("id"));
		// The media history is keyed by media id and episode number.
		FSDbHistoryEntity media = FSLocal.getInstance().getMediaHistory("m1", "2");
		assertEquals("Harbour Lights Summer", media.getMediaName() + " " + media.getEpisodeName());
		// The still is filled in later by the server's answer, so it is waited for.
		waitFor(() -> (IMG + "m1.jpg").equals(FSLocal.getInstance().getMediaHistory("m1", "2").getStill()));

		view.playVideo(new VideoParam().setSubjectVideoId("v2").setSubjectVideoName("Puppy's first snow"));
		// A single video plays straight from the server's port, with no hash.
		plays("/v2_dvd.mp4");
		assertEquals("v2", last("/v5/video/play").get("id"));
		waitFor(() -> (IMG + "v2.jpg").equals(FSLocal.getInstance().getVideoHistory("v2").getStill()));
		assertEquals("Puppy's first snow", FSLocal.getInstance().getVideoHistory("v2").getMediaName());
	}

	@Test
	public void anEpisodeTheServerDoesNotKnowShowsTheErrorTip() throws Exception {
		view.playMedia(new VideoParam().setMediaFlag(true).setMediaId("m9").setMediaName("Gone")
				.setSubjectVideoId("m9e1").setSubjectVideoName("One").setEpisodeNum("1"));
		View tip = view.findViewById(R.id.player_err_tip_layout);
		waitFor(() -> tip.isShown());
		assertEquals(host.get().getString(R.string.error_network_inavailable),
				((TextView) view.findViewById(R.id.player_failed_error_text)).getText().toString());
		// A failed play info creates no player at all.
		assertTrue(players.isEmpty());
	}

	@Test
	public void aClipPlayedToItsEndWithNothingNextShowsTheReplayNoticeWithoutBufferingOverIt() throws Exception {
		// shorter than the player's one-second poll, so it ends before the poll's first turn
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 100));
		// The host reports nothing next, so the clip's end leads to the replay notice.
		view.setMessager(lastOne());
		view.playVideo(new VideoParam().setSubjectVideoId("v2").setSubjectVideoName("Puppy's first snow"));
		View replay = view.findViewById(R.id.player_replay_layout);
		AppHost.waitFor(300, 100, 50, () -> replay.isShown());
		// 4 s more of the clock, in which the poll (slow on its thread) would get two turns
		for (int i = 0; i < 40; i++) {
			AppHost.idle(100);
			// Real time lets the poll's own thread take its turns between the looper's.
			Thread.sleep(50);
		}
		assertTrue(replay.isShown());
		assertFalse("buffering shown over the replay notice", view.findViewById(R.id.player_buffering_layout).isShown());
	}

	@Test
	public void aVideoPlayedAfterOneThatFailedHasItsPlayedTimeReportedWhenTheNextStarts() throws Exception {
		view.playVideo(new VideoParam().setSubjectVideoId("v99").setSubjectVideoName("Gone"));
		View tip = view.findViewById(R.id.player_err_tip_layout);
		waitFor(() -> tip.isShown());
		view.playVideo(new VideoParam().setSubjectVideoId("v2").setSubjectVideoName("Puppy's first snow"));
		plays("/v2_dvd.mp4");
		// Taken once v2 plays, so only a report sent when v1 starts can raise the count.
		int reports = server.requests("/ecom_mobile/playtm").size();
		view.playVideo(new VideoParam().setSubjectVideoId("v1").setSubjectVideoName("Morning tide"));
		plays("/v1_dvd.mp4");
		waitFor(() -> server.requests("/ecom_mobile/playtm").size() > reports);
		// The report names the video that was playing before, not the failed v99 or the new v1.
		assertEquals("v2", last("/ecom_mobile/playtm").get("vid"));
	}

	/** The screen hosting the player, playing one video with none after it. */
	private static IPlayCallback lastOne() {
		// Every call returns null, except boolean methods, which return false.
		return (IPlayCallback) Proxy.newProxyInstance(IPlayCallback.class.getClassLoader(),
				new Class<?>[] { IPlayCallback.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
	}

	/** Waits until the system player plays this URL of the content server stand-in (P2P's local port). */
	private void plays(String path) throws Exception {
		DataSource url = DataSource.toDataSource("http://127.0.0.1:" + server.getPort() + path);
		waitFor(() -> {
			for (MediaPlayer p : players) {
				// A player counts only once it is both on this source and playing; a prepared
				// player alone does not.
				if (url.equals(shadowOf(p).getDataSource()) && p.isPlaying()) {
					return true;
				}
			}
			return false;
		});
	}

	/** Runs the main looper until the condition holds (the ad phase alone takes 5 s of it). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 300 checks of 100 ms give 30 s of the looper clock, enough for the 5 s ad phase and the
		// play after it.
		AppHost.waitFor(300, 100, 20, condition);
	}
}
