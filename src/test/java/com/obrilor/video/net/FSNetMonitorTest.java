/*
 * Checks that FSNetMonitor notifies observers once for each change of network type. setUp clears
 * the private static instance by reflection, so getInstance builds a monitor bound to this test's
 * application, and tearDown calls destory. The observer records "available/wifi" for each
 * notification.
 */
package com.obrilor.video.net;

import static com.obrilor.kuaikan.testutil.AppHost.switchTo;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
		// Mobile is set before init, so it is the starting state and produces no notification.
		switchTo(ConnectivityManager.TYPE_MOBILE);
		FSNetMonitor.getInstance().init(context);
		FSNetMonitor.getInstance().addObserver(observer);

		switchTo(ConnectivityManager.TYPE_WIFI);
		switchTo(ConnectivityManager.TYPE_WIFI); // same type again: no news
		switchTo(ConnectivityManager.TYPE_MOBILE);
		// -1 stands for no active network and is recorded as "false/false".
		switchTo(-1);
		assertEquals("[true/true, true/false, false/false]", seen.toString());

		FSNetMonitor.getInstance().delObserver(observer);
		// After delObserver, a new switch adds nothing, so the count stays at 3.
		switchTo(ConnectivityManager.TYPE_WIFI);
		assertEquals(3, seen.size());
	}
}
