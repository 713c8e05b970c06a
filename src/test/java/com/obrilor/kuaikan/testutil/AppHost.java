package com.obrilor.kuaikan.testutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.testutil.StandInServer;
import com.obrilor.video.net.FSNetMonitor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/** The host's part that the tests share: set-up, the main looper, network, requests and windows. */
public class AppHost {
	private static ContentServer server;

	/** Starts the content server stand-in (once a JVM) and returns it. */
	public static ContentServer server() throws IOException {
		return server = StandInServer.start();
	}

	/** The test's Application after the app's init, with Wi-Fi active and, if chosen, the first-run choice saved. */
	public static Application init(boolean chosen) {
		Application app = RuntimeEnvironment.getApplication();
		FSKuaikanInit.init(app);
		network(ConnectivityManager.TYPE_WIFI);
		if (chosen) {
			FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, 1);
		}
		return app;
	}

	/**
	 * The app's init runs once a JVM; the host gives every test a new Application, so the network
	 * monitor is made to listen to this one's broadcasts (the last one's receivers are gone with it).
	 */
	public static void hearNetwork(Context app) throws Exception {
		Field context = FSNetMonitor.class.getDeclaredField("context");
		context.setAccessible(true);
		if (context.get(FSNetMonitor.getInstance()) != app) {
			context.set(FSNetMonitor.getInstance(), null);
			FSNetMonitor.getInstance().init(app);
		}
	}

	/** Makes type (-1: none) the active network. */
	public static void network(int type) {
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Makes type (-1: none) the active network and sends the connectivity broadcast. */
	public static void switchTo(int type) {
		network(type);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for ms of its clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(300, 100, 10, condition);
	}

	/** Checks the condition up to times times, each time then running the main looper idleMs and sleeping sleepMs. */
	public static void waitFor(int times, long idleMs, long sleepMs, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < times; i++) {
			if (condition.call()) {
				return;
			}
			idle(idleMs);
			Thread.sleep(sleepMs);
		}
		throw new AssertionError("timed out");
	}

	/** The last request the stand-in that server() started got on path. */
	public static Map<String, String> last(String path) {
		List<Map<String, String>> r = server.requests(path);
		assertFalse(path + " was not requested", r.isEmpty());
		return r.get(r.size() - 1);
	}

	/**
	 * Checks that the next activity the app started is the package installer on apk, which, as
	 * another app, can read it only through a content URI that it was granted.
	 */
	public static void installing(File apk) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive content", install.getAction() + " " + install.getType() + " " + install.getData().getScheme());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
		}
	}

	/** Whether the latest toast shows this string. */
	public static boolean toasted(int res) {
		return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The intent of the activity from started last, checked to be for screen. */
	public static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The system's part: each Intent started for the service goes, parcelled, to it; returns the last start id. */
	public static int deliver(ServiceController<?> service, int startId) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service.get().getClass().getName().equals(i.getComponent().getClassName())) {
				Parcel p = Parcel.obtain();
				i.writeToParcel(p, 0);
				p.setDataPosition(0);
				Intent copy = Intent.CREATOR.createFromParcel(p);
				p.recycle();
				copy.setExtrasClassLoader(AppHost.class.getClassLoader());
				service.withIntent(copy).startCommand(0, ++startId);
			}
		}
		return startId;
	}

	/** The fragments a screen holds, with the pages each of them holds in its own manager. */
	public static List<Fragment> fragments(FragmentActivity screen) {
		List<Fragment> all = new ArrayList<>();
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f != null) {
				all.add(f);
				if (f.getChildFragmentManager().getFragments() != null) {
					all.addAll(f.getChildFragmentManager().getFragments());
				}
			}
		}
		return all;
	}

	/** A finger drag up the list, as a user scrolls towards its end. */
	public static void drag(ListView list) {
		drag(list, -40);
	}

	/** A finger drag from the middle of v, five moves of step px each (up when negative, down to pull when positive). */
	public static void drag(View v, int step) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y + 5 * step, 0));
	}

	/** The window system: a SurfaceView in the window gets its surface while shown and loses it when hidden. */
	public static void surfaces(View window) {
		Map<SurfaceView, Boolean> had = new WeakHashMap<SurfaceView, Boolean>();
		window.getViewTreeObserver().addOnPreDrawListener(() -> {
			surfaces(window, had);
			return true;
		});
		surfaces(window, had);
	}

	/** One look at v: a SurfaceView whose shown state differs from had gets its surface created or destroyed. */
	public static void surfaces(View v, Map<SurfaceView, Boolean> had) {
		if (v instanceof SurfaceView) {
			SurfaceView s = (SurfaceView) v;
			boolean shown = s.isShown() && s.isAttachedToWindow();
			if (shown != Boolean.TRUE.equals(had.put(s, shown))) {
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(s).getFakeSurfaceHolder().getCallbacks())) {
					if (shown) {
						c.surfaceCreated(s.getHolder());
					} else {
						c.surfaceDestroyed(s.getHolder());
					}
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaces(((ViewGroup) v).getChildAt(i), had);
			}
		}
	}
}
