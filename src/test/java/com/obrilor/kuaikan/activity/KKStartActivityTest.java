/*
 * Robolectric tests of the launch path: the splash hands over to the main screen, whose channel
 * tabs must match stubs/server/catalog.json; the chooser appears when no choice is saved; and the
 * drawer opens and closes. StandInServer starts once for the class, and each test starts from
 * AppHost.init(false).
 */
package com.obrilor.kuaikan.activity;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.kuaikan.widget.slidingmenu.lib.SlidingMenu;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.testutil.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The launch: splash, the first-run chooser when no choice is saved, then the main screen with the
 * catalog's channels and its drawer. The app's init runs once for the class (FSKuaikanApp's
 * onTerminate, which Robolectric calls after every test, would tear it down for good).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKStartActivityTest {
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
	public void withASavedChoiceTheSplashLeadsToTheMainScreenWithTheCatalogChannels() throws Exception {
		FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 1);
		Activity splash = Robolectric.buildActivity(KKStartActivity.class).setup().get();
		// Idling 10000 ms lets the splash timer fire, after which KKMainActivity must be started
		// and the splash finishing.
		idle(10000);
		Intent next = started(splash, KKMainActivity.class);
		assertTrue(splash.isFinishing());

		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class, next).setup().get();
		assertTrue(FSApp.getInstance().isMainStartted());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.kk_top_content);
		// Tabs load asynchronously: this polls for up to 10 s of real time, idling the main looper
		// every 10 ms, and stops once a tab appears. If none appears, the list comparison below
		// fails.
		long end = System.currentTimeMillis() + 10000;
		while (tabs.getChildCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<String> expected = new ArrayList<String>();
		// Expected names are read in order from the channels array of the JSON file, using a path
		// relative to the working directory.
		for (JsonElement c : JsonParser.parseReader(new FileReader("stubs/server/catalog.json"))
				.getAsJsonObject().getAsJsonArray("channels")) {
			expected.add(c.getAsJsonObject().get("name").getAsString());
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// A List comparison, so both the order of the tabs and their labels must match the file.
		assertEquals(expected, shown);
	}

	@Test
	public void withoutAChoiceTheChooserOpensFirstAndConfirmingSavesItAndOpensTheMainScreen() {
		FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 0);
		// With a choice of 0, KKMainActivity.start starts the chooser instead of the main screen.
		KKMainActivity.start(app);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KKChosingActivity.class.getName(), chooser.getComponent().getClassName());

		Activity chosing = Robolectric.buildActivity(KKChosingActivity.class, chooser).setup().get();
		chosing.findViewById(R.id.kk_female_tv).performClick();
		chosing.findViewById(R.id.kk_chose_btn).performClick();
		// The female option is saved as 2; confirming then starts the main screen and finishes the
		// chooser.
		assertEquals(2, FSPreference.getInstance().getInt(FSPreference.PrefID.KK_PREF_SEX));
		started(chosing, KKMainActivity.class);
		assertTrue(chosing.isFinishing());
	}

	@Test
	public void onMenuOpensTheDrawerAndBackOrItsHomeItemClosesIt() {
		FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 1);
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		assertFalse(menu.isMenuShowing());

		main.onMenu();
		assertTrue(menu.isMenuShowing());
		// The drawer's home item only closes the drawer.
		menu.findViewById(R.id.home_btn).performClick();
		assertFalse(menu.isMenuShowing());

		// Back closes an open drawer and keeps the main screen.
		main.onMenu();
		// With the drawer open, back only closes it and leaves the main screen running.
		main.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(main.isFinishing());
	}
}
