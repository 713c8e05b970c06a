/*
 * These tests check home-screen shortcuts. Launcher is a ContentProvider registered under the
 * launcher's settings authority in an installed package, and it answers title queries from a
 * static list. Tests add titles to that list to act as shortcuts already on the home screen.
 * ShortCutHelper sends INSTALL_SHORTCUT broadcasts, and waitForBroadcast finds them among the
 * recorded broadcasts by sleeping in a loop. The app shortcut is not sent again when the launcher
 * already lists the app's label. A media shortcut carries the media id and a square bitmap icon.
 */
package com.obrilor.kuaikan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.obrilor.kuaikan.activity.KKStartActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.video.das.testutil.StandInServer;
import com.obrilor.video.entity.FSMediaEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen shortcuts (jobs.md 25): the INSTALL_SHORTCUT broadcast to the launcher, and the
 * launcher's shortcut table (its favorites provider, played here by Launcher) read to find one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortCutHelperTest {
	private static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private Application app;

	/** The launcher's favorites: the titles of the shortcuts on its home screen. */
	public static class Launcher extends ContentProvider {
		/**
		 * Static, so tests can reach the list that Robolectric's provider instance reads. It is
		 * cleared before each test.
		 */
		static final List<String> titles = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers only a "title=?" selection, with one row per matching title and its list index
		 * as _id. Any other selection gets an empty cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "title", "iconResource" });
			for (int i = 0; i < titles.size(); i++) {
				if ("title=?".equals(selection) && titles.get(i).equals(args[0])) {
					c.addRow(new Object[] { i, titles.get(i), null });
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void launcher() {
		app = RuntimeEnvironment.getApplication();
		Launcher.titles.clear();
		// The authority, read permission and package describe the launcher's provider, and name
		// points at Launcher.
		ProviderInfo provider = new ProviderInfo();
		provider.authority = "com.android.launcher2.settings";
		provider.readPermission = "com.android.launcher.permission.READ_SETTINGS";
		provider.packageName = "com.android.launcher2";
		provider.name = Launcher.class.getName();
		PackageInfo pack = new PackageInfo();
		pack.packageName = provider.packageName;
		pack.providers = new ProviderInfo[] { provider };
		// The package must be installed and the provider created, so that queries to the authority
		// reach Launcher.
		shadowOf(app.getPackageManager()).installPackage(pack);
		Robolectric.buildContentProvider(Launcher.class).create(provider);
	}

	@Test
	public void theAppShortcutIsSentOnceTheLauncherHasNoneAndNotWhenItHasOne() throws Exception {
		ShortCutHelper.createAppShortcut(app);
		Intent sent = waitForBroadcast();
		assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The default is true, so a missing extra fails this check.
		assertFalse(sent.getBooleanExtra("duplicate", true));
		Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(KKStartActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, target.getAction());
		assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
		Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is a resource reference, compared by full resource name.
		assertEquals(app.getResources().getResourceName(com.obrilor.fwidget.R.drawable.icon), icon.resourceName);

		// The launcher now shows it under the app's label: no second one is sent.
		Launcher.titles.add(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());
		ShortCutHelper.createAppShortcut(app);
		// 300 ms gives any second broadcast time to arrive; the count must still be 1.
		Thread.sleep(300);
		assertEquals(1, shortcuts().size());
	}

	@Test
	public void aMediaShortcutOpensTheStartWithTheMediaIdAndItsPosterAsIcon() throws Exception {
		StandInServer.start();
		// The app is initialised after starting the server, before the media shortcut is made.
		FSKuaikanInit.init(app);
		FSMediaEntity media = new Gson().fromJson("{\"id\":\"m1\",\"name\":\"Harbour Lights\","
				+ "\"poster\":\"http://img.video-api.example/poster/m1.jpg\"}", FSMediaEntity.class);
		// No row yet: the title list is empty after @Before.
		assertFalse(ShortCutHelper.hasMediaShortcut(app, "Harbour Lights"));

		ShortCutHelper.createMediaShortCut(app, media);
		Intent sent = waitForBroadcast();
		assertEquals("Harbour Lights", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(KKStartActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("m1", target.getStringExtra("mId"));
		assertEquals(FSEntryType.shortcut, target.getSerializableExtra("entryType"));
		Bitmap icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// The dimension is truncated to int, and the icon must be that size on both sides.
		int size = (int) app.getResources().getDimension(R.dimen.mediainfo_shortcut_bitmap_size);
		assertEquals(size + "x" + size, icon.getWidth() + "x" + icon.getHeight());

		Launcher.titles.add("Harbour Lights");
		// The query now finds a row with the added title.
		assertTrue(ShortCutHelper.hasMediaShortcut(app, "Harbour Lights"));
	}

	/**
	 * Only broadcasts with the INSTALL_SHORTCUT action count.
	 */
	private List<Intent> shortcuts() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (INSTALL.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	private Intent waitForBroadcast() throws Exception {
		// Polls up to 100 times, 20 ms apart (about 2 s), then returns the first shortcut
		// broadcast.
		for (int i = 0; i < 100 && shortcuts().isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertFalse("no shortcut sent", shortcuts().isEmpty());
		return shortcuts().get(0);
	}
}
