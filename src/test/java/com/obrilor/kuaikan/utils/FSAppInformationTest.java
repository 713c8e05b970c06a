/*
 * Checks that FSAppInformation returns the version name, version code and package name matching
 * BuildConfig. It also checks that app_name keeps a fixed resource id and reads "Kuaikan".
 */
package com.obrilor.kuaikan.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.obrilor.kuaikan.ecyuan.mobile.BuildConfig;
import com.obrilor.kuaikan.ecyuan.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSAppInformationTest {

	@Test
	public void readsTheManifestVersionAndPinnedResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(BuildConfig.VERSION_NAME, FSAppInformation.getVersionName(context));
		assertEquals(BuildConfig.VERSION_CODE, FSAppInformation.getVersionCode(context));
		assertEquals(BuildConfig.APPLICATION_ID, FSAppInformation.getPackageName(context));
		// If a resource change moves this id, this test fails.
		assertEquals(0x7f0b002e, R.string.app_name);
		assertEquals("Kuaikan", context.getString(R.string.app_name));
	}
}
