package com.obrilor.video.cache;

import com.obrilor.video.util.FSDigest;

/**
 * 请务必只通过这个工具类获取缓存目录下的文件路径
 */
public class FSCacheUtil {

    /**
     * 获取缓存文件名。<br/>
     * 将url做sha1编码，并加上固定后缀，作为缓存文件名。<br/>
     * 对于同一url，每次获取的缓存文件名都是唯一的。
     * @param url 需要转为文件名的url
     * @return 转换后的文件名。
     */
    public static String getFileName(String url){
        String urlSha1 = FSDigest.sha1(url);
        // Returns null if the digest is null, otherwise the digest plus ".cache".
        return urlSha1 == null ? null : urlSha1 + ".cache";
    }
}
