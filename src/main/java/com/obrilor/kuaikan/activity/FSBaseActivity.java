/*
 * Base activity that starts other activities, optionally passing an FSBaseEntity under the
 * "entity" key, and reads that entity back in the started screen. It also records whether the
 * screen sits between onResume and onPause, and shows short toasts from string resources.
 */
package com.obrilor.kuaikan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obrilor.video.entity.FSBaseEntity;

public abstract class FSBaseActivity extends Activity {
	/**
	 * Starts true, so isShowing() reports true even before the first onResume.
	 */
	private boolean isShowing = true;
	
	public static void show(Context from, Class<? extends FSBaseActivity> to) {
	    Intent intent = new Intent(from, to);
	    from.startActivity(intent);
	}
	
	public static void showWithEntity(Context from, Class<? extends FSBaseActivity> to, FSBaseEntity entity) {
	    Intent intent = new Intent(from, to);
	    intent.putExtra("entity", entity);
	    from.startActivity(intent);
	}
	
	protected FSBaseEntity getEntity() {
	    // Returns null when the activity was started with no extras or without the "entity" key,
	    // as show() does.
	    FSBaseEntity entity = null;
	    Bundle bundle = getIntent().getExtras();
	    if (bundle != null && bundle.containsKey("entity")) {
	        // A value of another type stored under "entity" makes this cast throw
	        // ClassCastException.
	        entity = (FSBaseEntity) bundle.get("entity");
	    }
	    return entity;
	}
	
	@Override
	protected void onResume() {
		isShowing = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isShowing = false;
		super.onPause();
	}

	public boolean isShowing() {
		return isShowing;
	}
	
	public void makeToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}
	
}
