package com.obrilor.share;

import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.adapter.KKShareViewAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.widget.KKSharePageView;
import com.obrilor.kuaikan.widget.KKShareView;
import com.obrilor.kuaikan.widget.SharePopuWindow;
import com.obrilor.video.das.testutil.StandInServer;
import com.obrilor.video.entity.FSKKSubStanceEntity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a video from its card (jobs.md 15). The share SDK stand-ins answer as a phone without WeChat,
 * QQ and Weibo, so each app item ends in the app's own "not installed" answer; copy puts the link on
 * the clipboard. Shares are counted through the MobclickAgent stand-in, which logs each event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareJobTest {
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Before
	public void init() {
		app = AppHost.init(false);
	}

	@Test
	public void aCardsShareGridCopiesTheLinkAndEachAppItemEndsInTheAppsOwnAnswer() throws Exception {
		FSKKSubStanceEntity.Tag tag = new FSKKSubStanceEntity.Tag();
		tag.setId("t2");
		tag.setName("dogs");
		KKTagActivity page = Robolectric.buildActivity(KKTagActivity.class,
				new Intent(app, KKTagActivity.class).putExtra("tag", tag).putExtra("from", "test")).setup().visible().get();
		ListView cards = ((PullToRefreshListView) page.findViewById(R.id.subchannel_listview)).getRefreshableView();
		// Child 0 is the header row, so more than one child means at least one card is laid out.
		waitFor(() -> cards.getChildCount() > 1);

		// Moments, WeChat, QQ, QZone, Weibo: no such app here, so the item only says so and counts nothing.
		for (int i = 0; i < 5; i++) {
			// A fresh pop-up is opened each round because a tap dismisses it, as the check below
			// confirms.
			PopupWindow popup = share(cards);
			// The toast is reset per item so the assertion reads this item's toast and not the
			// previous one.
			ShadowToast.reset();
			tap(popup, i);
			assertEquals("item " + i, app.getString(R.string.share_not_install_app), ShadowToast.getTextOfLatestToast());
			assertFalse(popup.isShowing());
		}
		// An app that is not installed counts no share event.
		assertTrue(shares().isEmpty());

		// Copy puts the card's link on the clipboard and counts the share.
		tap(share(cards), 5);
		assertEquals("http://www.video-api.example/v/v2",
				((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(app.getString(R.string.share_copy_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shares().size());
		assertReport(shares().get(0), "copy");

		// With QQ's package on the phone, QQ and QZone count the share and hand it to FSShareQQ; the QQ
		// SDK's "not installed" error is only logged by BaseUiListener.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		// Only QQ's package entry is added, so items 2 and 3 (QQ and QZone) change behaviour and
		// the rest stay as before.
		shadowOf(app.getPackageManager()).installPackage(qq);
		tap(share(cards), 2);
		tap(share(cards), 3);
		// The count of 3 is copy, then qq, then qzone, in log order, because shares() reads the
		// whole log each time.
		assertEquals(3, shares().size());
		assertReport(shares().get(1), "qq");
		assertReport(shares().get(2), "qzone");
		// There is one onError per QQ-routed share: with only the package entry present, the SDK
		// still reports the app missing.
		assertEquals(2, ShadowLog.getLogsForTag("BaseUiListener").stream()
				.filter(l -> l.msg.startsWith("onError")).count());
	}

	/** Taps the first card's (below the header row) share button and returns the share pop-up it shows. */
	private PopupWindow share(ListView cards) {
		cards.getChildAt(1).findViewById(R.id.share_lay).performClick();
		// The latest pop-up is the one this click just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof SharePopuWindow && popup.isShowing());
		return popup;
	}

	private static void tap(PopupWindow popup, int position) {
		GridView grid = (KKShareView) ((KKSharePageView) popup.getContentView()).findViewById(R.id.share_view_layout);
		assertTrue(grid.getAdapter() instanceof KKShareViewAdapter);
		// Six items: the five apps and copy, with copy at position 5.
		assertEquals(6, grid.getAdapter().getCount());
		// A freshly made item view is passed in, and its id equals its position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static List<String> shares() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MobclickAgent")) {
			// The log is not reset during the test, so counts accumulate across the taps.
			if (l.msg.startsWith("onEvent share ")) {
				events.add(l.msg);
			}
		}
		return events;
	}

	private static void assertReport(String event, String to) {
		// Each part is matched with contains, so field order and any extra fields do not matter.
		for (String part : new String[] {"video=v2", "to=" + to, "page=substance", "pageid=t2"}) {
			assertTrue(event, event.contains(part));
		}
	}
}
