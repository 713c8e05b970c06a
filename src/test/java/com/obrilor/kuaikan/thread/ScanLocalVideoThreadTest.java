package com.obrilor.kuaikan.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The scan for local videos (jobs.md 26) over a storage made by the test; the host's media
 * retriever knows the length and a frame of the one readable video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanLocalVideoThreadTest {

	@Test
	public void aScanOfStorageWithoutVideosStoresNoneAndOneWithVideosStoresThemWithThumbnails() throws Exception {
		FSKuaikanInit.init(RuntimeEnvironment.getApplication());
		// The phone's storage, with free space: a photo, a note and a hidden video (the scan keeps
		// the path it first sees, so this test has the class's only scans).
		File sd = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the storage's block counts, so it reports free space.
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
		write(new File(sd, "DCIM/photo.jpg"), 10);
		write(new File(sd, "notes.txt"), 10);
		// The video under a dot-directory is not stored, as the first scan shows.
		write(new File(sd, ".private/clip.mp4"), 10);

		// run() is called directly, so the scan finishes before the next line.
		new ScanLocalVideoThread(RuntimeEnvironment.getApplication(), null).run();
		// Neither the photo, the note nor the hidden video is stored.
		assertEquals(0, FSLocal.getInstance().getAllLocalVideos().size());

		// Different sizes let each row's size be checked against its own file.
		File clip = write(new File(sd, "Movies/clip.mp4"), 2048);
		File film = write(new File(sd, "Movies/old/film.mkv"), 4096);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
		// The frame sits at 30000000 µs = 30 s, the middle of the 60000 ms clip.
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 30000000L, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));

		new ScanLocalVideoThread(RuntimeEnvironment.getApplication(), null).run();
		List<FSDbLocalVideoEntity> videos = FSLocal.getInstance().getAllLocalVideos();
		assertEquals(2, videos.size());
		// The clip is listed before the film from the deeper directory.
		FSDbLocalVideoEntity first = videos.get(0);
		assertEquals("clip.mp4 " + clip.getPath() + " 2048 60000", first.getName() + " " + first.getPath() + " " + first.getSize() + " " + first.getDuration());
		assertTrue(new File(first.getThumbnail()).length() > 0);
		// The host can't read the other one: it is listed without length or thumbnail.
		FSDbLocalVideoEntity second = videos.get(1);
		assertEquals("film.mkv " + film.getPath() + " 4096 0", second.getName() + " " + second.getPath() + " " + second.getSize() + " " + second.getDuration());
		assertTrue(TextUtils.isEmpty(second.getThumbnail()));
	}

	/**
	 * Writes size zero bytes, creating the parent directories first.
	 */
	private static File write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}
}
