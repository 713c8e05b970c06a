package com.obrilor.player.callback;

/**
 * Callbacks a base player (system or FFmpeg) sends to the layer that owns it.
 */
public class FSCallback {

	/**
	 * Player events, in the meaning of the MediaPlayer listeners of the same names.
	 */
	public interface IBsPlayerCallback {
		void onPrepared();

		void onCompletion();

		void onBufferingUpdate(int percent);

		void onVideoSizeChanged(int width, int height);

		/**
		 * Returns true when the event was handled, as the MediaPlayer listeners do.
		 */
		boolean onError(int what, int extra);

		boolean onInfo(int what, int extra);

		void onSeekComplete();
	}
}
