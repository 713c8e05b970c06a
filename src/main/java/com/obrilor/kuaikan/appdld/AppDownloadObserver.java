/*
 * Callback through which AppDldImpl tells registered listeners that task data changed.
 */
package com.obrilor.kuaikan.appdld;

public interface AppDownloadObserver {
    void onAppInfoChange(AppDldImpl appDld);
}
