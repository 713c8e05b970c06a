package com.obrilor.player.natives;

import com.obrilor.video.natives.FSNativeLibraryLoader;

/**
 * Loads the native player library behind UMediaPlayer.
 */
public class FSLibraryLoader {
	/**
	 * Library base name, without the lib prefix or the .so suffix.
	 */
	private static final String PLAYER_LIB = "uplayer";

	public static boolean loadLibrary() {
		return FSNativeLibraryLoader.loadLibrary(PLAYER_LIB);
	}
}
