/*
 * Tests site subscription end to end against a content server started once for the class. A
 * subscribe request goes out through FSDas. Only its success callback stores the site in FSLocal
 * and marks it in SubScriptionUtils; a failure only records its error code. Each test resets the
 * app host and clears stored subscriptions first. The first test also draws the site's row with
 * FSSiteTemplate, then removes the subscription from both stores. The second checks that a refused
 * id leaves both stores without it.
 */
package com.obrilor.kuaikan.utils;

import static com.obrilor.kuaikan.testutil.AppHost.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.ui.FSSiteTemplate;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Site subscriptions (jobs.md 32): a subscription is sent with PSI_SITE_SUBSCRIPTION to the
 * content server stand-in and kept through FSLocal.addSubscription and SubScriptionUtils; an
 * unsubscription removes both; FSSiteTemplate shows a site with its mark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubScriptionJobsTest {
	private static ContentServer server;
	private Context app;
	/**
	 * Gets one entry per callback, "ok" or "failed " plus the code. JUnit builds a new instance
	 * per test, so the list starts empty each time. A second subscribe in one test would return at
	 * once, because its wait already sees the earlier entry.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(false);
		FSDas.getInstance().init(app);
		// Clears what FSLocal holds, so existSubscription only reflects sites this test
		// subscribed.
		FSLocal.getInstance().deleteAllSubscriptions();
	}

	@Test
	public void aSiteIsSubscribedShownWithItsMarkAndUnsubscribed() throws Exception {
		FSBaseEntity.Site site = site("s1");
		subscribe(site);
		// "[ok]" shows that exactly one callback ran, and that it was the success one.
		assertEquals("[ok]", events.toString());
		// last gives the parameters of the latest request the server saw on this path, here the
		// one PSI_SITE_SUBSCRIPTION produced.
		Map<String, String> sent = last("/v5/site/subscribe");
		assertEquals("s1", sent.get("id"));
		assertTrue(FSLocal.getInstance().existSubscription("s1"));
		assertEquals("Harbour TV", FSLocal.getInstance().selectAllSubscriptions().get(0).getName());
		assertTrue(SubScriptionUtils.getInstance().subscriptionExits(app, "s1"));

		View row = FSSiteTemplate.getInstance(app).getView(null, site);
		assertEquals("Harbour TV", ((TextView) row.findViewById(R.id.site_title)).getText().toString());
		assertEquals("Films from the coast", ((TextView) row.findViewById(R.id.site_desc)).getText().toString());
		ImageView mark = (ImageView) row.findViewById(R.id.site_mark);
		// Compares the resource id the mark's drawable was created from, not the bitmap itself.
		assertEquals(R.drawable.icon_site_mark_false, shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark.performClick();
		assertEquals("Harbour TV", ShadowToast.getTextOfLatestToast());

		// The two stores are separate, so each removal is done and checked on its own.
		FSLocal.getInstance().deleteSubscription("s1");
		assertTrue(SubScriptionUtils.getInstance().removeSubScription(app, "s1"));
		assertFalse(FSLocal.getInstance().existSubscription("s1"));
		assertFalse(SubScriptionUtils.getInstance().subscriptionExits(app, "s1"));
	}

	@Test
	public void anUnknownSiteIsRefusedAndNotKept() throws Exception {
		subscribe(site("s9"));
		// The server refuses s9 with 404, so onFailed ran and neither store was written.
		assertEquals("[failed 404]", events.toString());
		assertFalse(FSLocal.getInstance().existSubscription("s9"));
		assertFalse(SubScriptionUtils.getInstance().subscriptionExits(app, "s9"));
	}

	/** Subscribes through PSI_SITE_SUBSCRIPTION and keeps the site once the server agrees. */
	private void subscribe(final FSBaseEntity.Site site) throws Exception {
		FSDas.getInstance().get(FSDasReq.PSI_SITE_SUBSCRIPTION, FSHttpParams.newParams().put("id", site.getId()), new FSHandler() {
			@Override
			public void onSuccess(SResp sresp) {
				FSLocal.getInstance().addSubscription(site);
				SubScriptionUtils.getInstance().putSubScription(app, site.getId(), true);
				events.add("ok");
			}

			@Override
			public void onFailed(EResp eresp) {
				events.add("failed " + eresp.getErrCode());
			}
		});
		// Returns once a callback has added to events; the earlier assertions rely on that.
		AppHost.waitFor(200, 50, 10, () -> !events.isEmpty());
	}

	/**
	 * Name and description are the same for every id; only the id and the icon URL built from it
	 * differ.
	 */
	private static FSBaseEntity.Site site(String id) {
		FSBaseEntity.Site site = new FSBaseEntity.Site();
		site.setId(id);
		site.setName("Harbour TV");
		site.setAword("Films from the coast");
		site.setIcon("http://img.video-api.example/site/" + id + ".png");
		return site;
	}
}
