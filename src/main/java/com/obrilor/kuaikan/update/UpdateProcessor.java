/*
 * Declares the update entry points and hands out one lazily created UpdateProcessorImpl, whose
 * init sets the Context that checkUpdate later uses.
 */
package com.obrilor.kuaikan.update;

import android.content.Context;

public abstract class UpdateProcessor {
	public static enum CheckTiming
	{
		onLaunch,//启动时检查
		onPersonal//个人中心检查
	}
	
	private static UpdateProcessor mInstance = null;
	public static UpdateProcessor getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new UpdateProcessorImpl();
		}
		return mInstance;
	}
	
	public abstract void init(Context ctx);
	public abstract void checkUpdate(CheckTiming timing);
}
