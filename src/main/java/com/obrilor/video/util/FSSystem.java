package com.obrilor.video.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FSSystem {
	/** Opens the package installer for the apk at path. */
	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(contentUri(context, path), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/** The app's FileProvider URI for the file at path, which another app can read once granted. */
	public static Uri contentUri(Context context, String path) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
	}
}
