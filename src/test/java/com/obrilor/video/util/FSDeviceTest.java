/*
 * Checks how FSDevice.Network reads the active network. setActive builds a NetworkInfo with a
 * given state and type and installs it as the ConnectivityManager's active network. The test then
 * asks getType, getTypeName and isAvailable. Connected wifi or mobile counts as available; a
 * connecting network or no active network gives NONE, "none" or false.
 */
package com.obrilor.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSDeviceTest {
	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void networkReportsTypeAndAvailability() {
		setActive(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
		assertEquals(FSDevice.Network.Type.WIFI, FSDevice.Network.getType(context));
		// The wifi type is named "wifi".
		assertEquals("wifi", FSDevice.Network.getTypeName(context));
		assertTrue(FSDevice.Network.isAvailable(context));

		setActive(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
		assertEquals(FSDevice.Network.Type.MOBILE, FSDevice.Network.getType(context));
		assertTrue(FSDevice.Network.isAvailable(context));

		// a network that is still connecting counts as none
		setActive(NetworkInfo.State.CONNECTING, ConnectivityManager.TYPE_WIFI);
		// The info still reports itself available, so the result follows the connection state
		// rather than that flag.
		assertEquals(FSDevice.Network.Type.NONE, FSDevice.Network.getType(context));
		assertFalse(FSDevice.Network.isAvailable(context));

		// With no active network at all, the name is "none".
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("none", FSDevice.Network.getTypeName(context));
		assertFalse(FSDevice.Network.isAvailable(context));
	}

	private void setActive(NetworkInfo.State state, int type) {
		// The detailed state follows the state: CONNECTED for CONNECTED, CONNECTING for anything
		// else. The subtype is 0 and the available flag is always true.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING, type, 0, true, state);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}
}
