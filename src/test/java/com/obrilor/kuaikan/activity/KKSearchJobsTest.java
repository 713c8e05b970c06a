/*
 * Robolectric tests that search for videos and tags from the main screen and browse hot tags from
 * the drawer, checking both the screens and the requests ContentServer records for each path. The
 * server comes from AppHost.server() once per class, and each test starts from AppHost.init(true).
 * Request parameters are read as string maps, using last for the latest call on a path and
 * server.requests for the full list. Asynchronous loading is awaited with waitFor. Private helpers
 * find a tab's fragment once its view exists, unwrap pull-to-refresh lists, join parameter values
 * and drag a list until a condition holds.
 */
package com.obrilor.kuaikan.activity;

import static com.obrilor.kuaikan.testutil.AppHost.drag;
import static com.obrilor.kuaikan.testutil.AppHost.fragments;
import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.started;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.KKSearchFragment;
import com.obrilor.kuaikan.fragment.KKSearchKandianFragment;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.widget.SharePopuWindow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Searching videos and tags from the main screen (jobs.md 11) and browsing hot tags from the drawer
 * (12), against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKSearchJobsTest {
	/**
	 * Shared by every test in the class; tests record a request count before an action and compare
	 * after it, rather than assuming the list starts empty.
	 */
	private static ContentServer server;
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		// A fresh application context for each test, used for string resources and intents.
		app = AppHost.init(true);
	}

	@Test
	public void theSearchIconsKeywordOpensVideoCardsAndTagRowsThatOpenTheTagPage() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// The search icon opens a dialog rather than a screen; the keyword field and button live
		// inside that dialog.
		main.findViewById(R.id.main_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText field = (EditText) dialog.findViewById(R.id.et_search);

		// A blank keyword only asks for input and keeps the dialog open.
		field.setText("  ");
		dialog.findViewById(R.id.iv_search).performClick();
		assertEquals(app.getString(R.string.input_no_content), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		field.setText("cat");
		dialog.findViewById(R.id.iv_search).performClick();
		assertFalse(dialog.isShowing());
		// A successful search closes the dialog and clears the field, then starts KKSearchActivity
		// with the keyword; its title is "#" plus the keyword.
		assertEquals("", field.getText().toString());
		Intent next = started(main, KKSearchActivity.class);
		KKSearchActivity search = Robolectric.buildActivity(KKSearchActivity.class, next).setup().visible().get();
		assertEquals("#cat", ((TextView) search.findViewById(R.id.kk_top_title)).getText().toString());

		// Videos tab, labelled so: KK_PI_SEARCH by q and pg, shown as cards.
		assertEquals(app.getString(R.string.kk_video_tab), ((TextView) search.findViewById(R.id.tv_collectd_tag)).getText().toString());
		ListView cards = (ListView) tab(search, KKSearchFragment.class).getView().findViewById(R.id.subchannel_listview);
		// Cards load asynchronously, so this waits for an adapter with three items and at least
		// one laid-out row before reading them.
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3 && cards.getChildCount() > 0);
		// params joins the values in key order with single spaces, so "cat 1 1018" means q=cat,
		// pg=1 and channel=1018.
		assertEquals("cat 1 1018", params(last("/v1/search/video"), "q", "pg", "channel"));
		assertEquals("Karaoke cat", ((FSKKSubStanceEntity.KKVideo) cards.getAdapter().getItem(2)).getName());

		// The cards act as in the feed: collect, share, download, play.
		View card = cards.getChildAt(0);
		KKSubChannelAdapter.ViewHolder holder = (KKSubChannelAdapter.ViewHolder) card.getTag();
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) cards.getAdapter().getItem(0);
		// The favorite is deleted first, so the praise click has to add it whatever earlier tests
		// left behind.
		FSLocal.getInstance().deleteKKFavorite(video.getId());
		card.findViewById(R.id.praise_lay).performClick();
		assertTrue(FSLocal.getInstance().existKKFavorite(video.getId()));
		card.findViewById(R.id.share_lay).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopuWindow);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// The download action is only exercised for videos not yet downloaded; its click fetches
		// /v1/video/play for this id before the definition dialog appears.
		if (!video.isDownloaded()) {
			card.findViewById(R.id.download_lay).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.vg_definition) != null);
			assertEquals(video.getId(), last("/v1/video/play").get("id"));
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Play requests are counted before the tap, so the wait below detects the new request even
		// if earlier steps already asked for this id.
		int asked = server.requests("/v1/video/play").size();
		holder.videoImage.performClick();
		assertEquals(View.VISIBLE, holder.player.getVisibility());
		waitFor(() -> server.requests("/v1/video/play").size() > asked);
		assertEquals(video.getId(), last("/v1/video/play").get("id"));

		// Scrolling to the end asks for the next page.
		int paged = server.requests("/v1/search/video").size();
		dragUntil(cards, () -> server.requests("/v1/search/video").size() > paged);
		assertEquals("cat 2", params(last("/v1/search/video"), "q", "pg"));

		// Tags tab, labelled so: KK_PI_SEARCHTAAG by q and pg; a row opens its tag page.
		TextView tagsTab = (TextView) search.findViewById(R.id.tv_collectd_video);
		assertEquals(app.getString(R.string.kk_tag_tab), tagsTab.getText().toString());
		tagsTab.performClick();
		ListView tags = list(tab(search, KKSearchKandianFragment.class), R.id.topic_listview);
		waitFor(() -> tags.getChildCount() > 1);
		assertEquals("cat 1", params(last("/v1/video/searchtag"), "q", "pg"));
		// The header row and one tag.
		assertEquals(2, tags.getAdapter().getCount());
		assertEquals("#cats#", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_tag_name)).getText().toString());
		tags.getChildAt(1).performClick();
		assertTagPage(shadowOf(search).getNextStartedActivity(), "t1", "cats");
	}

	@Test
	public void aKeywordWithNoMatchShowsTheEmptyStateOnBothTabs() throws Exception {
		// visible() attaches the window so that isShown can report the empty state; "zebra"
		// matches nothing on either tab.
		KKSearchActivity search = Robolectric.buildActivity(KKSearchActivity.class,
				new Intent(app, KKSearchActivity.class).putExtra("searchContent", "zebra")).setup().visible().get();
		Fragment videos = tab(search, KKSearchFragment.class);
		// The error view shows while both the list and the progress bar are hidden, so the empty
		// state fully replaces the loading state.
		waitFor(() -> videos.getView().findViewById(R.id.no_data_errorview).isShown());
		assertEquals("zebra", last("/v1/search/video").get("q"));
		assertFalse(videos.getView().findViewById(R.id.subchannel_listview).isShown());
		assertFalse(videos.getView().findViewById(R.id.no_data_progressBar).isShown());

		search.findViewById(R.id.tv_collectd_video).performClick();
		Fragment tags = tab(search, KKSearchKandianFragment.class);
		waitFor(() -> tags.getView().findViewById(R.id.no_data_errorview).isShown());
		assertEquals("zebra", last("/v1/video/searchtag").get("q"));
		assertFalse(tags.getView().findViewById(R.id.topic_listview).isShown());
	}

	@Test
	public void theDrawersKandianEntryListsHotTagsThatRefreshPageAndOpenTheTagPage() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// onMenu opens the drawer directly, without tapping the top menu button.
		main.onMenu();
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		menu.findViewById(R.id.kandian_btn).performClick();
		Intent next = started(main, KKKandianActivity.class);
		KKKandianActivity kandian = Robolectric.buildActivity(KKKandianActivity.class, next).setup().visible().get();
		assertEquals(app.getString(R.string.kk_kandian),
				((TextView) kandian.findViewById(R.id.kk_tag_title)).getText().toString());

		PullToRefreshListView ptr = (PullToRefreshListView) kandian.findViewById(R.id.topic_listview);
		ListView rows = ptr.getRefreshableView();
		// The header row and four tags; cooking is the third.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5 && rows.getLastVisiblePosition() >= 3);
		assertEquals("1", last("/v1/video/hottags").get("pg"));
		// A still and up to three titles: cooking has four videos, the row shows the first three.
		View cooking = rows.getChildAt(3 - rows.getFirstVisiblePosition());
		assertEquals("#cooking#", text(cooking, R.id.tv_tag_name));
		assertEquals("Noodles in five minutes|Dog opens the fridge|Pancake flip fail",
				text(cooking, R.id.tv_first) + "|" + text(cooking, R.id.tv_second) + "|" + text(cooking, R.id.tv_third));
		assertEquals(View.VISIBLE, cooking.findViewById(R.id.iv_still).getVisibility());

		// Scrolling to the end asks for the next page; a pull asks for the first again.
		dragUntil(rows, () -> "2".equals(last("/v1/video/hottags").get("pg")));
		// setRefreshing starts a pull-to-refresh; the wait ends once page 1 was asked for again
		// and the refresh indicator has stopped.
		ptr.setRefreshing();
		waitFor(() -> "1".equals(last("/v1/video/hottags").get("pg")) && !ptr.isRefreshing());
		rows.setSelection(0);
		// After the refresh the count is back to 5, so page 1 replaced both loaded pages instead
		// of being added to them.
		waitFor(() -> rows.getAdapter().getCount() == 5 && rows.getChildCount() > 1 && rows.getFirstVisiblePosition() <= 1);

		View first = rows.getChildAt(1 - rows.getFirstVisiblePosition());
		assertEquals("#cats#", text(first, R.id.tv_tag_name));
		first.performClick();
		assertTagPage(shadowOf(kandian).getNextStartedActivity(), "t1", "cats");

		// A pull and a scroll to the end at once both ask for the first page: it is shown once.
		int asked = server.requests("/v1/video/hottags").size();
		// A one-element array lets the anonymous observer increment a counter the test can read.
		int[] answers = {0};
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				answers[0]++;
			}
		});
		// Refresh and drag are issued back to back, so both ask for page 1 before either answer is
		// handled.
		ptr.setRefreshing();
		drag(rows);
		// Both answers are in before the screen handles either.
		for (int i = 0; i < 300 && server.requests("/v1/video/hottags").size() < asked + 2; i++) {
			Thread.sleep(10);
		}
		List<Map<String, String>> asks = server.requests("/v1/video/hottags");
		assertEquals("1 1", asks.get(asked).get("pg") + " " + asks.get(asked + 1).get("pg"));
		Thread.sleep(200);
		// Two data-set changes, one per answer, yet still five rows: the second answer replaced
		// the first instead of doubling the list.
		waitFor(() -> answers[0] == 2);
		assertEquals("header and four tags", 5, rows.getAdapter().getCount());
	}

	/** The started intent is the tag page of this tag, and it opens with its title. */
	private static void assertTagPage(Intent intent, String id, String name) {
		assertEquals(KKTagActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, ((FSKKSubStanceEntity.Tag) intent.getSerializableExtra("tag")).getId());
		// Adds a "from" extra before building the tag page from the intent, then checks that its
		// title is "#" plus the name, without the trailing "#" the list rows show.
		Activity page = Robolectric.buildActivity(KKTagActivity.class, intent.putExtra("from", "test")).setup().get();
		assertEquals("#" + name, ((TextView) page.findViewById(R.id.kk_tag_title)).getText().toString());
	}

	/** The search screen's tab page of this class, once its view is there. */
	private static Fragment tab(KKSearchActivity search, Class<? extends Fragment> page) throws Exception {
		// A one-element array carries the match out of the lambda; if several fragments of the
		// class have views, the last one in the list wins, and waitFor retries until one appears.
		Fragment[] f = new Fragment[1];
		waitFor(() -> {
			for (Fragment c : fragments(search)) {
				if (page.isInstance(c) && c.getView() != null) {
					f[0] = c;
				}
			}
			return f[0] != null;
		});
		return f[0];
	}

	private static ListView list(Fragment f, int id) {
		// Unwraps the inner ListView; the id must belong to a PullToRefreshListView or the cast
		// fails.
		return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String params(Map<String, String> p, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			// A value is preceded by a space only once something is already in the builder; a
			// missing key shows as "null", for example q=cat with no pg gives "cat null".
			sb.append(sb.length() == 0 ? "" : " ").append(p.get(k));
		}
		return sb.toString();
	}

	/** Finger drags up the list, as a user scrolls towards its end, until the condition holds. */
	private static void dragUntil(ListView list, Callable<Boolean> condition) throws Exception {
		// Up to five drags, each followed by 500 ms of idling, stopping early once the condition
		// holds; the final waitFor reports the failure if it never does.
		for (int i = 0; i < 5 && !condition.call(); i++) {
			drag(list);
			idle(500);
		}
		waitFor(condition);
	}
}
