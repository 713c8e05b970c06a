/*
 * Abstract listener that FSNetMonitor calls with a NetAction holding two flags, network available
 * and Wi-Fi, derived from the new network type.
 */
package com.obrilor.video.net;

/**
 * Receives network changes from FSNetMonitor.
 */
public abstract class FSNetObserver {
	public static class NetAction {
		private boolean available;
		private boolean wifi;

		public NetAction(boolean available, boolean wifi) {
			this.available = available;
			this.wifi = wifi;
		}

		public boolean isAvailable() {
			return available;
		}

		public boolean isWifi() {
			return wifi;
		}
	}

	public abstract void notify(NetAction action);
}
