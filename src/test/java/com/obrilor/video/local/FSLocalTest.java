/*
 * Tests the FSLocal singleton's local store under Robolectric. Each test gets it through open(),
 * which calls initi with this test's application, and @After calls destroy, so the next test
 * initialises it again. The tests cover watch history, favourites, collected tags, downloads and
 * local video files. The last test first writes an older database file by hand, then checks that
 * its data survives open() and that the newer substance records work.
 */
package com.obrilor.video.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSKKDbSubStanceEntity;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity.KKVideo;
import com.obrilor.video.entity.FSKKSubStanceEntity.Tag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSLocalTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * initi and getInstance work on the same instance, so the returned object is the one just
	 * initialised.
	 */
	private FSLocal open() {
		FSLocal.getInstance().initi(context);
		return FSLocal.getInstance();
	}

	@After
	public void close() {
		FSLocal.getInstance().destroy();
	}

	private static KKVideo video(String id, String name) {
		KKVideo v = new KKVideo();
		v.setId(id);
		v.setName(name);
		return v;
	}

	@Test
	public void kkHistoryIsReadNewestFirstAndDeleted() throws Exception {
		FSLocal local = open();
		local.saveKKHistory(video("v1", "first"));
		// The 5 ms pause gives the two saves different times; v1 at t and v2 at t+5 puts v2 first.
		Thread.sleep(5);
		local.saveKKHistory(video("v2", "second"));
		assertEquals("v2", local.getKKHistory().get(0).getId());

		// watching v1 again moves it to the front instead of adding a second row
		Thread.sleep(5);
		// Saving v1 again at t+10 makes it the newest, and the size check below shows it replaced
		// its old row.
		local.saveKKHistory(video("v1", "first"));
		List<KKVideo> history = local.getKKHistory();
		assertEquals(2, history.size());
		assertEquals("first", history.get(0).getName());

		local.deleteKKHistory("v1");
		assertFalse(local.existKKHistory("v1"));
		assertEquals(1, local.getKKHistory().size());
	}

	@Test
	public void kkFavoriteAndCollectedTagAreSavedFoundAndDeleted() {
		FSLocal local = open();
		local.saveKKFavorite(video("v1", "it's"));
		// Saving the same id twice still leaves one row, and the apostrophe in the name must come
		// back unchanged.
		local.saveKKFavorite(video("v1", "it's"));
		assertTrue(local.existKKFavorite("v1"));
		assertEquals(1, local.getKKFavorites().size());
		assertEquals("it's", local.getKKFavorites().get(0).getName());
		local.deleteKKFavorite("v1");
		assertFalse(local.existKKFavorite("v1"));

		Tag tag = new Tag();
		tag.setId("t1");
		tag.setName("music");
		local.saveKKTag(tag);
		assertTrue(local.existKKTag("t1"));
		// t2 was never saved, so this checks that the lookup matches the id rather than any row.
		assertFalse(local.existKKTag("t2"));
		assertEquals("music", local.getKKTags().get(0).getName());
		local.deleteKKTag("t1");
		assertFalse(local.existKKTag("t1"));
		assertTrue(local.getKKTags().isEmpty());
	}

	@Test
	public void kkDownloadIsAddedUpdatedAndReadBack() {
		FSLocal local = open();
		FSKKDownloadEntity e = new FSKKDownloadEntity();
		e.setVideoId("v1");
		e.setName("clip");
		e.setTotalSize(100);
		e.setDownloadUrls(Arrays.asList("http://a/1.mp4", "http://a/2.mp4"));
		// The first add returns the new row id (above 0); a second add for the same video id
		// returns 0.
		long id = local.addKKDownlod(e);
		assertTrue(id > 0);
		// the same video is not added twice
		assertEquals(0, local.addKKDownlod(e));
		assertTrue(local.existFSKKDownloadEntity("v1"));

		// Only status and current size change; the read-back below must keep the row id from the
		// add.
		e.setStatus(2);
		e.setCurSize(100);
		local.updateKKDownlod(e);
		List<FSKKDownloadEntity> list = local.getKKDownloads();
		assertEquals(1, list.size());
		FSKKDownloadEntity read = list.get(0);
		assertEquals(id, read.getId());
		assertEquals(2, read.getStatus());
		assertEquals(100, read.getCurSize());
		// The URL list comes back whole and in its original order.
		assertEquals(Arrays.asList("http://a/1.mp4", "http://a/2.mp4"), read.getDownloadUrls());

		local.deleteKKDownlod(id);
		assertTrue(local.getKKDownloads().isEmpty());
	}

	private static FSDbLocalVideoEntity file(String name, String thumbnail) {
		FSDbLocalVideoEntity v = new FSDbLocalVideoEntity();
		v.setName(name);
		v.setPath("/sdcard/" + name);
		v.setThumbnail(thumbnail);
		return v;
	}

	@Test
	public void localVideosAddedAreListedByName() {
		FSLocal local = open();
		FSDbLocalVideoEntity b = file("b.mp4", null);
		FSDbLocalVideoEntity a = file("a.mp4", "/sdcard/a.jpg");
		// b is passed before a, yet a is listed first, so listing sorts by name rather than by
		// insertion order.
		local.addLocalVideos(Arrays.asList(b, a));
		List<FSDbLocalVideoEntity> list = local.getAllLocalVideos();
		assertEquals(2, list.size());
		assertEquals("a.mp4", list.get(0).getName());
		// a file without thumbnail is stored with an empty one
		assertEquals("", list.get(1).getThumbnail());

		// A null list is passed first; the test only needs this call not to throw.
		local.deleteLocalVideos(null);
		local.deleteLocalVideos(Arrays.asList(a));
		assertEquals("b.mp4", local.getAllLocalVideos().get(0).getName());
		local.deleteAllVideos();
		assertTrue(local.getAllLocalVideos().isEmpty());
	}

	@Test
	public void upgradeFromOlderVersionKeepsDataAndMakesSubstanceUsable() {
		// This file has only the tag table. FSLocal later finds row t1 in it, which shows open()
		// reads this file rather than starting a new one.
		SQLiteDatabase old = context.openOrCreateDatabase("obrilor.db", Context.MODE_PRIVATE, null);
		old.execSQL("create table fs_kk_tag(id varchar(512) primary key, name varchar(512) default '', operate_date long)");
		old.execSQL("insert into fs_kk_tag(id, name, operate_date) values('t1', 'music', 1)");
		// Marks the file as schema version 15, the version this upgrade check starts from.
		old.setVersion(15);
		old.close();

		FSLocal local = open();
		assertTrue(local.existKKTag("t1"));
		// The second constructor argument is what getHnum returns ("3" in, "3" out).
		local.saveSubStance(new FSKKDbSubStanceEntity("s1", "3", "2", "1", 10L));
		FSKKDbSubStanceEntity read = local.getDbSubStance("s1");
		assertNotNull(read);
		assertEquals("3", read.getHnum());
	}
}
