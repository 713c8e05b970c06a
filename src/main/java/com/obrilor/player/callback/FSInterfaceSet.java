package com.obrilor.player.callback;

import android.view.SurfaceHolder;

/**
 * Interfaces between the player wrappers.
 */
public class FSInterfaceSet {

	/**
	 * What the strong player needs from the async player above it: the player events, plus the
	 * display to hand a replacement player, the play state and the position it seeks to.
	 */
	public interface IAsyncPlayer extends FSCallback.IBsPlayerCallback {
		SurfaceHolder getDisplay();

		/**
		 * isPlaying is true when playback runs and false when it stops or pauses.
		 */
		void onPlayState(boolean isPlaying);

		void seekData(int msec);
	}
}
