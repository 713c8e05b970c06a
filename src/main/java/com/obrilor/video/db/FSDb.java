package com.obrilor.video.db;

import android.content.Context;

/**
 * 数据库接口。All local data goes through the DAOs that open returns.
 */
public abstract class FSDb {

	private static FSDb instance = null;

	/**
	 * Synchronized so that two threads calling at once cannot build two instances.
	 */
	public static synchronized FSDb getInstance() {
		if (null == instance) {
			// Built once on first use; every later caller shares it.
			instance = new FSDbImpl();
		}
		return instance;
	}

	/**
	 * Must run before open.
	 */
	public abstract void init(Context context);

	/**
	 * Builds the DAO of the given kind over the shared database.
	 */
	public abstract FSDao open(FSDao.Dao dao);

	public abstract void destroy();
}
