/*
 * Sets up process-wide services once, when the application starts and before any activity runs. It
 * loads fonts through the font factory, then configures the shared image loader singleton, which
 * must be ready before any screen asks it to display an image. Last, it starts push registration,
 * but only when no registration id is stored yet.
 */
package com.norrenia.fs;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.norrenia.fs.ui.notification.GcmIntentService;
import com.norrenia.fs.ui.notification.NotificationPreferences;
import com.norrenia.fs.ui.util.FontFactory;

import java.io.File;

// Root application class
public class FantasySuiteApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FontFactory.getInstance().initialize(this);

        initImageLoader();

        initGCM();
    }

    private void initImageLoader() {
        // 16 * 1024 * 1024 = 16,777,216 bytes of decoded bitmaps kept in the LRU memory cache
        // before the least recently used entries are dropped.
        final int MEM_CACHE_SIZE = 16 * 1024 * 1024;
        File cacheDir = StorageUtils.getCacheDirectory(this);

        // Five top-priority threads take download tasks first in, first out. Only one size of each
        // image is held in memory. Disk files expire after 2 * 24 * 60 * 60 = 172,800 seconds, two
        // days. Connections time out after 5,000 ms and reads after 30,000 ms. By default every
        // display caches in memory and on disk, clears the view before loading and leaves the
        // image unscaled.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())//
                .threadPoolSize(5)//
                .threadPriority(Thread.MAX_PRIORITY)//
                .denyCacheImageMultipleSizesInMemory()//
                .memoryCache(new LruMemoryCache(MEM_CACHE_SIZE))//
                .tasksProcessingOrder(QueueProcessingType.FIFO)//
                .discCache(new LimitedAgeDiscCache(cacheDir,
                        2 * 24 * 60 * 60L))//
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))//
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()//
                        .cacheInMemory(true)//
                        .cacheOnDisc(true)//
                        .resetViewBeforeLoading(true)//
                        .imageScaleType(ImageScaleType.NONE)//
                        .build())//
                .writeDebugLogs()//
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Falls back in order from external cache to external files to internal cache, because the
     * external directories come back null when external storage is unavailable.
     */
    private File getAppCacheDir() {
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = getCacheDir();
        }
        return dir;
    }

    private void initGCM() {
        String regid = NotificationPreferences.getRegistrationId(getApplicationContext());
        // An empty stored id starts registration; any other id means no service is started.
        if (regid.length() == 0) {
            registerBackground();
        }
    }

    private void registerBackground() {
        Intent serviceIntent = new Intent(this, GcmIntentService.class);
        startService(serviceIntent);
    }

}
