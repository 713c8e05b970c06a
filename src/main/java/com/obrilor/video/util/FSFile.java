package com.obrilor.video.util;

import java.io.File;
import java.io.IOException;

public class FSFile {
	/** Renames from to to, replacing an existing to. */
	public static void forceRename(String from, String to) throws IOException {
		File dst = new File(to);
		if (dst.exists() && !dst.delete()) {
			throw new IOException("can't delete " + to);
		}
		if (!new File(from).renameTo(dst)) {
			throw new IOException("can't rename " + from + " to " + to);
		}
	}
}
