/*
 * Reads this app's own package data through PackageManager, falling back to an empty name, code 0,
 * or the Context's package name when the lookup fails. It also looks up a static Build field by
 * name using reflection.
 */
package com.obrilor.kuaikan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class FSAppInformation {

	private static PackageManager getPackageManager(Context context) {
		return context.getPackageManager();
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = getPackageManager(context);
			// A flags value of 0 asks for no optional package data.
			pi = pm.getPackageInfo(context.getPackageName(), 0);

			return pi;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Null here means the lookup threw NameNotFoundException.
		return pi;
	}

	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);

		return pi == null ? "" : pi.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);

		return pi == null ? 0 : pi.versionCode;
	}

	public static String getPackageName(Context context) {
		PackageInfo pi = getPackageInfo(context);

		return pi == null ? context.getPackageName() : pi.packageName;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getDeclaredField(Context context, String key) {
		String value = "";
		try {
			// Both the key and the field names are upper-cased, so "model" matches MODEL.
			key = key.toUpperCase();
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					if (TextUtils.equals(key, field.getName().toUpperCase())) {
						// Static fields are read with a null receiver. A field with a null value
						// throws inside this try, is skipped, and the search continues.
						return field.get(null).toString();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		// Returns an empty string when no field matches or the key is null.
		return value;
	}
}
