/*
 * Rebuilds the stored list of local videos as a background task. proc first clears the thumbnail
 * directory and all stored local videos. It then recurses from the external storage root, using
 * this object as the FilenameFilter so that only directories and non-hidden files with a non-empty
 * media type are listed. Files whose file type is "v" become entities, with duration and thumbnail
 * filled in by the native generator when that is enabled, and the whole list goes to FSLocal in
 * one call. The static mIsScaning flag is true only while proc runs.
 */
package com.obrilor.kuaikan.thread;

import android.content.Context;
import android.os.Handler;

import com.obrilor.kuaikan.utils.MediaType;
import com.obrilor.player.natives.ThumbnailGenerator;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.task.FSTask;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * description:扫描SD卡目录获取本地视频信息
 *
 */
public class ScanLocalVideoThread extends FSTask implements FilenameFilter
{
	/**
	 * Compared with getAvailableSize of the storage root; below it, the constructor turns
	 * thumbnail generation off.
	 */
	private static final int SDCARD_MIN_STORAGE_SIZE = 10;//sd卡大小要求

	private static final String SDCARD_PATH = FSDevice.FileSystem.getExternalStorage().getPath();
	/**
	 * Static, so it reflects any running scan; the finally block resets it even when the scan
	 * throws.
	 */
	public static boolean mIsScaning = false;
	private List<FSDbLocalVideoEntity> mLocalVideoList;

	private String sdThPath = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.THUMBNAILS);

	private ThumbnailGenerator mThumbnailGenerator = null;
	/**
	 * When false, entities are added with only name, path and size.
	 */
	private boolean mCanGenerateThumbnails = true;
	private Handler mHandler;
	private MediaType m_MediaType;


	public ScanLocalVideoThread(Context ctx, Handler handler)
	{
		this.mHandler = handler;
		m_MediaType = MediaType.getInstance(ctx);
		if (FSDevice.FileSystem.getAvailableSize(SDCARD_PATH) < SDCARD_MIN_STORAGE_SIZE)
		{
			mCanGenerateThumbnails = false;
		}

		// A failure here is printed and swallowed; the generator stays null, and the check below
		// then disables thumbnails.
		try
		{
			mThumbnailGenerator = ThumbnailGenerator.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (null == mThumbnailGenerator)
		{
			mCanGenerateThumbnails = false;
		}
	}

	public void setHandler(Handler handler)
	{
		this.mHandler = handler;
	}

	@Override
	public void proc()
	{
		try
		{
			mLocalVideoList = new ArrayList<FSDbLocalVideoEntity>();
			mIsScaning = true;
			
			// Old data is cleared before scanning; if the scan throws, addLocalVideos is skipped
			// and the store stays empty.
			delLocalFileData();
			doScanSDCardDir(SDCARD_PATH);
			
			FSLocal.getInstance().addLocalVideos(mLocalVideoList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mIsScaning = false;
		}
	}

	private void doScanSDCardDir(String sdPath) throws Exception
	{
		File sdcardDir = new File(sdPath);
		File[] files = sdcardDir.listFiles(this);
		// 无法读取的目录直接跳过
		if (files == null)
		{
			return;
		}
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			// The filter accepts hidden directories too; they are skipped here rather than
			// recursed.
			if (file.isDirectory() && !file.isHidden())
			{
				doScanSDCardDir(file.getAbsolutePath());
			}
			else
			{

				if (!file.isHidden() && !"".equals(m_MediaType.getMediaType(file.getName())))
				{
					String filNameType = m_MediaType.getMediaType(file.getName());
					String fileType = m_MediaType.getFileType(filNameType);
					FSDbLocalVideoEntity item = new FSDbLocalVideoEntity();
					if ("v".equals(fileType))
					{
						item.setName(file.getName());
						item.setPath(file.getPath());
						item.setSize(file.length());
						String createFilePath = sdThPath + File.separator + System.currentTimeMillis() + ".jpg";

						if (mCanGenerateThumbnails)
						{
							getMediaInfoFromNative(item, createFilePath);
						}

						mLocalVideoList.add(item);
					}
				}
			}
		}
	}

	/**
	 * A negative result leaves no thumbnail, and only -100 still records the duration; a result of
	 * zero or above records both the duration and the thumbnail path.
	 */
	private void getMediaInfoFromNative(FSDbLocalVideoEntity item, String thumbnailPath)
	{
		if (null != mThumbnailGenerator)
		{
			int rsCode = mThumbnailGenerator.generateThumbnail(item.getPath(), thumbnailPath);
			if (rsCode < 0)
			{
				if (rsCode == -100)
				{
					item.setDuration(mThumbnailGenerator.getScanningMediaFileDuration());
				}
			}
			else
			{
				item.setDuration(mThumbnailGenerator.getScanningMediaFileDuration());
				item.setThumbnail(thumbnailPath);
			}
		}
	}

	private void delLocalFileData()
	{
		File thumbDirFile = new File(sdThPath);
		if (thumbDirFile.exists())
		{
			// Only the direct children are deleted; subdirectories are not walked.
			File[] childFile = thumbDirFile.listFiles();
			if (childFile.length > 0)
			{
				for (int i = 0; i < childFile.length; i++)
				{
					childFile[i].delete();
				}
			}
		}

		FSLocal.getInstance().deleteAllVideos();
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		boolean result = false;
		String path = dir.getAbsolutePath();
		// The check is on the directory being listed. The work directory itself still passes from
		// its parent as a directory, but nothing inside it is accepted.
		if (path.equals(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR)))
		{
			return false;
		}

		File file = new File(dir, filename);
		if (file.isDirectory())
		{
			return true;
		}

		if (!file.isHidden())
		{
			String mediaType = m_MediaType.getMediaType(filename);

			if (!"".equals(mediaType))
			{
				result = true;
			}
		}

		return result;
	}
}
