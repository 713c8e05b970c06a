package com.obrilor.kuaikan.activity;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.started;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.widget.slidingmenu.lib.SlidingMenu;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


/**
 * Collecting videos and tags (jobs.md 9), the play history (10) and the private hub with its three
 * tabs (24), from the cards of a tag page through the drawer's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKCollectJobsTest {
	private static ContentServer server;
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(true);
		// the host plays every media URL of the stand-in
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// the database outlives each test's Application: start every test with none saved
		FSLocal local = FSLocal.getInstance();
		for (FSKKSubStanceEntity.KKVideo v : local.getKKFavorites()) {
			local.deleteKKFavorite(v.getId());
		}
		for (FSKKSubStanceEntity.KKVideo v : local.getKKHistory()) {
			local.deleteKKHistory(v.getId());
		}
		for (FSKKSubStanceEntity.Tag t : local.getKKTags()) {
			local.deleteKKTag(t.getId());
		}
	}

	@Test
	public void aCollectedVideoAndTagAreListedPlayedOpenedAndDeleted() throws Exception {
		KKTagActivity page = tagPage();
		ListView cards = list(page, R.id.subchannel_listview);
		View card = cards.getChildAt(1);
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) cards.getAdapter().getItem(1);
		card.findViewById(R.id.praise_lay).performClick();
		assertTrue(FSLocal.getInstance().existKKFavorite(video.getId()));
		assertEquals(app.getString(R.string.kk_my_favor_collected), text(card, R.id.praise_num));
		page.findViewById(R.id.tag_collect_lay).performClick();

		KKCollectActivity collect = (KKCollectActivity) fromDrawer(R.id.collect_btn);
		ListView favorites = (ListView) collect.findViewById(R.id.listview_personal);
		waitFor(() -> favorites.getChildCount() > 0);
		assertEquals(1, favorites.getAdapter().getCount());
		assertEquals(video.getName(), text(favorites.getChildAt(0), R.id.title));
		play(favorites.getChildAt(0));

		collect.findViewById(R.id.tv_collectd_tag).performClick();
		ListView tags = list(collect, R.id.tag_listview);
		waitFor(() -> tags.getChildCount() > 1);
		assertEquals("t1", last("/v1/video/mytags").get("tags"));
		View row = tags.getChildAt(1);
		assertEquals("#cats", text(row, R.id.tv_tag_name));
		assertTrue(((ViewGroup) row.findViewById(R.id.ll_videos)).getChildCount() > 0);
		row.performClick();
		Intent next = started(collect, KKTagActivity.class);
		assertEquals("t1", ((FSKKSubStanceEntity.Tag) next.getSerializableExtra("tag")).getId());

		row.findViewById(R.id.iv_delete).performClick();
		assertFalse(FSLocal.getInstance().existKKTag("t1"));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.no_tag_layout).getVisibility());
		favorites.getChildAt(0).findViewById(R.id.share).performClick();
		assertFalse(FSLocal.getInstance().existKKFavorite(video.getId()));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.layout_no_loal_data).getVisibility());
	}

	@Test
	public void aPlayedVideoComesFirstInTheHistoryAndReplaysAndDeletes() throws Exception {
		KKTagActivity page = tagPage();
		ListView cards = list(page, R.id.subchannel_listview);
		FSKKSubStanceEntity.KKVideo earlier = (FSKKSubStanceEntity.KKVideo) cards.getAdapter().getItem(2);
		FSLocal.getInstance().saveKKHistory(earlier);
		idle(1000);
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) cards.getAdapter().getItem(1);
		play(cards.getChildAt(1));
		assertTrue(FSLocal.getInstance().existKKHistory(video.getId()));

		KKHistoryActivity history = (KKHistoryActivity) fromDrawer(R.id.history_btn);
		ListView rows = (ListView) history.findViewById(R.id.listview_personal);
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(video.getName(), text(rows.getChildAt(0), R.id.title));
		play(rows.getChildAt(0));

		// deleting another row while one plays, then leaving the screen
		rows.getChildAt(1).findViewById(R.id.share).performClick();
		assertFalse(FSLocal.getInstance().existKKHistory(earlier.getId()));
		new Instrumentation().callActivityOnPause(history);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(video.getName(), text(rows.getChildAt(0), R.id.title));
		rows.getChildAt(0).findViewById(R.id.share).performClick();
		assertFalse(FSLocal.getInstance().existKKHistory(video.getId()));
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_no_loal_data).getVisibility());
	}

	@Test
	public void withNothingSavedTheCollectAndHistoryScreensShowTheirEmptyStates() throws Exception {
		int asked = server.requests("/v1/video/mytags").size();
		KKCollectActivity collect = (KKCollectActivity) fromDrawer(R.id.collect_btn);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.layout_no_loal_data).getVisibility());
		collect.findViewById(R.id.tv_collectd_tag).performClick();
		waitFor(() -> collect.findViewById(R.id.no_tag_layout) != null
				&& collect.findViewById(R.id.no_tag_layout).getVisibility() == View.VISIBLE);
		assertEquals(asked, server.requests("/v1/video/mytags").size());

		KKHistoryActivity history = (KKHistoryActivity) fromDrawer(R.id.history_btn);
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_no_loal_data).getVisibility());
	}

	@Test
	public void startedByItsIntentThePrivateHubShowsFavoritesHistoryAndDownloadsAsThreeTabs() throws Exception {
		FSKKSubStanceEntity.KKVideo fav = new FSKKSubStanceEntity.KKVideo();
		fav.setId("v1");
		fav.setName("Cat meets cucumber");
		FSLocal.getInstance().saveKKFavorite(fav);
		FSKKSubStanceEntity.KKVideo seen = new FSKKSubStanceEntity.KKVideo();
		seen.setId("v2");
		seen.setName("Puppy's first snow");
		FSLocal.getInstance().saveKKHistory(seen);

		KKPrivateActivity hub = Robolectric.buildActivity(KKPrivateActivity.class,
				new Intent(app, KKPrivateActivity.class)).setup().visible().get();
		ViewGroup tabs = (ViewGroup) hub.findViewById(R.id.kk_top_content);
		ViewPager pager = (ViewPager) hub.findViewById(R.id.kk_private_viewpager);
		int[] names = { R.string.kk_favorites, R.string.kk_history, R.string.kk_downloads };
		assertEquals(names.length, tabs.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(app.getString(names[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			assertTrue(tabs.getChildAt(i).isSelected());
		}
		ViewGroup downloads = (ViewGroup) pager.getChildAt(2).findViewById(R.id.kk_viewpager);
		waitFor(() -> downloads.getChildCount() > 0);
		assertTrue(downloads.getChildAt(0).findViewById(R.id.listview_downloaded) != null);

		// Each list plays its rows and takes them full screen through its host; the video played
		// here comes first in the history tab.
		for (int i = 0; i < 2; i++) {
			tabs.getChildAt(i).performClick();
			ListView rows = (ListView) pager.getChildAt(i).findViewById(R.id.listview_personal);
			waitFor(() -> rows.getChildCount() > 0);
			assertEquals(fav.getName(), text(rows.getChildAt(0), R.id.title));
			play(rows.getChildAt(0));
			long t = SystemClock.uptimeMillis();
			rows.getChildAt(0).findViewById(R.id.substance_small_to_full_lay)
					.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			assertTrue(ShadowDialog.getLatestDialog() instanceof KKFullPlayerDailog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(seen.getName(), text(((ListView) pager.getChildAt(1).findViewById(R.id.listview_personal))
				.getChildAt(1), R.id.title));
	}

	/** The tag page of "cats" with its cards laid out. */
	private KKTagActivity tagPage() throws Exception {
		FSKKSubStanceEntity.Tag tag = new FSKKSubStanceEntity.Tag();
		tag.setId("t1");
		tag.setName("cats");
		KKTagActivity page = Robolectric.buildActivity(KKTagActivity.class,
				new Intent(app, KKTagActivity.class).putExtra("tag", tag)).setup().visible().get();
		ListView cards = list(page, R.id.subchannel_listview);
		// The header row and two cards.
		waitFor(() -> cards.getChildCount() > 2);
		return page;
	}

	/** Opens the main screen's drawer, taps the entry and opens the screen it starts. */
	private android.app.Activity fromDrawer(int entry) {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		main.onMenu();
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		menu.findViewById(entry).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		try {
			Class<? extends android.app.Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(android.app.Activity.class);
			return Robolectric.buildActivity(screen, next).setup().visible().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Taps the card's play button and waits until the video shows in place of its still. The host
	 * gives the card's SurfaceView a surface each time it comes to be shown, as a window does.
	 */
	private static void play(View card) throws Exception {
		card.findViewById(R.id.substance_play_iv).performClick();
		SurfaceView surface = surfaceIn(card);
		boolean created = false;
		for (int i = 0; i < 1500 && card.findViewById(R.id.substance_iv).getVisibility() != View.GONE; i++) {
			boolean shown = surface.isShown();
			if (shown && !created) {
				for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
					c.surfaceCreated(surface.getHolder());
				}
			}
			created = shown;
			idle(20);
			Thread.sleep(2);
		}
		assertEquals(View.GONE, card.findViewById(R.id.substance_iv).getVisibility());
	}

	private static SurfaceView surfaceIn(View v) {
		if (v instanceof SurfaceView) {
			return (SurfaceView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SurfaceView s = surfaceIn(((ViewGroup) v).getChildAt(i));
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	private static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
