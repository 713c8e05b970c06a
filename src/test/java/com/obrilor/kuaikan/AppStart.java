package com.obrilor.kuaikan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obrilor.kuaikan.activity.KKChosingActivity;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKStartActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.das.testutil.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric as the Android host runs the app from its launcher (KKStartActivity; the
 * manifest's FSKuaikanApp runs the app's init) against the content server stand-in, and saves a
 * PNG of each screen it reaches under target/screens/. Run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false (its name keeps plain
 * mvn test from running it). It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private static final File SCREENS = new File("target/screens").getAbsoluteFile();
	private final Context app = RuntimeEnvironment.getApplication();

	/** Before the application is created: its init already talks to the content server. */
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		// The host's media: every media URL the app gets here is the stand-in's (its media host
		// through the proxy, or the P2P stand-in's local port, the same server), played as a clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		// The host's network: Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		SCREENS.mkdirs();

		// The launcher's intent.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, KKStartActivity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(KKStartActivity.class, launch).setup();
		idle(Duration.ZERO);
		save(screen.get(), "1-splash");

		// The splash forwards after its configured wait.
		idle(Duration.ofMillis(FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_LAUNCH_WAIT_TIMEOUT) + 500));
		screen = next(screen);
		if (screen.get() instanceof KKChosingActivity) {
			// First run: the chooser; the user confirms its default choice.
			save(screen.get(), "2-chooser");
			screen.get().findViewById(R.id.kk_chose_btn).performClick();
			screen = next(screen);
		}
		KKMainActivity main = (KKMainActivity) screen.get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.kk_top_content);
		View decor = main.getWindow().getDecorView();
		if (!runUntil(() -> tabs.getChildCount() > 0 && listWithItems(decor) != null, 30)) {
			throw new IllegalStateException("the main screen showed no channel tabs and video cards in 30 s");
		}
		// Time for the stills to come in.
		runUntil(() -> false, 3);
		save(main, "3-main");

		main.onMenu();
		idle(Duration.ofSeconds(1));
		save(main, "4-drawer");
	}

	/** Starts the activity the last one asked for, and stops the last one when it finished. */
	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> next(ActivityController<? extends Activity> last) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new IllegalStateException(last.get().getClass().getSimpleName() + " started no activity");
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).setup();
		if (last.get().isFinishing()) {
			last.pause().stop().destroy();
		}
		idle(Duration.ZERO);
		return next;
	}

	private static AbsListView listWithItems(View v) {
		if (v instanceof AbsListView && v.isShown() && ((AbsListView) v).getChildCount() > 0) {
			return (AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AbsListView l = listWithItems(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Runs the main looper (and the clock) while the app's background threads answer. */
	private static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return true;
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static void save(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		File f = new File(SCREENS, name + ".png");
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("AppStart: " + a.getClass().getSimpleName() + " -> " + f);
	}
}
