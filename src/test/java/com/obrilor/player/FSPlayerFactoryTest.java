package com.obrilor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrilor.kuaikan.testutil.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/**
 * The factory's player plays a P2P play URL on the system MediaPlayer (Robolectric's, told which
 * URLs it can play) and moves to the FFmpeg player (the libuplayer stand-in) on a MediaPlayer error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSPlayerFactoryTest {
	// the form of the URL the P2P stand-in answers
	private static final String URL = "http://127.0.0.1:8080/v1_dvd.mp4";

	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * A new holder is made per test instance. getDisplay_2 hands back the same holder that is
	 * passed to play.
	 */
	private final SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
	private final FSPlayerCallback callback = new FSPlayerCallback() {
		public void onBufferingUpdate(int percent) {
		}

		public void onPrepared() {
			events.add("prepared");
		}

		public void onCompletion() {
			events.add("completion");
		}

		public boolean onError(int what, int extra) {
			events.add("error " + what);
			// Returning true marks the error as handled.
			return true;
		}

		public boolean onInfo(int what, int extra) {
			events.add("info " + what);
			return true;
		}

		public void onVideoSizeChanged(int width, int height) {
		}

		public void onSeekComplete() {
		}

		public SurfaceHolder getDisplay_2() {
			return holder;
		}

		public void seekData(int currentPosition) {
		}
	};

	/** The FFmpeg player stand-in fetches the URL: through the proxy, the content server serves it. */
	@BeforeClass
	public static void server() throws Exception {
		// The returned server is not kept. It is started only so the URL can be fetched.
		AppHost.server();
	}

	@Test
	public void playerPreparesAndPlaysTheUrl() throws Exception {
		// The arguments are the duration (60000 ms, which getDuration returns below) and a 100 ms
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
		final IFSPlayer player = FSPlayerFactory.create(callback);

		player.play(URL, holder, 0);
		waitFor(() -> events.contains("prepared"));
		assertFalse(player.isSoftPlayer());
		assertEquals(60000, player.getDuration());

		player.start();
		waitFor(() -> player.isPlaying());
		player.release();
	}

	@Test
	public void mediaPlayerErrorSwitchesToTheFFmpegPlayer() throws Exception {
		// There is no preparation delay, and a MEDIA_ERROR_UNKNOWN is scheduled 500 ms into
		// playback.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
		info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
		final IFSPlayer player = FSPlayerFactory.create(callback);

		player.play(URL, holder, 0);
		waitFor(() -> events.contains("prepared"));
		player.start();
		// the error is absorbed: the client sees buffering start, then a second prepared
		waitFor(() -> events.lastIndexOf("prepared") > 0);
		// 701 is MEDIA_INFO_BUFFERING_START. No "error" entry appears, so the MediaPlayer error
		// never reaches the callback.
		assertEquals("[prepared, info 701, prepared]", events.toString());
		assertTrue(player.isSoftPlayer());

		player.start();
		// A position above 0 shows the switched player actually advances, not only that it reports
		// playing.
		waitFor(() -> player.isPlaying() && player.getCurrentPosition() > 0);
		player.release();
	}

	/** Runs the main looper (where both players post their events) until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		AppHost.waitFor(200, 100, 20, condition);
	}
}
