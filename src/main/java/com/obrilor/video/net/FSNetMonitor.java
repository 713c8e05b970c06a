/*
 * Singleton that registers a connectivity broadcast receiver on the application context and
 * remembers the last network type. On each broadcast it compares the current type with the stored
 * one. Only a change is logged, stored and sent to observers as a NetAction. The action's
 * available flag is false only for NONE, and its wifi flag is true only for WIFI.
 */
package com.obrilor.video.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for connectivity broadcasts and tells every observer, on the main thread, when the
 * network type changes.
 */
public class FSNetMonitor {
	private static final String TAG = "FSNetMonitor";

	private static FSNetMonitor instance = null;

	private Context context = null;
	private FSDevice.Network.Type type = null;
	private List<FSNetObserver> observers = new CopyOnWriteArrayList<FSNetObserver>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Reads through the stored application context, not the broadcast's ctx.
			FSDevice.Network.Type now = FSDevice.Network.getType(context);
			// A broadcast that leaves the type unchanged, such as MOBILE to MOBILE, notifies
			// nobody.
			if (now == type) {
				return;
			}
			FSLogcat.d(TAG, "network " + type + " -> " + now);
			type = now;
			FSNetObserver.NetAction action = new FSNetObserver.NetAction(now != FSDevice.Network.Type.NONE,
					now == FSDevice.Network.Type.WIFI);
			for (FSNetObserver o : observers) {
				o.notify(action);
			}
		}
	};

	public static synchronized FSNetMonitor getInstance() {
		if (instance == null) {
			instance = new FSNetMonitor();
		}
		return instance;
	}

	public void init(Context context) {
		// A second init does nothing; after destory, context is null again, so init can register
		// anew.
		if (this.context != null) {
			return;
		}
		this.context = context.getApplicationContext();
		type = FSDevice.Network.getType(this.context);
		this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void addObserver(FSNetObserver observer) {
		// Duplicates, judged by equals, are skipped, so an observer is notified once per change.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void delObserver(FSNetObserver observer) {
		observers.remove(observer);
	}

	public void destory() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
		// Observers are cleared too, so they must be added again after a new init.
		observers.clear();
	}
}
