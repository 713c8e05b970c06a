/*
 * Tests the push-message table through the DAO that FSDb opens after the app's init has run. Each
 * test starts from an emptied table. It inserts entities built by push() and reads the stored
 * message ids back, ordered by push time, through ids(). The first test also reads the receiver's
 * manifest entry. The second shows that a null insert raises FSDbException and stores nothing.
 */
package com.obrilor.video.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;

import com.obrilor.kuaikan.mobile.FSKuaikanInit;
import com.obrilor.kuaikan.receiver.FSBroadcastReceiver;
import com.obrilor.video.exception.FSDbException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages (jobs.md 34): FSBroadcastReceiver is registered in the manifest, and FSPushDao,
 * opened through FSDb, records, lists and deletes the push messages received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSPushDaoTest {
	private FSPushDao dao;

	@Before
	public void init() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app's init runs before FSDb is asked for the DAO, in the same order on every test.
		FSKuaikanInit.init(app);
		// The cast depends on open(FSDao.Dao.PUSH) returning an FSPushDao; any other type would
		// throw ClassCastException here.
		dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
		// No push time can exceed Long.MAX_VALUE, so rows left by an earlier test cannot change
		// the id lists below.
		dao.clear(Long.MAX_VALUE);
	}

	@Test
	public void theReceiverIsRegisteredAndPushesAreSavedListedAndDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, FSBroadcastReceiver.class), 0);
		// A receiver that is not exported cannot be started by broadcasts from other apps.
		assertFalse(receiver.exported);

		dao.insert(push("m1", 1000));
		dao.insert(push("m2", 2000));
		assertTrue(dao.exist("m1"));
		// Rows come back sorted by push_time, so 1000 then 2000 gives "[m1, m2]".
		assertEquals("[m1, m2]", ids().toString());
		// delete returns the number of rows its selection matched, and only m1 matches.
		assertEquals(1, dao.delete("message_id=?", new String[] { "m1" }));
		assertFalse(dao.exist("m1"));
		// Clearing keeps a message received at the given time.
		dao.clear(2000);
		assertEquals("[m2]", ids().toString());
	}

	@Test
	public void aMissingPushIsRefusedWithADbError() {
		try {
			// The cast gives null the entity type, so the call binds to the insert that takes an
			// FSDbPushEntity.
			dao.insert((FSDbPushEntity) null);
			fail();
		} catch (FSDbException expected) {
		}
		assertTrue(ids().isEmpty());
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		// The cursor is closed by try-with-resources even when reading fails.
		try (Cursor c = dao.query(new String[] { "message_id" }, null, null, "push_time")) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} catch (FSDbException e) {
			// Wrapping the checked FSDbException lets ids() be called inside assertions without a
			// throws clause.
			throw new AssertionError(e);
		}
		return ids;
	}

	/**
	 * Only the message id and push time are set; no other field is needed for these checks.
	 */
	private static FSDbPushEntity push(String id, long tm) {
		FSDbPushEntity e = new FSDbPushEntity();
		e.setMessageID(id);
		e.setPushTM(tm);
		return e;
	}
}
