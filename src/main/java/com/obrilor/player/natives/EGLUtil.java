package com.obrilor.player.natives;

import android.view.SurfaceHolder;

/**
 * Holds the surface the native renderer of UMediaPlayer draws on; the native side reaches it
 * through the player's mEGL field.
 */
public class EGLUtil {
	/**
	 * Only native code reads this field, so there is no getter.
	 */
	private SurfaceHolder mSurfaceHolder;

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}
}
