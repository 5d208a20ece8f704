/*
 * Download resolver identical to the default one except for its authority.
 */
package com.dratera.lib.load;

/**
 * 下载到图片缓存的任务，通知在自己的authority上
 */
public class CacheLoadResolver extends DownLoadResolver {

    public CacheLoadResolver() {
        super("com.dratera.load.cache");
    }
}
