package com.obrilor.kuaikan.fragment;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.network;
import static com.obrilor.kuaikan.testutil.AppHost.surfaces;
import static com.obrilor.kuaikan.testutil.AppHost.toasted;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.activity.KKFullPlayerDailog;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSKKDbSubStanceEntity;
import com.obrilor.video.entity.FSKKSubChannelsEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home feed from the main screen (job 3), playing a card in its row (job 4) and full-screen
 * playback (job 5), against the content server stand-in, the libfsp2p stand-in and Robolectric's
 * MediaPlayer. The app's init runs once per JVM (see KKStartActivityTest); the test plays the
 * window system's part for SurfaceViews (Robolectric creates no surfaces).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKFeedJobsTest {
	private static ContentServer server;
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		// The returned context is used only to look up string resources for the assertions.
		app = AppHost.init(true);
	}

	@Test
	public void feedShowsChannelTabsAndCardsPagesPullsNewItemsAndKeepsTheCursor() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().visible().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.kk_top_content);
		// The tab strip fills asynchronously from the server's answer, so the test waits for all
		// three tab views rather than asserting at once.
		waitFor(() -> tabs.getChildCount() == 3);
		Fragment hot = shown(main);
		assertTrue(hot instanceof KKSubChannelFragment);
		final ListView list = list(hot);
		// Positions and counts take in the list's header row.
		waitFor(() -> list.getCount() == 6);
		// Position 1 is the first card, since position 0 is the header row.
		assertEquals("Cat meets cucumber", title(list, 1));

		// scrolling to the end loads the next page
		for (int i = 0; i < 5 && list.getCount() == 6; i++) {
			// Moving the finger from y 400 up to 50 scrolls toward the end; the loop stops as soon
			// as the count leaves 6, so at most five drags with half a second of looper time each.
			drag(list, 400, 50);
			idle(500);
		}
		// The next page adds one card: 6 rows (header plus five cards) become 7.
		waitFor(() -> list.getCount() == 7);

		// a pull brings what was published since, on top, with the "N new" hint
		server.publish("{id:'v14', channel:'101', name:'Fresh bread', duration:'00:59', tags:[]}");
		((PullToRefreshListView) hot.getView().findViewById(R.id.subchannel_listview)).setRefreshing();
		final TextView hint = (TextView) hot.getView().findViewById(R.id.refresh_hint);
		// One published item on top of the 7 rows gives 8.
		waitFor(() -> list.getCount() == 8 && hint.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.refresh_num, 1), hint.getText().toString());
		// The new item sits at position 1, directly under the header and above the older cards.
		assertEquals("Fresh bread", ((FSKKSubStanceEntity.KKVideo) list.getAdapter().getItem(1)).getName());

		// the pull kept the cursor it went from through FSLocal; a reopened tab asks from it
		FSKKDbSubStanceEntity cursor = FSLocal.getInstance().getDbSubStance("101");
		// The stored hnum for channel 101 after the pull.
		assertEquals("5", cursor.getHnum());
		// A second main screen opens a fresh tab for the same channel, so its first hstream
		// request shows what the tab asks from.
		KKMainActivity again = Robolectric.buildActivity(KKMainActivity.class).setup().visible().get();
		final ListView list2 = list(shown(again));
		waitFor(() -> list2.getCount() == 6);
		// Parameters of the most recent request to that path, i.e. the reopened tab's first load.
		Map<String, String> first = last("/v1/video/hstream");
		assertEquals("101 5 " + cursor.getTm(), first.get("id") + " " + first.get("hnum") + " " + first.get("tm"));

		// a substance channel is a KKMainTagFragment
		tabs.getChildAt(2).performClick();
		Fragment topics = shown(main);
		assertTrue(topics instanceof KKMainTagFragment);
		final ListView topicList = list(topics);
		// Four rows: the header plus three topic items.
		waitFor(() -> topicList.getCount() == 4);
	}

	@Test
	public void withNoNetworkOrAnEmptyAnswerTheErrorViewOffersARetryThatReloads() throws Exception {
		// Starts offline so the tab's first load fails and the error view appears.
		network(-1);
		// A plain FragmentActivity hosts the tab alone, with the arguments the main screen would
		// pass.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		KKSubChannelFragment tab = new KKSubChannelFragment();
		Bundle args = new Bundle();
		args.putSerializable("subChannel", new Gson().fromJson("{id:'104', name:'New', template:'substream'}",
				FSKKSubChannelsEntity.SubChannel.class));
		tab.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.no_data_errorview).isShown());
		View retry = tab.getView().findViewById(R.id.kk_error_retry);
		final ListView list = list(tab);

		// Back online but channel 104 still has nothing, so this retry shows the spinner, gets an
		// empty answer and shows the error view again.
		network(ConnectivityManager.TYPE_WIFI);
		retry.performClick();
		final View spinner = tab.getView().findViewById(R.id.no_data_progressBar);
		assertTrue(spinner.isShown());
		waitFor(() -> !spinner.isShown());
		assertTrue(tab.getView().findViewById(R.id.no_data_errorview).isShown());

		// After one item is published to 104 the retry fills the list: header plus one card makes
		// 2.
		server.publish("{id:'v15', channel:'104', name:'First of its kind', duration:'00:30', tags:[]}");
		retry.performClick();
		waitFor(() -> list.getCount() == 2 && list.isShown());
		assertFalse(tab.getView().findViewById(R.id.no_data_errorview).isShown());
	}

	@Test
	public void tappingAStillPlaysTheCardInItsRowSavesHistoryAndTheEndShowsTheRestartOverlayThatPlaysItAgain() throws Exception {
		// A 4000 ms clip, short enough to reach its end inside the waits below.
		final KKSubChannelAdapter.ViewHolder holder = playFirstCard("hd", 4000);
		// Kept to show that a restart replaces the player's views instead of adding to them.
		final int views = holder.player.getChildCount();
		assertEquals(View.GONE, holder.videoImage.getVisibility());
		assertEquals(View.GONE, holder.progressBar.getVisibility());
		// The P2P play task's name ends with the chosen definition, so the "hd" preference reached
		// the play request.
		assertTrue(Transfer.getInstance().get(Transfer.getInstance().getPlayInfoHash()).getTaskname().endsWith("_hd.mp4"));
		// a tap on the playing row pauses it, another resumes it
		holder.player.performClick();
		waitFor(() -> !holder.player.isPlaying());
		holder.player.performClick();
		waitFor(() -> holder.player.isPlaying());

		// The end of the 4 s clip brings back the still and the restart overlay and hides the
		// player.
		waitFor(() -> holder.restart.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, holder.videoImage.getVisibility());
		assertEquals(View.GONE, holder.player.getVisibility());

		// played again, the row's player holds a fresh set of views, not the stopped ones too
		holder.restart.performClick();
		waitFor(() -> holder.isprepared);
		assertEquals(views, holder.player.getChildCount());
	}

	@Test
	public void aFailedPlayShowsTheHintAndTheStillAgain() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().visible().get();
		final ListView list = list(shown(main));
		// More than 1 because the header row is counted.
		waitFor(() -> list.getCount() > 1);
		// Row 1 is the first card; its tag is the adapter's ViewHolder.
		final KKSubChannelAdapter.ViewHolder holder = (KKSubChannelAdapter.ViewHolder) list.getChildAt(1).getTag();
		// Cut only after the feed loaded, so it is the play, not the feed, that fails.
		network(-1);
		holder.videoImage.performClick();
		waitFor(() -> toasted(R.string.kk_play_failed_hint));
		assertEquals(View.VISIBLE, holder.videoImage.getVisibility());
		assertEquals(View.GONE, holder.player.getVisibility());
	}

	@Test
	public void aFileTheMediaHostRefusesFailsInBothPlayersWithTheHintAndStaysOutOfHistory() throws Exception {
		final ListView list = feed("hd");
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) list.getAdapter().getItem(1);
		server.refuse(video.getId() + "_hd");
		// Cleared first, so the assertion at the end proves the failed play wrote no history.
		FSLocal.getInstance().deleteKKHistory(video.getId());
		// the system player fails a 403 in prepare with an I/O error: Robolectric's never prepares it, the test fails it
		final DataSource file = DataSource.toDataSource("http://127.0.0.1:" + server.getPort() + "/" + video.getId() + "_hd.mp4");
		ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(60000, -1));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of each MediaPlayer created, so the test can find the one loading
		// the refused file.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		final KKSubChannelAdapter.ViewHolder holder = (KKSubChannelAdapter.ViewHolder) list.getChildAt(1).getTag();
		holder.videoImage.performClick();
		// PREPARING with this data source marks the system player that is stuck waiting on the
		// file.
		waitFor(() -> players.stream().anyMatch(p -> file.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.PREPARING));
		// MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO is the pair the comment above gives for a
		// refused file in prepare.
		players.stream().filter(p -> file.equals(p.getDataSource())).findFirst().get()
				.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// the FFmpeg player it switches to is refused the file too
		waitFor(() -> toasted(R.string.kk_play_failed_hint));
		assertFalse(FSLocal.getInstance().existKKHistory(video.getId()));
		assertEquals(View.VISIBLE, holder.videoImage.getVisibility());
		// Lifts the refusal so the file is served again afterwards.
		server.accept(video.getId() + "_hd");
	}

	@Test
	public void fullScreenPlaysTheSamePlayerInTheDialogAndBackReturnsToThePlayingCard() throws Exception {
		// A 600000 ms clip, long enough not to end during the dialog steps.
		final KKSubChannelAdapter.ViewHolder holder = playFirstCard("tv", 600000);
		// The full-screen button acts on the finger's release, so a down and up pair is sent
		// rather than a click.
		touchUp(holder.smallToFull);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof KKFullPlayerDailog && dialog.isShowing());
		// The dialog has its own window, whose SurfaceViews need surfaces too.
		surfaces(dialog.getWindow().getDecorView());
		waitFor(() -> holder.player.isPlaying());

		// the controls pause, resume and seek the row's player
		View pause = dialog.findViewById(R.id.player_fs_pause_btn);
		pause.performClick();
		// Pausing takes effect at once; resuming is waited for.
		assertFalse(holder.player.isPlaying());
		pause.performClick();
		waitFor(() -> holder.player.isPlaying());
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.player_fs_progress);
		bar.setProgress(50);
		// setProgress alone does not seek; calling onStopTrackingTouch stands for the finger's
		// release, and the wait expects half of the 600000 ms clip, 300000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> holder.player.getCurrentPosition() >= 300000);

		// locked, back is ignored; unlocked, back returns to the card, still playing
		dialog.findViewById(R.id.player_fs_lock_btn).performClick();
		// With the lock on, the dialog stays showing after back.
		back(dialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.player_fs_unlock_btn).performClick();
		back(dialog);
		assertFalse(dialog.isShowing());
		waitFor(() -> holder.player.isPlaying());
		assertEquals(View.VISIBLE, holder.player.getVisibility());
	}

	private static void back(Dialog dialog) {
		// A full press, down then up, as a hardware back key sends it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Opens the main screen, sets the definition, taps the first card's still and waits for prepared. */
	private KKSubChannelAdapter.ViewHolder playFirstCard(String definition, int durationMs) throws Exception {
		final ListView list = feed(definition);
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) list.getAdapter().getItem(1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + server.getPort() + "/"
				+ video.getId() + "_" + definition + ".mp4"), new ShadowMediaPlayer.MediaInfo(durationMs, 200));
		// Cleared so the check below proves this play saved the history.
		FSLocal.getInstance().deleteKKHistory(video.getId());

		final KKSubChannelAdapter.ViewHolder holder = (KKSubChannelAdapter.ViewHolder) list.getChildAt(1).getTag();
		holder.videoImage.performClick();
		// The player is shown on the tap, before it is prepared.
		assertEquals(View.VISIBLE, holder.player.getVisibility());
		waitFor(() -> holder.isprepared);
		assertTrue(FSLocal.getInstance().existKKHistory(video.getId()));
		return holder;
	}

	/** The home feed's list with at least one card, its surfaces given, the definition chosen. */
	private ListView feed(String definition) throws Exception {
		// Set before the activity is built so the feed plays in this definition.
		FSPreference.getInstance().putString(FSPreference.PrefID.KK_PREF_DEFINITION, definition);
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().visible().get();
		// Given right after setup so the cards' SurfaceViews can be used once a play starts.
		surfaces(main.getWindow().getDecorView());
		final ListView list = list(shown(main));
		waitFor(() -> list.getCount() > 1);
		return list;
	}

	/** The tab page the user sees. */
	private static Fragment shown(KKMainActivity main) throws Exception {
		// The home fragment; its child fragment manager holds the tab pages.
		final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.kk_main_root);
		final Fragment[] f = new Fragment[1];
		waitFor(() -> {
			// getFragments can be null before any child is added, so an empty list stands in for
			// it.
			for (Fragment c : home.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
					: home.getChildFragmentManager().getFragments()) {
				// The page with the user-visible hint and a view is the one shown; if several
				// match, the last one in the list wins.
				if (c != null && c.getUserVisibleHint() && c.getView() != null) {
					f[0] = c;
				}
			}
			return f[0] != null;
		});
		return f[0];
	}

	private static ListView list(Fragment f) {
		// The pull-to-refresh wrapper holds the real ListView inside it.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.subchannel_listview)).getRefreshableView();
	}

	private static String title(ListView list, int pos) {
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/** A finger moved on the view from y0 to y1. */
	private static void drag(View v, float y0, float y1) {
		// One base time for every event of the gesture, so their times run in order.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart, each a tenth of the way; from 400 to 50 they go 365, 330, and
			// so on down to 50.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		// The release comes 200 ms after the down, at the final y.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
	}

	private static void touchUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Touches near the view's top-left corner, inside its bounds.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
