/*
 * Singleton that reports the size of the photo cache folder as text and clears the memory and disk
 * caches. The size comes from a recursive walk in getFolderSize.
 */
package com.renvovik.hui313.utils.glide;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Glide 图片缓存管理：查询和清除缓存。
 */
public class GlideCacheManager {

    private static final GlideCacheManager instance = new GlideCacheManager();

    private GlideCacheManager() {
    }

    public static GlideCacheManager getInstance() {
        return instance;
    }

    /**
     * 磁盘缓存大小，如 "0M"、"512.00K"、"3.25M"
     */
    public String getCacheSize(Context context) {
        long size = getFolderSize(Glide.getPhotoCacheDir(context));
        if (size <= 0) {
            return "0M";
        }
        // Each step divides by 1024 and stops at the first unit under 1024, e.g. 3,407,872 bytes
        // is 3328 K, which becomes "3.25M".
        double kb = size / 1024d;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fK", kb);
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fM", mb);
        }
        return String.format(Locale.US, "%.2fG", mb / 1024d);
    }

    /**
     * 清除内存缓存（主线程）和磁盘缓存（子线程）
     */
    public void clearCache(Context context) {
        final Glide glide = Glide.get(context);
        // clearMemory must run on the main thread, so off the main thread only the disk cache is
        // cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
        }
        // clearDiskCache must not run on the main thread, so it gets its own thread; this method
        // returns before the disk is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null on an I/O error, which counts as zero.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
