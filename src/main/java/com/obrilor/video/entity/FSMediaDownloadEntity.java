/*
 * Download answer listing an episode's mp4 definitions as Download items.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSMediaDownloadEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Download> mp4;

	public List<Download> getMp4() {
		return mp4;
	}
}
