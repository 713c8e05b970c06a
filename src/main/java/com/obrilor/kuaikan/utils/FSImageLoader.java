/*
 * Wraps the Universal Image Loader singleton. init builds its global configuration from FSConfig
 * sizes and a disk-cache directory. The display methods pick one of several static option sets,
 * built once at class load with a placeholder drawable and optionally rounding, and delegate to
 * the library. init must run before any display or sync load, and onDestroy tears the singleton
 * down. Display failures are swallowed, so an image error never reaches calling view code.
 */
package com.obrilor.kuaikan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obrilor.fwidget.R;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.logger.FSLogcat;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class FSImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * Each option set uses the given drawable for the loading, empty-uri and failure states.
     */
    private static final DisplayImageOptions focusOptions = getDisplayImageOptions(R.drawable.icon_cycle_default);

    private static final DisplayImageOptions stillOptions = getDisplayImageOptions(com.obrilor.kuaikan.ecyuan.mobile.R.drawable.kk_default);

    private static final DisplayImageOptions posterOptions = getDisplayImageOptions(com.obrilor.kuaikan.ecyuan.mobile.R.drawable.icon_template_poster_default);

    private static final DisplayImageOptions iconOptions = getDisplayImageOptions(R.drawable.icon);

    private static final DisplayImageOptions shortCutOptions = getDisplayImageOptions(com.obrilor.kuaikan.ecyuan.mobile.R.drawable.icon_shortcut_default);

    private static final DisplayImageOptions subscriptionOptions = getDisplayImageOptions(com.obrilor.kuaikan.ecyuan.mobile.R.drawable.subscription_default);

    /**
     * Both head option sets share the head drawable and differ only in rounding radius: 90 here,
     * 10 for the corner variant.
     */
    private static final DisplayImageOptions headOptions = getRoundedOptions(com.obrilor.kuaikan.ecyuan.mobile.R.drawable.head);

    private static final DisplayImageOptions roundedCornerOptions = getRoundedCornerOptions(com.obrilor.kuaikan.ecyuan.mobile.R.drawable.head);

    /**
     * If configuration or init throws, the error is only logged and the loader stays
     * uninitialised, so later library calls fail.
     */
    public static void init(Context context, String dir) {
        try {
            ImageLoader.getInstance().init(getImageLoaderConfig(context, dir));
        } catch (Exception e) {
            FSLogcat.d(TAG, "init", e);
        }
    }


    /**
     * Config sizes are megabytes converted to bytes in int arithmetic; for example, 20 becomes 20
     * * 1024 * 1024 = 20971520. A value of 2048 or more overflows int and wraps negative.
     */
    public static ImageLoaderConfiguration getImageLoaderConfig(Context context, String dir) {
        ImageLoaderConfiguration configuration = null;
        try {
            configuration = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_LOAD_THREAD_SIZE))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LRULimitedMemoryCache(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024))
                    .memoryCacheSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024)
                    .diskCache(
                            new LruDiskCache(new File(dir), new Md5FileNameGenerator(), FSConfig.getInstance().getInt(
                                    FSConfig.ConfigID.WIDGET_IAMGELOADER_DISK_CACHE_SIZE) * 1024 * 1024))
                    .diskCacheSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_DISK_CACHE_SIZE) * 1024 * 1024)
                    .build();
        } catch (Exception e) {
            // Reached when the first build throws, for example if the LruDiskCache for dir cannot
            // be created; this copy omits diskCache, so the builder picks its own disk cache.
            configuration = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_LOAD_THREAD_SIZE))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LRULimitedMemoryCache(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024))
                    .memoryCacheSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024)
                    .build();
        }
        return configuration;
    }

    public static DisplayImageOptions getDisplayImageOptions(int resId) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnLoading(resId)
                .showImageForEmptyUri(resId).showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    public static DisplayImageOptions getRoundedOptions(int defaultDrawableId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawableId)
                .showImageForEmptyUri(defaultDrawableId).showImageOnFail(defaultDrawableId).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(90)).build();
        return options;
    }

    public static DisplayImageOptions getRoundedCornerOptions(int defaultDrawableId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawableId)
                .showImageForEmptyUri(defaultDrawableId).showImageOnFail(defaultDrawableId).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        return options;
    }

    public static void displayHead(String uri, ImageView imageView) {
        displayImage(uri, imageView, headOptions);
    }

    public static void displayRoundCornerHead(String uri, ImageView imageView) {
        displayImage(uri, imageView, roundedCornerOptions);
    }

    /**
     * Passing no options makes the library use the configuration's default display options, so no
     * placeholder is shown.
     */
    public static void displayNoDef(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    public static void displayFocus(String uri, ImageView imageView) {
        displayImage(uri, imageView, focusOptions);
    }

    public static void displayStill(String uri, ImageView imageView) {
        displayImage(uri, imageView, stillOptions);
    }

    public static void displayPoster(String uri, ImageView imageView) {
        displayImage(uri, imageView, posterOptions);
    }

    public static void displayIcon(String uri, ImageView imageView) {
        displayImage(uri, imageView, iconOptions);
    }

    public static void displayImage(String uri, ImageView imageView) {
        // Catching Throwable also silences errors such as OutOfMemoryError and use before init.
        try {
            ImageLoader.getInstance().displayImage(uri, imageView);
        } catch (Throwable e) {
        }
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        try {
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        } catch (Throwable e) {
        }
    }

    /**
     * loadImageSync blocks the calling thread until the bitmap is loaded. Unlike the
     * three-argument overload, this one does not catch failures.
     */
    public static Bitmap getShortCutBmp(String iconUrl) {
        return ImageLoader.getInstance().loadImageSync(iconUrl, shortCutOptions);
    }

    public static void displaySubscription(String uri, ImageView imageView) {
        displayImage(uri, imageView, subscriptionOptions);
    }

    /**
     * Builds new options on every call. A bitmap from the resource is used only when the load
     * throws; a null result without an exception is returned as-is, and null is returned if the
     * resource decode also fails.
     */
    public static Bitmap getShortCutBmp(Context context, String iconUrl, int defaultRes) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().loadImageSync(iconUrl, getDisplayImageOptions(defaultRes));
        } catch (Throwable e) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), defaultRes);
            } catch (Throwable e2) {
            }
        }
        return bitmap;
    }

    public static void onDestroy() {
        // After destroy, init must be called again before any further display.
        ImageLoader.getInstance().destroy();
    }

}
