/*
 * An Android service with no binding interface: onBind always returns null.
 */
package com.obrilor.kuaikan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FSSampleService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
