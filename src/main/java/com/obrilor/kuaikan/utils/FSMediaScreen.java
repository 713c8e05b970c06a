/*
 * Caches portrait and landscape screen sizes in static fields, read from an Activity's default
 * display, and passes them on to FSShareDimens. initScreenSize keeps the shorter side as width and
 * the longer side as height. initFullScreenWidth keeps the longer side and scales an inner width
 * from it. Each method has its own flag and returns early once that flag is set, but the flag is
 * set only when the display was read in the orientation it expects. Until a method runs, its
 * fields keep the fixed defaults.
 */
package com.obrilor.kuaikan.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.obrilor.share.FSShareDimens;
import com.obrilor.video.logger.FSLogcat;

public class FSMediaScreen {
	private static final String TAG = "FSMediaScreen";
	public static int mWidth = 800;
	public static int mHeight = 1280;
	public static int mSmallHeight = 450;
	public static float mDensity = 2;
	public static float mScaledDensity = 2;

	public static int mFullScreenWidth = 1280;
	public static boolean isSet = false;
	public static boolean isFullScreenSet = false;
	public static int mInnerWidth = 600;
	public static float mInnerWidthRatio = 1f;
	public static int mDefaultWidth = 800;
	public static int mDefaultInnerWidth = 450;

	public static void initScreenSize(Activity paramContext) {
		FSLogcat.d(TAG, "~~isSet=~~" + isSet);
		if (isSet) {
			return;
		}

		if (paramContext == null) {
			FSLogcat.d(TAG, "~~context is null~~");
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		paramContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A landscape reading is swapped so mWidth holds the short side, and isSet stays false so
		// a later call made in portrait measures again; e.g. a 1920x1080 reading gives mWidth 1080
		// and mHeight 1920.
		if (dm.widthPixels > dm.heightPixels) {
			mWidth = dm.heightPixels;
			mHeight = dm.widthPixels;
			isSet = false;
		} else {
			mWidth = dm.widthPixels;
			mHeight = dm.heightPixels;
			isSet = true;
		}

		mDensity = dm.density;
		mScaledDensity = dm.scaledDensity;
		// Height of a 16:9 area as wide as the screen, using integer division: 1080 * 9 / 16 =
		// 607.
		mSmallHeight = mWidth * 9 / 16;
		// 初始化分辨率数据
		FSShareDimens.initVerticalScreenDimens(mWidth,mHeight, mDensity, mScaledDensity);
	}

	public static void initFullScreenWidth(Activity paramContext) {
		if (isFullScreenSet) {
			return;
		}
		if (paramContext == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		paramContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Mirrors initScreenSize: the long side is kept, and isFullScreenSet becomes true only
		// when the display already reads landscape.
		if (dm.widthPixels < dm.heightPixels) {
			mFullScreenWidth = dm.heightPixels;
			isFullScreenSet = false;
		} else {
			mFullScreenWidth = dm.widthPixels;
			isFullScreenSet = true;
		}

		// Scales the default inner width by the full-screen width. For 1920 this is 450 * 1920 /
		// 800 = 1080; multiplying first matters, because 1920 / 800 in integers is 2 and would
		// give 900.
		mInnerWidth = mDefaultInnerWidth * mFullScreenWidth / mDefaultWidth;
		// The same scale as a float, e.g. 1920 / 800 = 2.4.
		mInnerWidthRatio = (float) mFullScreenWidth * 1f / (float) mDefaultWidth;
		// 初始化分辨率数据
		FSShareDimens.initHorizontalScreenSize(mFullScreenWidth,mInnerWidth,mInnerWidthRatio);
	}

}
