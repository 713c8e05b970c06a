/*
 * Commands DownloadService accepts, carried in intents by enum name.
 */
package com.obrilor.kuaikan.download;

public enum DownloadAction {
	ADD,
	DELETE,
	PAUSE,
	RESUME,
	INSTALL,
	POLL_BY_SYSTEM
}
