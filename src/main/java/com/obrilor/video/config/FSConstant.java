/*
 * Fixed storage paths, computed once at class load: a root folder on external storage, with config
 * and log folders beneath it.
 */
package com.obrilor.video.config;

import android.os.Environment;

public final class FSConstant {
	
	/* 软件根路径 */
	public static final String PATH_OBRILOR_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/test";
	
	/* 软件配置信息所在的路径 */
	public static final String PATH_OBRILOR_CONFIG = PATH_OBRILOR_ROOT + "/config";
	
	/* 软件日志记录所在的路径 */
	public static final String PATH_OBRILOR_LOG = PATH_OBRILOR_ROOT + "/log";
}
