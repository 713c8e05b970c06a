/*
 * Helpers for the P2P layer: a free-space check on external storage and MAC formatting.
 * isSpaceAvailable cuts the path at the first "/obrilor" and asks StatFs for the free bytes at
 * what is left. It then compares that value with the requested size. Free-space readings fall back
 * to 0 when external storage is not mounted or StatFs throws.
 */
package com.obrilor.video.mobile.p2p;

import android.os.Environment;
import android.os.StatFs;

public class P2PUtils {
    /**
     * 本地地址
     */
    public static final String LOCAL_IPADDRESS = "127.0.0.1";

    /**
     * 检测扩展卡空间
     * @param spacesize 检测大小,多少字节
     * @return true:空间足够 /false:空间不足
     */
    public static boolean isSpaceAvailable(String cacheDirPath, long spacesize) {
        long space = 0;

        String downloadPath = "";
        downloadPath = cacheDirPath;
        /** 去掉funshion二级目录 */
        int pos = downloadPath.indexOf("/obrilor");
        if (-1 != pos) {
            downloadPath = cacheDirPath.substring(0, pos);
        }

        space = (long) getSdcardStorage(downloadPath);
        // The comparison is strict: an equal amount returns false, and a reading of 0 fails any
        // non-negative request.
        if (space > spacesize) {
            return true;
        } else {
            return false;
        }
    }

    //获取磁盘的可用空间
    public static double getSdcardStorage(String path) {
        double space = 0;
        if (isSDcardExist()) {
            try {
                StatFs st = new StatFs(path);
                long blockSize = st.getBlockSize();
                long avaliableBlocks = st.getAvailableBlocks();
                // Free bytes equal block size times available blocks; for example, 4096 × 1000
                // gives 4096000.
                space = blockSize * avaliableBlocks;
            } catch (Exception e) {
            }
        }
        return space;
    }

    /**
     * 是否有扩充卡存在
     */
    public static boolean isSDcardExist() {
        boolean isExist = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                isExist = true;
            }
        } catch (Exception e) {
        }
        return isExist;
    }
    
    /**
     * Mac地址toHexString
     * 去掉Mac地址中的冒号
     */
    public static String toHexString(String s) {
        String mac = "";
        if (s != null) {
            // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; other characters are kept.
            mac = s.replaceAll("\\:", "");
        }
        return mac;
    }
}
