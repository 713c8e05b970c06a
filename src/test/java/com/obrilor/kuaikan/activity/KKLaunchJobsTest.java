/*
 * Robolectric tests that drive the splash, the first-run chooser, the main screen and its drawer
 * through user actions, then check the started intents, dialogs, toasts and saved preferences that
 * follow. Every test starts from init, which initialises the app on the application context,
 * passes that context to hearNetwork, saves a sex choice of 1 and sets the network to Wi-Fi. Tests
 * then call switchTo to take the mobile-data or offline path. StandInServer is started once for
 * the whole class. Two private helpers are shared: one checks the splash's timed hand-over, the
 * other queues one job in FSDld and marks it as downloading.
 */
package com.obrilor.kuaikan.activity;

import static com.obrilor.kuaikan.testutil.AppHost.hearNetwork;
import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.started;
import static com.obrilor.kuaikan.testutil.AppHost.switchTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.kuaikan.dld.DownloadJob;
import com.obrilor.kuaikan.dld.FSDld;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.kuaikan.utils.FSAppInformation;
import com.obrilor.kuaikan.widget.slidingmenu.lib.SlidingMenu;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.das.testutil.StandInServer;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.mobile.manage.TransferConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Jobs 1, 2, 20 and 22 as a user meets them: the splash and its mobile-data question, the first-run
 * choice, the drawer entries, the exit through ExitHandler and the network warnings. Builds on
 * KKStartActivityTest (main screen tabs, chooser screen, drawer toggle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKLaunchJobsTest {
	/**
	 * Taken again in each init and used for preference checks, string resources and building
	 * intents.
	 */
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		// @BeforeClass runs this once, before the first init of the class.
		StandInServer.start();
	}

	@Before
	public void init() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FSKuaikanInit.init(app);
		hearNetwork(app);
		// A saved choice of 1 lets the splash go straight to KKMainActivity rather than the
		// chooser; the first-run test overwrites it with 0.
		FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 1);
		// Wi-Fi is the baseline, so no dialog or toast appears unless a test switches to mobile
		// data or to no network.
		switchTo(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void onMobileDataTheSplashAsksFirstThenWatchingAnywayOpensTheMainScreen() {
		// Resetting PREF_GUIDE_MARK to 0 makes this launch count as the first of this version; the
		// last assertion checks that it gets recorded.
		FSPreference.getInstance().putInt(FSPreference.PrefID.PREF_GUIDE_MARK, 0);
		switchTo(ConnectivityManager.TYPE_MOBILE);
		// setup() runs create, start and resume, so the mobile-data question is already on screen
		// when the next line reads the latest dialog.
		ActivityController<KKStartActivity> start = Robolectric.buildActivity(KKStartActivity.class).setup();
		Activity splash = start.get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());

		// "Change network" opens the system settings and the splash waits.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
		// Nothing else is started after idling 5000 ms, so the splash holds its hand-over while
		// the user is in the settings.
		idle(5000);
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Back from the settings, still on mobile data: asked again; "watch anyway" goes on.
		start.pause().stop().restart().start().resume();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button is the "watch anyway" answer; after it the usual timed hand-over to
		// the main screen follows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertMainOpensAfterTheTimeout(splash);
		// The first launch of this version records it, so the next one skips the guide.
		assertEquals(FSAppInformation.getVersionCode(app),
				FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_GUIDE_MARK));
	}

	@Test
	public void withoutANetworkTheSplashDoesNotAskAndGoesOn() {
		// -1 is the type that switchTo uses for no network; no dialog should appear in that case.
		switchTo(-1);
		Activity splash = Robolectric.buildActivity(KKStartActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertMainOpensAfterTheTimeout(splash);
	}

	@Test
	public void theFirstRunChoiceReachesEveryLaterRequest() throws Exception {
		// 0 means no choice is saved, so once its timer runs out the splash starts
		// KKMainActivity's chooser instead of the main screen.
		FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 0);
		Activity splash = Robolectric.buildActivity(KKStartActivity.class).setup().get();
		idle(10000);
		Intent chooser = started(splash, KKChosingActivity.class);

		Activity chosing = Robolectric.buildActivity(KKChosingActivity.class, chooser).setup().get();
		// Female then confirm; KKStartActivityTest shows this pair of clicks saves 2, which the
		// request URL below must carry as uc=2.
		chosing.findViewById(R.id.kk_female_tv).performClick();
		chosing.findViewById(R.id.kk_chose_btn).performClick();
		// Only the returned URL is checked, so the handler is left empty; the URL is built from
		// the choice saved a line earlier.
		String url = FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_TITLEBAR, null, new FSHandler() {
			public void onSuccess(SResp sresp) {
			}

			public void onFailed(EResp eresp) {
			}
		});
		assertTrue(url, url.contains("uc=2"));
		started(chosing, KKMainActivity.class);
	}

	@Test
	public void theTopMenuButtonOpensTheDrawerAndEachEntryOpensItsScreen() {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// SlidingMenu wraps the layout as the first child of the content frame, so it is found by
		// position rather than by id.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		main.findViewById(R.id.kk_top_menu).performClick();
		assertTrue(menu.isMenuShowing());

		// items and screens are paired by index: the i-th drawer entry must start the i-th screen,
		// so an entry added to one array needs a match in the other.
		int[] items = { R.id.kandian_btn, R.id.download_btn, R.id.collect_btn, R.id.history_btn, R.id.setting_btn };
		Class<?>[] screens = { KKKandianActivity.class, KKDownloadManagementActivity.class,
				KKCollectActivity.class, KKHistoryActivity.class, KKSettingActivity.class };
		for (int i = 0; i < items.length; i++) {
			menu.findViewById(items[i]).performClick();
			Intent next = started(main, screens[i]);
			// Building each started screen from its intent checks that it can actually be created
			// with the extras the drawer supplies.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
		}
		menu.findViewById(R.id.defination_btn).performClick();
		Dialog definitions = ShadowDialog.getLatestDialog();
		assertTrue(definitions.isShowing());
		assertNotNull(definitions.findViewById(R.id.vg_definition));

		// The toast record is reset before each icon, so an earlier icon's toast cannot satisfy
		// the check for the next.
		for (int icon : new int[] { R.id.iv_qq, R.id.iv_weibo, R.id.iv_weixin }) {
			ShadowToast.reset();
			menu.findViewById(icon).performClick();
			assertEquals(app.getString(R.string.kk_no_dev_hint), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backOnWifiExits() {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// On Wi-Fi with nothing downloading, back finishes at once with no question.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnMobileDataWithDownloadsRunningAsksAndExitStopsThem() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// The running download is set up before the switch to mobile data; both are needed for
		// back to ask first.
		runningDownload();
		switchTo(ConnectivityManager.TYPE_MOBILE);

		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// While the dialog is open the activity is not yet finishing, so the exit waits for the
		// answer.
		assertFalse(main.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive answer stops the downloads, leaving FSDld's downloading count at zero, and
		// only then is the main screen finishing.
		assertEquals(0, FSDld.getInstance().getDownloadingCount());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theNoNetworkBannerAndTheMobileDataToastsFollowTheNetwork() {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// The banner is checked on the same activity across both switches, so it must follow each
		// network change without being recreated.
		View banner = main.findViewById(R.id.net_error_layout);
		switchTo(-1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		switchTo(ConnectivityManager.TYPE_WIFI);
		assertEquals(View.GONE, banner.getVisibility());

		FSKKSubStanceEntity.Tag tag = new FSKKSubStanceEntity.Tag();
		tag.setId("t1");
		tag.setName("cats");
		// Three screens, each with the extras it needs: a search keyword, a serialized tag, or
		// nothing for kandian.
		Intent[] screens = { new Intent(app, KKSearchActivity.class).putExtra("searchContent", "cat"),
				new Intent(app, KKTagActivity.class).putExtra("tag", tag), new Intent(app, KKKandianActivity.class) };
		for (Intent screen : screens) {
			// Each screen is created on Wi-Fi, the toast record is reset, then the network
			// switches to mobile; the toast must then be net_change_hint, and the failure message
			// names the screen.
			switchTo(ConnectivityManager.TYPE_WIFI);
			Activity shown = Robolectric.buildActivity(screenClass(screen), screen).setup().get();
			ShadowToast.reset();
			switchTo(ConnectivityManager.TYPE_MOBILE);
			assertEquals(screen.getComponent().getClassName(), app.getString(R.string.net_change_hint),
					ShadowToast.getTextOfLatestToast());
			shown.finish();
		}
	}

	/**
	 * Turns the intent's component name back into an Activity class. A missing class becomes an
	 * AssertionError, so callers need no throws clause.
	 */
	private static Class<? extends Activity> screenClass(Intent screen) {
		try {
			return Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Idles 10000 ms for the splash timer, then requires KKMainActivity as the next started intent
	 * and the splash to be finishing.
	 */
	private void assertMainOpensAfterTheTimeout(Activity splash) {
		idle(10000);
		started(splash, KKMainActivity.class);
		assertTrue(splash.isFinishing());
	}

	/** One episode download of the older downloader (FSDld) in progress. */
	private void runningDownload() throws Exception {
		FSDbDownloadEntity e = new FSDbDownloadEntity();
		e.setMediaID("m1");
		e.setMediaName("Some show");
		e.setEpisodeID("e1");
		e.setEpisodeNum("1");
		e.setEpisodeName("One");
		e.setInfohash("D4E5F6");
		DownloadJob job = new DownloadJob(e);
		// queueDownload must accept the job, or the exit test would start with nothing to stop.
		assertTrue(FSDld.getInstance().getProvider().queueDownload(job));
		// The private mStatus is set by reflection, which puts the queued job into DOWNLOADING
		// without any transfer actually running.
		Field status = DownloadJob.class.getDeclaredField("mStatus");
		status.setAccessible(true);
		status.set(job, TransferConstants.TaskState.DOWNLOADING);
	}
}
