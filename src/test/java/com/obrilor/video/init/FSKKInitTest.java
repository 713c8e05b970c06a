package com.obrilor.video.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.testutil.StandInServer;
import com.obrilor.video.entity.FSKKSubStanceEntity.KKVideo;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Checks that FSKKInit.init creates the work directories, keeps a stable udid, stores the PO_INIT
 * answer and opens FSLocal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSKKInitTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Undoes init so that singletons do not carry into the next test.
		FSKKInit.destory();
	}

	@Test
	public void initStartsEveryManager() throws Exception {
		// The server must be up before init, because the PO_INIT answer checked below comes from
		// it.
		StandInServer.start();
		// the host's phone has its external storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FSKKInit.init(context, new FSAppInfo(FSAppType.KUAIKAN, "1.0.0"));

		// Every WorkDir value must exist as a directory, so a newly added value is checked too.
		for (FSDirMgmt.WorkDir d : FSDirMgmt.WorkDir.values()) {
			assertTrue(d.name(), new File(FSDirMgmt.getInstance().getPath(d)).isDirectory());
		}
		assertTrue(new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA)).isDirectory());

		// a second init (a restart, here even with its preference wiped) loads the same id from the
		// storage volume's file instead of making a new one
		// (earlier tests may have started the singleton on another storage, so a fresh one reads it)
		FSUdid first = new FSUdid();
		first.init(context, new FSUdid.Args(FSAppType.KUAIKAN, 0, "", "", ""));
		String udid = first.get();
		assertFalse(udid.isEmpty());
		// commit() writes synchronously, so the preference is already gone when the second
		// instance initialises.
		context.getSharedPreferences("fudid", Context.MODE_PRIVATE).edit().clear().commit();
		FSUdid again = new FSUdid();
		// The numeric argument differs here as well, yet the stored id must still be returned.
		again.init(context, new FSUdid.Args(FSAppType.KUAIKAN, 9, "", "", ""));
		assertEquals(udid, again.get());

		// the PO_INIT answer (catalog "init") lands in the preferences
		long end = System.currentTimeMillis() + 5000;
		// The answer arrives through the main looper, so it is pumped for up to 5 s until the
		// preference appears.
		while (!"dvd".equals(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_PLAY_DEFAULT_DEFINITION))
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("dvd", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_PLAY_DEFAULT_DEFINITION));
		assertEquals("dvd", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION));
		assertEquals("0", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UC));

		KKVideo v = new KKVideo();
		v.setId("v1");
		v.setName("first");
		// History is saved through the FSLocal that init opened.
		FSLocal.getInstance().saveKKHistory(v);
		assertEquals("v1", FSLocal.getInstance().getKKHistory().get(0).getId());
	}
}
