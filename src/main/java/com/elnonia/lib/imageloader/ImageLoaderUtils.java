/*
 * Sets up the shared Universal Image Loader instance and builds display options that carry request
 * parameters. configImageLoader passes the app-wide configuration to
 * ImageLoader.getInstance().init, so it has to run before the loader displays anything.
 * getCustomHeaderOption builds per-request options whose extra object reaches the configured
 * downloader.
 */
package com.elnonia.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elnonia.core.http.WebApiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ImageLoaderUtils {
    public static void configImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // These become the defaults for every display call. RGB_565 uses two bytes per pixel, and
        // IN_SAMPLE_INT decodes at a size reduced by an integer sample factor.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // Three worker threads below normal priority take tasks first in, first out. Memory holds
        // one size per image in a weak-reference cache, and the disk cache is capped at 100 * 1024
        // * 1024 = 104857600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(1048576)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .imageDownloader(new CustomImageDownaloder(context))
                .build();

        ImageLoader.getInstance().init(config);

    }

    public static DisplayImageOptions getCustomHeaderOption() {
        List<NameValuePair> keyValues = WebApiUtils.buildParameters("GET");
        Map<String, String> headers = new HashMap<>();

        // A later pair with the same name overwrites an earlier one, and the Referer put
        // afterwards replaces any Referer among the parameters.
        for (NameValuePair pair : keyValues) {
            headers.put(pair.getName(), pair.getValue());
        }
        headers.put("Referer", "https://app.example/");

        // Unlike the defaults, these options also cache in memory, and the map travels as the
        // downloader's extra object.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .extraForDownloader(headers)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        return options;
    }
}
