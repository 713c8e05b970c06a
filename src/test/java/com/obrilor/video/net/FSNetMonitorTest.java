package com.obrilor.video.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSNetMonitorTest {
	private Context context = RuntimeEnvironment.getApplication();
	private List<String> seen = new ArrayList<String>();

	private FSNetObserver observer = new FSNetObserver() {
		@Override
		public void notify(NetAction action) {
			seen.add(action.isAvailable() + "/" + action.isWifi());
		}
	};

	@Before
	public void setUp() throws Exception {
		// Earlier tests may have started the singleton on another test's Application.
		Field instance = FSNetMonitor.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		FSNetMonitor.getInstance().destory();
	}

	@Test
	public void tellsObserversWhenTheNetworkGoesFromWifiToMobileToNone() {
		switchTo(ConnectivityManager.TYPE_MOBILE);
		FSNetMonitor.getInstance().init(context);
		FSNetMonitor.getInstance().addObserver(observer);

		switchTo(ConnectivityManager.TYPE_WIFI);
		switchTo(ConnectivityManager.TYPE_WIFI); // same type again: no news
		switchTo(ConnectivityManager.TYPE_MOBILE);
		switchTo(-1);
		assertEquals("[true/true, true/false, false/false]", seen.toString());

		FSNetMonitor.getInstance().delObserver(observer);
		switchTo(ConnectivityManager.TYPE_WIFI);
		assertEquals(3, seen.size());
	}

	/** Makes type (-1: none) the active network and sends the connectivity broadcast. */
	private void switchTo(int type) {
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
