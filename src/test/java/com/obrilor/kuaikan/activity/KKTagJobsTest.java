/*
 * Drives the tag screens in Robolectric against one ContentServer shared by the whole class. Each
 * test opens KKTagActivity or KKCommentActivity from an Intent and taps real views. It then checks
 * both what the screen shows and the requests the server recorded, which are looked up by path.
 * The server is built once in the @BeforeClass method. Before each test, init sets up the app
 * through AppHost.init(false) and stores user u16 with token tk16, which the add-tag check later
 * expects in its request. Private helpers build tag Intents, open activities up to the visible
 * state, unwrap the pull-to-refresh lists and find comment rows by their text.
 */
package com.obrilor.kuaikan.activity;

import static com.obrilor.kuaikan.testutil.AppHost.drag;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.started;
import static com.obrilor.kuaikan.testutil.AppHost.toasted;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.adapter.TagItemAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSKKComments;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

/**
 * A video's tags (jobs.md 6), the tag page (7) and the comments on a tag (8), against the content
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKTagJobsTest {
	/**
	 * One server serves every test in the class and keeps every request. Counts taken before an
	 * action (sent, paged) are therefore needed to tell this test's requests from earlier ones.
	 */
	private static ContentServer server;
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		// These credentials are the ones the add-tag assertion expects to see in the request as
		// uid and token.
		app = AppHost.init(false);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_ID, "u16");
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_TOKEN, "tk16");
		// The main-started flag is set to false before every test, so no test starts with a value
		// another test left behind.
		FSApp.getInstance().setMainStartted(false);
	}

	/**
	 * Opens the tag page for t2 and taps the first card's kandian button. It then works through
	 * the tags panel: a like, a collect that toggles on and off, an add that refuses blank input
	 * and posts real input, and a tap on a row that opens that tag's page.
	 */
	@Test
	public void aCardsKandianButtonShowsItsTagsToLikeCollectAddAndOpen() throws Exception {
		KKTagActivity page = open(tagPage("t2", "dogs").putExtra("from", "test"));
		ListView cards = list(page, R.id.subchannel_listview);
		// Header rows count among the list's children. A card exists only once the children
		// outnumber the headers, and the first card sits at index getHeaderViewsCount().
		waitFor(() -> cards.getChildCount() > cards.getHeaderViewsCount());
		cards.getChildAt(cards.getHeaderViewsCount()).findViewById(R.id.kandian_lay).performClick();
		waitFor(() -> page.findViewById(R.id.kk_pop_tag).getVisibility() == View.VISIBLE);
		// The panel's tags request must carry the id of the tapped card, v2.
		assertEquals("v2", last("/v1/video/tags").get("id"));
		// The tapped card scrolls to the top, above its tags panel.
		waitFor(() -> !cards.isLayoutRequested());
		// Layout must settle first, because until layout runs getFirstVisiblePosition can still
		// report the position from before the scroll.
		assertEquals("v2", ((FSKKSubStanceEntity.KKVideo) cards.getItemAtPosition(cards.getFirstVisiblePosition())).getId());
		ListView tags = (ListView) page.findViewById(R.id.kandian_listview_tags);
		assertTrue(tags.getAdapter() instanceof TagItemAdapter);
		waitFor(() -> tags.getChildCount() > 0);
		// A tag row shows the name wrapped in # on both sides, so the tag named dogs reads #dogs#.
		assertEquals("#dogs#", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_tag_name)).getText().toString());

		tags.getChildAt(0).findViewById(R.id.iv_tag_agree).performClick();
		waitFor(() -> toasted(R.string.praise_success));
		// A like sends both the video id (as vid) and the tag id (as id) to liketag.
		assertEquals("v2", last("/v1/user/liketag").get("vid"));
		assertEquals("t2", last("/v1/user/liketag").get("id"));

		tags.getChildAt(0).findViewById(R.id.iv_tag_collect).performClick();
		// FSLocal already holds the tag when the click returns, so it is asserted at once. The
		// icon changes only when the row is redrawn, so that check waits.
		assertTrue(FSLocal.getInstance().existKKTag("t2"));
		assertEquals(app.getString(R.string.kk_collect_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> icon(tags.getChildAt(0), R.id.iv_tag_collect) == R.drawable.kk_tag_collected);
		// A second tap on the same button undoes the collect: the tag leaves FSLocal and the icon
		// returns to kk_tag_collect.
		tags.getChildAt(0).findViewById(R.id.iv_tag_collect).performClick();
		assertFalse(FSLocal.getInstance().existKKTag("t2"));
		assertEquals(app.getString(R.string.kk_collect_cancle), ShadowToast.getTextOfLatestToast());
		waitFor(() -> icon(tags.getChildAt(0), R.id.iv_tag_collect) == R.drawable.kk_tag_collect);

		// An empty field sends nothing; a new tag goes out with the user's id and token.
		EditText field = (EditText) page.findViewById(R.id.kandian_new_tag_content);
		// The count is taken before any click, so the check below can prove that exactly one
		// addtag request came from this test.
		int sent = server.requests("/v1/user/addtag").size();
		// Two spaces count as empty input: the page shows input_no_content. The sent + 1 check
		// further down proves that this click sent nothing.
		field.setText("  ");
		page.findViewById(R.id.kandian_new_tag).performClick();
		assertEquals(app.getString(R.string.input_no_content), ShadowToast.getTextOfLatestToast());
		field.setText("puppies");
		page.findViewById(R.id.kandian_new_tag).performClick();
		waitFor(() -> toasted(R.string.input_success));
		List<Map<String, String>> added = server.requests("/v1/user/addtag");
		assertEquals(sent + 1, added.size());
		// The four fields are joined with spaces so one assertion compares them all.
		// added.get(sent) is the one request this test caused.
		assertEquals("v2 puppies u16 tk16", added.get(sent).get("vid") + " " + added.get(sent).get("tag") + " "
				+ added.get(sent).get("uid") + " " + added.get(sent).get("token"));
		// After a successful add, the input field is cleared.
		assertEquals("", field.getText().toString());

		// A tag row opens its tag page.
		tags.getChildAt(0).performClick();
		// started returns the Intent the page launched for KKTagActivity. Opening it shows the
		// title as # plus the name, with no closing #.
		Intent next = started(page, KKTagActivity.class);
		assertEquals("#dogs", ((TextView) open(next).findViewById(R.id.kk_tag_title)).getText().toString());
	}

	@Test
	public void aTagSentJustBeforeLeavingThePageThatTheServerRefusesIsDroppedQuietly() throws Exception {
		// The controller is kept here, rather than going through open(), so the test can pause,
		// stop and destroy the page while the request is still pending.
		ActivityController<KKTagActivity> screen = Robolectric.buildActivity(KKTagActivity.class,
				tagPage("t2", "dogs").putExtra("from", "test")).setup().visible();
		KKTagActivity page = screen.get();
		ListView cards = list(page, R.id.subchannel_listview);
		waitFor(() -> cards.getChildCount() > cards.getHeaderViewsCount());
		cards.getChildAt(cards.getHeaderViewsCount()).findViewById(R.id.kandian_lay).performClick();
		waitFor(() -> page.findViewById(R.id.kk_pop_tag).getVisibility() == View.VISIBLE);
		((EditText) page.findViewById(R.id.kandian_new_tag_content)).setText("puppies");
		// Refusing and then accepting inside try/finally makes the shared server accept addtag
		// again for later tests, even when the wait below fails.
		server.refuse("/v1/user/addtag");
		try {
			page.findViewById(R.id.kandian_new_tag).performClick();
			// The user leaves at once; the refusal comes back to a page that is gone.
			screen.pause().stop().destroy();
			// The test passes once KKTagFragment has logged a line starting with onFailed, which
			// shows that the refusal still reached its callback after the page was destroyed.
			waitFor(() -> ShadowLog.getLogsForTag("KKTagFragment").stream().anyMatch(l -> l.msg.startsWith("onFailed")));
		} finally {
			server.accept("/v1/user/addtag");
		}
	}

	@Test
	public void aLinkWithIdAndNameOpensTheTagPageWithItsStreamACollectToggleAndBackToTheStart() throws Exception {
		// This page is opened with plain id and name extras instead of a Tag object, the way a
		// link would open it.
		KKTagActivity page = open(new Intent(app, KKTagActivity.class).putExtra("id", "t1").putExtra("name", "cats"));
		assertEquals("#cats", ((TextView) page.findViewById(R.id.kk_tag_title)).getText().toString());
		ListView cards = list(page, R.id.subchannel_listview);
		// Tag t1 must yield three cards, counted without the header rows.
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() - cards.getHeaderViewsCount() == 3);
		// Position getHeaderViewsCount() + 1 is the second card.
		assertEquals("Cat versus printer", ((FSKKSubStanceEntity.KKVideo) cards.getItemAtPosition(cards.getHeaderViewsCount() + 1)).getName());
		// The first page of cards is asked from hstance with the tag id.
		assertEquals("t1", last("/v1/video/hstance").get("id"));
		waitFor(() -> cards.getChildCount() > 0);
		int paged = server.requests("/v1/video/tstance").size();
		drag(cards);
		waitFor(() -> server.requests("/v1/video/tstance").size() > paged);
		// The next page goes to tstance with tnum 3, which equals the three cards already loaded.
		assertEquals("t1 3", last("/v1/video/tstance").get("id") + " " + last("/v1/video/tstance").get("tnum"));

		TextView label = (TextView) page.findViewById(R.id.tv_collect);
		// While the tag is collected, the label reads kk_my_favor_collected and iv_collect is
		// gone. A second tap restores the label kk_my_favor.
		page.findViewById(R.id.tag_collect_lay).performClick();
		assertTrue(FSLocal.getInstance().existKKTag("t1"));
		assertEquals(app.getString(R.string.kk_my_favor_collected), label.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.iv_collect).getVisibility());
		page.findViewById(R.id.tag_collect_lay).performClick();
		assertFalse(FSLocal.getInstance().existKKTag("t1"));
		assertEquals(app.getString(R.string.kk_my_favor), label.getText().toString());

		// Back on this page launches KKStartActivity and finishes the page.
		page.onBackPressed();
		started(page, KKStartActivity.class);
		assertTrue(page.isFinishing());
	}

	/**
	 * The comments page for t1 loads page 1, then accepts a new comment after refusing empty
	 * input. It then asks for page 2 on scroll and counts a like at once.
	 */
	@Test
	public void theTagPagesCommentButtonListsPostsAndLikesComments() throws Exception {
		KKCommentActivity comments = comments("t1", "cats");
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.comment_listview);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("t1 1", last("/v1/user/tagcomment").get("id") + " " + last("/v1/user/tagcomment").get("pg"));
		assertTrue(indexOf(list, "My cat does the same.") >= 0);

		// The new-comment bar opens the input window; empty input is refused without a request.
		comments.findViewById(R.id.new_comment_lay).performClick();
		// The input window is found as the newest view added to the activity's WindowManager.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(comments.getWindowManager())).getViews();
		View window = windows.get(windows.size() - 1);
		int sent = server.requests("/v1/user/addcomment").size();
		// Sending with the content field still empty shows input_no_content, and the sent + 1
		// check below proves no request left.
		window.findViewById(R.id.comment_send).performClick();
		assertEquals(app.getString(R.string.input_no_content), ShadowToast.getTextOfLatestToast());
		((EditText) window.findViewById(R.id.comment_content)).setText("Lovely cats");
		window.findViewById(R.id.comment_send).performClick();
		waitFor(() -> toasted(R.string.kk_comment_success));
		assertEquals(sent + 1, server.requests("/v1/user/addcomment").size());
		// A refresh is forced, and the new comment must then be the first row after the headers,
		// so new comments come first.
		ptr.setRefreshing();
		waitFor(() -> indexOf(list, "Lovely cats") == list.getHeaderViewsCount());
		// Scrolling to the end asks for the next page.
		waitFor(() -> list.getChildCount() > 0);
		drag(list);
		// Dragging to the end must ask for pg 2.
		waitFor(() -> "2".equals(last("/v1/user/tagcomment").get("pg")));

		// A like counts at once and is posted.
		int row = indexOf(list, "My cat does the same.");
		// c1 is the very object the adapter holds, so its count can be read again after the click.
		// If it was 4 before the like, it must read 5 straight after the click, before the server
		// answers.
		FSKKComments.KKComment c1 = (FSKKComments.KKComment) list.getItemAtPosition(row);
		int count = Integer.parseInt(c1.getCount());
		// The row must be laid out before its child can be clicked. Its child index is the list
		// position minus getFirstVisiblePosition().
		waitFor(() -> list.getChildCount() > row - list.getFirstVisiblePosition());
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.agreelay).performClick();
		assertEquals(String.valueOf(count + 1), c1.getCount());
		waitFor(() -> toasted(R.string.praise_success));
		assertEquals("c1", last("/v1/user/likecomment").get("id"));
	}

	/**
	 * For t6, which has no comments, the no-comment layout shows while no_data_layout stays
	 * hidden.
	 */
	@Test
	public void aTagWithNoCommentsSaysSoAndAPulledPageShowsTheCommentPostedThere() throws Exception {
		KKCommentActivity comments = comments("t6", "sports");
		View none = comments.findViewById(R.id.no_comment_layout);
		// The wait requires both the t6 request and the empty layout being shown.
		waitFor(() -> "t6".equals(last("/v1/user/tagcomment").get("id")) && none.isShown());
		assertFalse(comments.findViewById(R.id.no_data_layout).isShown());
		assertTrue(comments.findViewById(R.id.new_comment_lay).isShown());

		comments.findViewById(R.id.new_comment_lay).performClick();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(comments.getWindowManager())).getViews();
		View window = windows.get(windows.size() - 1);
		((EditText) window.findViewById(R.id.comment_content)).setText("Great match");
		window.findViewById(R.id.comment_send).performClick();
		waitFor(() -> toasted(R.string.kk_comment_success));
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_listview)).getRefreshableView();
		// The pull is made on the empty layout's parent, the area on screen while there are no
		// comments. It must reload the list so Great match appears and the empty layout hides.
		drag((View) none.getParent(), 40);
		waitFor(() -> indexOf(list, "Great match") >= 0 && !none.isShown());
	}

	/**
	 * t5 holds a comment whose count is not a number.
	 */
	@Test
	public void likingACommentWhoseCountIsNotANumberLeavesItAsItIs() throws Exception {
		ListView list = list(comments("t5", "music"), R.id.comment_listview);
		waitFor(() -> indexOf(list, "On repeat all week.") >= 0 && list.getChildCount() > indexOf(list, "On repeat all week.") - list.getFirstVisiblePosition());
		int row = indexOf(list, "On repeat all week.");
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.agreelay).performClick();
		FSKKComments.KKComment c6 = (FSKKComments.KKComment) list.getItemAtPosition(row);
		// The expected string joins the count and the praised flag. The count stays as it was
		// (empty here) and the comment is not marked praised.
		assertEquals(" false", c6.getCount() + " " + c6.isPraised());
	}

	/** The comments page that the tag page's comment button opens. */
	private KKCommentActivity comments(String id, String name) {
		// The comment button sits on the tag page, so the tag page is opened first.
		KKTagActivity page = open(tagPage(id, name).putExtra("from", "test"));
		page.findViewById(R.id.tag_comment_lay).performClick();
		// Robolectric does not launch started activities by itself, so the Intent the tag page
		// started is built here as its own activity.
		return Robolectric.buildActivity(KKCommentActivity.class, started(page, KKCommentActivity.class)).setup().visible().get();
	}

	private Intent tagPage(String id, String name) {
		FSKKSubStanceEntity.Tag tag = new FSKKSubStanceEntity.Tag();
		tag.setId(id);
		tag.setName(name);
		// Intent.putExtra only accepts the Tag object if it is Parcelable or Serializable.
		return new Intent(app, KKTagActivity.class).putExtra("tag", tag);
	}

	private static KKTagActivity open(Intent intent) {
		// setup() runs the create, start and resume steps, and visible() attaches the window so
		// that views get laid out.
		return Robolectric.buildActivity(KKTagActivity.class, intent).setup().visible().get();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int icon(View row, int id) {
		// This reads the resource the ImageView's drawable was made from, so the collect state is
		// checked by which drawable is shown.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The list position (header rows counted) of the comment with this content, or -1. */
	private static int indexOf(ListView list, String content) {
		// The loop starts after the header rows and checks the adapter on each step. A null
		// adapter means there are no rows yet, so the method returns -1. Every row after the
		// headers is cast to KKComment.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (content.equals(((FSKKComments.KKComment) list.getItemAtPosition(i)).getContent())) {
				return i;
			}
		}
		return -1;
	}
}
