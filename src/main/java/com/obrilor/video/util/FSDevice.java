/*
 * Static helpers grouped by area (Wi-Fi, network, device, OS and file system). Each reads an
 * Android system service, Build or Environment value and turns it into a plain string, enum,
 * number or Volume. Most helpers catch a failing service call and return a fallback such as null,
 * NONE, "" or 0, so callers need no error handling. isLockScreen, getAndroidID, getExternalStorage
 * and the Build getters have no catch.
 */
package com.obrilor.video.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obrilor.video.logger.FSLogcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Device information over the Android system services.
 */
public class FSDevice {
	private static final String TAG = "FSDevice";

	public static class Wifi {
		/** The Wi-Fi MAC as 12 upper-case hex digits, or null if unknown. */
		public static String getMacAddress(Context context) {
			WifiInfo info = getInfo(context);
			String mac = info == null ? null : info.getMacAddress();
			// Colons are stripped and letters upper-cased, e.g. "ab:cd:ef:01:23:45" becomes
			// "ABCDEF012345".
			return mac == null ? null : mac.replace(":", "").toUpperCase(Locale.US);
		}

		/** The Wi-Fi IPv4 address, dotted. */
		public static String getIPAddress(Context context) {
			WifiInfo info = getInfo(context);
			int ip = info == null ? 0 : info.getIpAddress();
			return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
		}

		private static WifiInfo getInfo(Context context) {
			try {
				// The application context is used so the service is not looked up through a
				// shorter-lived context.
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				return wm.getConnectionInfo();
			} catch (Exception e) {
				FSLogcat.e(TAG, "wifi info", e);
				return null;
			}
		}
	}

	public static class Network {
		public enum Type {
			WIFI("wifi"), MOBILE("mobile"), OTHER("other"), NONE("none");

			private String name;

			private Type(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}

		/** The type of the connected network; NONE without a connection. */
		public static Type getType(Context context) {
			NetworkInfo info = getInfo(context);
			// A network that exists but is not connected counts as NONE, the same test isAvailable
			// uses.
			if (info == null || !info.isConnected()) {
				return Type.NONE;
			}
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return Type.WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return Type.MOBILE;
			// Any connected type other than Wi-Fi or mobile maps to OTHER.
			default:
				return Type.OTHER;
			}
		}

		public static String getTypeName(Context context) {
			return getType(context).getName();
		}

		public static boolean isAvailable(Context context) {
			NetworkInfo info = getInfo(context);
			return info != null && info.isConnected();
		}

		private static NetworkInfo getInfo(Context context) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				return cm.getActiveNetworkInfo();
			} catch (Exception e) {
				FSLogcat.e(TAG, "network info", e);
				return null;
			}
		}
	}

	public static class Dev {
		/** The IMEI, or "" when the app may not read it. */
		public static String getDeviceID(Context context) {
			try {
				String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				// The service may return null, which becomes "", the same value returned when the
				// call throws.
				return id == null ? "" : id;
			} catch (Exception e) {
				FSLogcat.d(TAG, "no device id: " + e.getMessage());
				return "";
			}
		}

		public static boolean isLockScreen(Context context) {
			return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
		}
	}

	public static class OS {
		public static String getAndroidID(Context context) {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		}

		public static String getModel() {
			return Build.MODEL;
		}

		public static String getBrand() {
			return Build.BRAND;
		}

		/** The Android release, e.g. "4.4.2". */
		public static String getVersion() {
			return Build.VERSION.RELEASE;
		}
	}

	public static class FileSystem {
		public static class Volume {
			private String path;

			public Volume(String path) {
				this.path = path;
			}

			public String getPath() {
				return path;
			}
		}

		/** The primary external storage, or null when it is not mounted. */
		public static Volume getExternalStorage() {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			return new Volume(Environment.getExternalStorageDirectory().getAbsolutePath());
		}

		/** The mounted storage volumes; the primary one alone if the system lists none. */
		public static Volume[] getValidVolumes(Context context) {
			List<Volume> volumes = new ArrayList<Volume>();
			try {
				StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				for (StorageVolume v : sm.getStorageVolumes()) {
					File dir = v.getDirectory();
					// Only volumes with a directory and in the mounted state are kept.
					if (dir != null && Environment.MEDIA_MOUNTED.equals(v.getState())) {
						volumes.add(new Volume(dir.getAbsolutePath()));
					}
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "storage volumes", e);
			}
			Volume ext = getExternalStorage();
			// The primary storage is added only as a fallback when the system listed no usable
			// volume, for example when the service call threw.
			if (volumes.isEmpty() && ext != null) {
				volumes.add(ext);
			}
			return volumes.toArray(new Volume[volumes.size()]);
		}

		/** Bytes free for the app on the file system of path; 0 if unknown. */
		public static long getAvailableSize(String path) {
			try {
				// StatFs throws for a path it cannot read, so 0 means either no free space or an
				// unusable path.
				return new StatFs(path).getAvailableBytes();
			} catch (Exception e) {
				return 0;
			}
		}

		/** Size in bytes of the file system of path; 0 if unknown. */
		public static long getTotalSize(String path) {
			try {
				// As with getAvailableSize, 0 also covers a path StatFs cannot read.
				return new StatFs(path).getTotalBytes();
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
