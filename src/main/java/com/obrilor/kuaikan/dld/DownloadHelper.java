/*
 * Static helpers for the download module: resolving the download directory, building a job's
 * display name from its database entity, reading file sizes, and checking external storage state
 * and free space. isSdCardNoSpace chains getDownloadPath and getSdcardStorage, and the sizes come
 * from FSDevice.FileSystem.
 */
package com.obrilor.kuaikan.dld;

import android.os.Environment;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DownloadHelper  {
	/**
	 * Read once when the class loads.
	 */
	private static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH
			+ File.separator + "obrilor";
	
	/**
	 * 下载路径.
	 * 
	 * @return the download path
	 */
	public static String getDownloadPath() {
		// Takes the full media directory path and deletes every occurrence of the MEDIA entry's
		// own path text, leaving its parent directory.
		return FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA).replace(FSDirMgmt.MediaDir.MEDIA.getPath(), "");
	}
	
	public static String constructName(FSDbDownloadEntity entity) {
		String mediaName = entity.getMediaName();
		String epiName = entity.getEpisodeName();
		String episodeNum = entity.getEpisodeNum();
		// Episode numbers longer than five characters are put in front of the episode name, unless
		// the name already holds them, and written back into the entity. episodeNum must be
		// non-null.
		if (episodeNum.length() > 5) {
			if (!epiName.contains(episodeNum)) {
				epiName = episodeNum + " " +epiName;
			}
			entity.setEpisodeName(epiName);
		}
		// If the episode name equals the media name, only the media name is kept. For example
		// "Show" and "Show" give "Show", not "ShowShow".
		if(mediaName!=null && epiName!=null && mediaName.equals(epiName)){
			epiName="";
		}
        return StringFilter(mediaName+epiName);
    }
	
	/**
	 * Gets the downloaded file size.
	 *
	 * @param apkPath the file path
	 * @return the downloaded file size
	 */
	public static long getDownloadedFileSize( String apkPath){
		long downloadapk=0;
		try{
			File file = new File(apkPath);           	 
			// File.length gives 0 for a missing file, and a thrown exception also leaves the
			// result at 0.
			downloadapk = file.length();
		}catch(Exception e){}
		return   downloadapk;
	}
	/**
     * Removes special characters from the string and trims it.
     */
    public static String StringFilter(String str) throws PatternSyntaxException {      
        String regEx="[`~!@#$%^&*()+=|{}':;',//[//]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";     
        Pattern p   =   Pattern.compile(regEx);     
        Matcher m   =   p.matcher(str);     
        // Each match is deleted, then leading and trailing whitespace is trimmed.
        return   m.replaceAll("").trim();     
    }   
	public static double getSdcardStorage(String sdcard){
		// The long is divided by 1024 twice before it becomes a double, so the result is a whole
		// number. For example 52,428,800 gives 50.
		return FSDevice.FileSystem.getAvailableSize(sdcard)/1024/1024;
	}
	public static double getSdUsedStorage(String sdcard){
		long totol=FSDevice.FileSystem.getTotalSize(sdcard);
		long avil=FSDevice.FileSystem.getAvailableSize(sdcard);
		return (totol - avil)/1024/1024;
	}
	public static  boolean isSDcardExist(){
		boolean isExist = false;
		
        try {
            // 判断sd卡是否存在
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
            	isExist = true;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
		
		return isExist;
        
	}
	public static boolean isSdCardNoSpace() {
		boolean isSdNoSpace = false;
		// Removes the "/obrilor" segment from the download path to get the storage root to
		// measure.
		String sdcard = getDownloadPath().replace("/obrilor", "");
		// 50 is in the units of getSdcardStorage.
		if (getSdcardStorage(sdcard) < 50) {
			isSdNoSpace = true;
		}
		return isSdNoSpace;
	}

}
