package com.obrilor.player.natives;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileOutputStream;

/**
 * Reads the duration of a local video file and writes a JPEG thumbnail of it.
 */
public class ThumbnailGenerator {
	private static final int ERR_NO_DURATION = -1;
	private static final int ERR_NO_THUMBNAIL = -100;
	private static ThumbnailGenerator mInstance;
	private long mDuration;

	public static synchronized ThumbnailGenerator getInstance() {
		if (mInstance == null) {
			mInstance = new ThumbnailGenerator();
		}
		return mInstance;
	}

	/**
	 * Returns 0 when the thumbnail was written; -100 when only the duration could be read; -1 when
	 * the file could not be read at all. The duration (ms) is kept for
	 * getScanningMediaFileDuration.
	 */
	public synchronized int generateThumbnail(String videoPath, String jpgPath) {
		mDuration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			mDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return ERR_NO_DURATION;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		try {
			Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bmp == null) {
				return ERR_NO_THUMBNAIL;
			}
			FileOutputStream out = new FileOutputStream(jpgPath);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			return ERR_NO_THUMBNAIL;
		}
	}

	public long getScanningMediaFileDuration() {
		return mDuration;
	}
}
