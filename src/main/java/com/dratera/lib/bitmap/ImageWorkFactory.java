/*
 * Wraps Universal Image Loader in one shared ImageWorker that loads URLs into ImageViews, shows
 * placeholders and clears cached copies. Every call goes through loader(), which initializes
 * ImageLoader with the default configuration on first use. Callers need no setup, but
 * StaticWrapper.appContext must be set.
 */
package com.dratera.lib.bitmap;

import android.widget.ImageView;

import com.dratera.lib.StaticWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 网络图片加载(ImageLoader)
 */
public class ImageWorkFactory {

    private static final ImageWorker worker = new ImageWorker();

    public static ImageWorker getImageWorker() {
        return worker;
    }

    public static class ImageWorker {

        private ImageLoader loader() {
            ImageLoader loader = ImageLoader.getInstance();
            // Initializes only once; later calls reuse the existing setup.
            if (!loader.isInited())
                loader.init(ImageLoaderConfiguration.createDefault(StaticWrapper.appContext));
            return loader;
        }

        public void loadImage(String url, ImageView view) {
            loadImage(url, view, true);
        }

        public void loadImage(String url, ImageView view, boolean cacheOnDisk) {
            // Builds new options on each call; memory caching is always on, and disk caching
            // follows cacheOnDisk.
            loader().displayImage(url, view, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(cacheOnDisk).build());
        }

        /**
         * 加载中、没有地址或失败时显示defaultRes
         */
        public void loadImage(String url, ImageView view, int defaultRes) {
            loader().displayImage(url, view, new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
                    .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true)
                    .cacheOnDisk(true).build());
        }

        public void showDefaultImage(ImageView view, int defaultRes) {
            // Cancels any pending load first, so a late result does not overwrite the default
            // image.
            loader().cancelDisplayTask(view);
            view.setImageResource(defaultRes);
        }

        public void removeCache(String url) {
            // Clears both caches so the next load fetches the URL again.
            MemoryCacheUtils.removeFromCache(url, loader().getMemoryCache());
            DiskCacheUtils.removeFromCache(url, loader().getDiskCache());
        }
    }
}
