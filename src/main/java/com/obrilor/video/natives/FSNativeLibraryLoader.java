/*
 * Loads a native library by name, first through the system's normal library search and, if that
 * fails, from a copy extracted out of the app's own package file into a work directory. Each
 * failed stage sends a play-failure report whose pos field marks the stage (1 system search, 2
 * load by path, 3 package file check) and whose err code tells a missing file from one that exists
 * but failed to load. init must run before loadLibrary, because loadLibrary reads the context,
 * native library directory and extraction flag that init sets. Once extraction succeeds, a stored
 * preference flag stops it from being repeated on later calls and later runs.
 */
package com.obrilor.video.natives;

import android.content.Context;
import android.os.Build;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FSNativeLibraryLoader {
	/**
	 * Resolved when the class is first used, so the directory manager must already be usable by
	 * then; the fallback looks for libraries only under its lib/armeabi subfolder.
	 */
	private static final String UNZIPDIR = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT);
	private static final String TAG = "FSNativeLibraryLoader";
	private static final int NOTFOUND  = -128;
	private static final int LOADERR   = -129;
	private static final int ALOADERR  = -130;
	private static final int ANOTFOUND = -127;
	
	private static Context mAppContext = null;
    private static FSReporter reporter = FSReporter.getInstance();
    private static String mNativeLibrary = "";
    private static boolean mUnzip = false;
	
	public static void init(Context context) {
		if (null == context) 
			FSLogcat.d(TAG, "FSNativeLibraryLoader.init null == context");
		
		assert(null != context);

		mAppContext = context.getApplicationContext();
		mNativeLibrary = context.getApplicationInfo().nativeLibraryDir;
		mUnzip = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UNZIP_LIB);
	}
	
	/**
	 * Sends an FSPLAY report through the shared reporter, which adds the common fields; ptype is
	 * always 1 here, and the reporter catches its own errors.
	 */
	public static void reportPlayFailed(String url, int pos, int err) {
		FSHttpParams param = new FSHttpParams();
		param.put("url", url).put("pos", String.valueOf(pos)).put("err", String.valueOf(err)).put("ptype", String.valueOf(1));
		reporter.report(FSReporter.Type.FSPLAY, param);
	}
	
    /**
     * Any Throwable from the load, such as an UnsatisfiedLinkError, is swallowed and turned into a
     * pos 2 report: ALOADERR when the file exists, ANOTFOUND when it doesn't.
     */
    private static boolean systemLoad(String libPath) {    	
    	try {
    		System.load(libPath);
    		FSLogcat.i(TAG, "System.load ok:lib=" + libPath); 
    		return true;
    	} catch (Throwable e) {}
    	
    	File file = new File(libPath);
    	if (file.exists())
    		FSNativeLibraryLoader.reportPlayFailed(libPath, 2, ALOADERR);
    	else
    		FSNativeLibraryLoader.reportPlayFailed(libPath, 2, ANOTFOUND);
    	
    	FSLogcat.i(TAG, "System.load failed:lib=" + libPath); 
    	
		return false; 
	}
    
    /**
     * Returns true as soon as one stage loads the library. For libName "foo" it tries
     * System.loadLibrary("foo"), then checks <nativeLibraryDir>/libfoo.so only to choose the error
     * code, then loads UNZIPDIR/lib/armeabi/libfoo.so, extracting the package first if needed.
     */
    public static boolean loadLibrary(String libName) {
    	FSLogcat.i(TAG, "CPU_ABI=" + Build.CPU_ABI + " CPU_ABI2=" + Build.CPU_ABI2);
    	try {
    		System.loadLibrary(libName);
    		FSLogcat.i(TAG, "System.loadLibrary ok:lib=" + libName); 
    		return true;
    	} catch (Throwable e) {}
    	
    	String path = mNativeLibrary + File.separator;
		path = path + "lib" + libName + ".so";
    	File file = new File(path);
    	if (file.exists())
    		FSNativeLibraryLoader.reportPlayFailed(path, 1, LOADERR);
    	else
    		FSNativeLibraryLoader.reportPlayFailed(path, 1, NOTFOUND);
    	
    	FSLogcat.i(TAG, "System.loadLibrary failed:libName=" + libName); 
    	
		String srclibpath = UNZIPDIR + "/lib/armeabi/";
		srclibpath = srclibpath + "lib" + libName + ".so";
		
		// If extraction throws, the flag stays false and the method returns false, so the next
		// call extracts again; the flag is saved only after the whole archive has been walked.
		if (!mUnzip) {
			try {
				String mApkPath = mAppContext.getPackageResourcePath();
				File apkFile = new File(mApkPath);
				if (!apkFile.exists()) 
					FSNativeLibraryLoader.reportPlayFailed(mApkPath, 3, NOTFOUND);
				
				UnZipFolder(mApkPath, UNZIPDIR);
				FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UNZIP_LIB, true);
				mUnzip = true;
			} catch (Exception e1) {
				FSLogcat.i(TAG, "unzip apk failed!");
				return false;
			}
		} 
		
		if (systemLoad(srclibpath))
			return true;
	
		return false;
    }
   
    /**
     * Walks the archive entries in order and writes only entries whose extension is .so in any
     * case, recreating the entry's folder path under outPathString; other entries are skipped, and
     * a file already at the same path is overwritten.
     */
    private static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
	    ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));  
	    ZipEntry zipEntry;
	    String szName = "";
	  
	    while ((zipEntry = inZip.getNextEntry()) != null) {  
	        szName = zipEntry.getName();
	        String path = outPathString + File.separator + szName;
	  
	        if (zipEntry.isDirectory()) {  
	            // strip the trailing separator from the folder name
	            szName = szName.substring(0, szName.length() - 1);  
	            File folder = new File(path);  
	            folder.mkdirs();  
	        } else {  
        		String ext = path.substring(path.lastIndexOf(".")).toLowerCase();;
        		if (ext.compareTo(".so") == 0) {
	            	String fileDir = path.substring(0, path.lastIndexOf("/"));
	            	File fileDirFile = new File(fileDir);
	            	if (!fileDirFile.exists())  
	            		fileDirFile.mkdirs();
	            	
	            	File file = new File(path);  
	            	file.createNewFile();  
	            	FileOutputStream out = new FileOutputStream(file);  
	
		            byte[] buffer = new byte[5 * 1024];  
		            int len;  
		            // read returns -1 at the end of the current entry, not of the archive, so this
		            // loop copies exactly one entry in 5 KB chunks.
		            while ((len = (inZip.read(buffer))) != -1) {
		                out.write(buffer, 0, len);  
		                out.flush(); 
		            }  
		            
		            out.close();
			           
				}
	        }
	    }  		
	  
	    inZip.close();
	}
}
