/*
 * Looks up images in ImageLoader's disk cache by URL and only answers for files that still exist
 * on disk.
 */
package com.dratera.lib.bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片磁盘缓存(ImageLoader的缓存)
 */
public class ImageCache {

    private static final ImageCache instance = new ImageCache();

    public static ImageCache getInstance() {
        return instance;
    }

    public boolean isCached(String url) {
        return getCachePath(url) != null;
    }

    /**
     * @return url对应的缓存文件，没有缓存时为null
     */
    public String getCachePath(String url) {
        // Before ImageLoader is initialized there is no disk cache to ask, so every URL counts as
        // not cached.
        if (url == null || !ImageLoader.getInstance().isInited())
            return null;
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }
}
