/*
 * Implements the FSDb contract on top of one FSDbObrilor helper. init builds the helper, open
 * wraps the helper's writable database in a new DAO picked by the FSDao.Dao value, and destroy
 * closes the helper. Every DAO handed out shares that one open database, because SQLiteOpenHelper
 * caches it after the first getWritableDatabase call.
 */
package com.obrilor.video.db;

import android.content.Context;

/**
 * 数据库接口实现类
 */
public class FSDbImpl extends FSDb
{

	/**
	 * Created by init and passed, through getWritableDatabase, to every DAO that open builds; it
	 * stays null until init runs.
	 */
	private FSDbObrilor dbObrilor;// 数据库连接

	/**
	 * Must be called before open. Otherwise dbObrilor is null and open throws a
	 * NullPointerException.
	 */
	@Override
	public void init(Context context)
	{
		dbObrilor = new FSDbObrilor(context);
	}

	@Override
	public FSDao open(FSDao.Dao dao)
	{
		FSDao ret = null;
		// The first getWritableDatabase call opens or creates obrilor.db and may run
		// FSDbObrilor.onCreate or onUpgrade; later calls return the same open database. A Dao
		// value with no case here leaves ret null, and a null dao throws NullPointerException at
		// the switch.
		switch(dao)
		{
			case PUSH:
				ret = new FSPushDao(dbObrilor.getWritableDatabase());
				break;
			case HISTORY:
				ret = new FSHistoryDao(dbObrilor.getWritableDatabase());
				break;
			case FAVORITE:
				ret = new FSFavoriteDao(dbObrilor.getWritableDatabase());
				break;
			case APP_DOWNLOAD:
				ret = new FSAppDownloadDao(dbObrilor.getWritableDatabase());
				break;
			case DOWNLOAD:
				ret = new FSDownloadDao(dbObrilor.getWritableDatabase());
				break;
			case COOKIE:
				ret = new FSCookieDao(dbObrilor.getWritableDatabase());
				break;
			case LOCAL_VIDEO:
				ret = new FSLocalVideoDao(dbObrilor
						.getWritableDatabase());
				break;
			case LIVE_ORDER:
				ret = new FSLiveOrderDao(dbObrilor
						.getWritableDatabase());
				break;
			case CHANNEL:
				ret = new FSChannelDao(dbObrilor
						.getWritableDatabase());
				break;
			case KK_SUBSTANCE:
				ret = new FSKKSubStanceDao(dbObrilor.getWritableDatabase());
				break;
			case KK_FAVORITE:
				ret = new FSKKFavoriteDao(dbObrilor.getWritableDatabase());
				break;
			case KK_HISTORY:
				ret = new FSKKHistoryDao(dbObrilor.getWritableDatabase());
				break;
			case KK_TAG:
				ret = new FSKKTagDao(dbObrilor.getWritableDatabase());
				break;
			case KK_DOWNLOAD:
				ret = new FSKKDownloadDao(dbObrilor.getWritableDatabase());
				break;
			case SUBSCRIPTION:
				ret = new FSSubscriptionDAO(dbObrilor.getWritableDatabase());
		}
		return ret;
	}

	@Override
	public void destroy()
	{
		// Skipped when init never ran. Closing the helper closes the shared database, so DAOs
		// returned earlier now hold a closed database; a later open reopens it through
		// getWritableDatabase.
		if (null != dbObrilor)
		{
			dbObrilor.close();
		}
	}
}
