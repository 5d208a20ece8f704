/*
 * Process-wide entry point that owns the built-in resolvers: download, image-cache download, block
 * upload, media upload and link conversion. Extra resolvers can be registered by class.
 * getResolver maps a notification Uri back to its resolver by matching the Uri's authority against
 * each resolver's authority. Registered resolvers are searched first, so one that reuses a
 * built-in authority takes its place. The lookup and registry methods share the managers map and
 * synchronize on the instance.
 */
package com.dratera.lib.load;

import android.content.Context;
import android.net.Uri;

import com.dratera.lib.util.MLog;

import java.util.HashMap;

/**
 * 上传/下载管理者的入口，应用可用register(Class)加入自己的管理者
 */
public class ZHLoadManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ZHLoadManager instance = new ZHLoadManager();

    public static ZHLoadManager getInstance() {
        return instance;
    }

    private final DownLoadResolver downloadManager = new DownLoadResolver();
    private final CacheLoadResolver cacheManager = new CacheLoadResolver();
    private final UploadResolver uploadManager = new UploadResolver();
    private final LoadResolver<HttpNewUploadInfo> mediaUploadManager = new LoadResolver<HttpNewUploadInfo>(
            "com.dratera.load.media", HttpNewUploadInfo.class);
    private final LinkToTemplateMgr linkToTemplateManager = new LinkToTemplateMgr();
    /**
     * Keyed by the exact class passed to register. A subclass instance is not found under its
     * parent class.
     */
    private final HashMap<Class<?>, LoadResolver<?>> managers = new HashMap<Class<?>, LoadResolver<?>>();

    private ZHLoadManager() {
    }

    public DownLoadResolver getDownloadManager() {
        return downloadManager;
    }

    /**
     * 下载到图片缓存的任务
     */
    public CacheLoadResolver getCacheManager() {
        return cacheManager;
    }

    public UploadResolver getUploadManager() {
        return uploadManager;
    }

    public LoadResolver<HttpNewUploadInfo> getMediaUploadManager() {
        return mediaUploadManager;
    }

    public LinkToTemplateMgr getLinkToTemplateManager() {
        return linkToTemplateManager;
    }

    /**
     * @return 发出这个uri通知的管理者，没有时为null
     */
    public synchronized LoadResolver<?> getResolver(Uri uri) {
        // A null uri gives a null authority. That matches no resolver, so the method returns null.
        String authority = uri == null ? null : uri.getAuthority();
        for (LoadResolver<?> r : managers.values())
            if (r.authority.equals(authority))
                return r;
        // Built-in resolvers are checked only after every registered one has failed to match.
        LoadResolver<?>[] own = {downloadManager, cacheManager, uploadManager, mediaUploadManager,
                linkToTemplateManager};
        for (LoadResolver<?> r : own)
            if (r.authority.equals(authority))
                return r;
        return null;
    }

    /**
     * 创建并登记一个管理者(需要无参构造函数)，已登记时返回原来的
     */
    public synchronized <T extends LoadResolver<?>> T register(Class<T> cls) {
        T manager = getManager(cls);
        if (manager == null) {
            try {
                // Needs an accessible no-argument constructor. On any failure the error is logged,
                // nothing is stored and null is returned, so a later call tries again.
                manager = cls.newInstance();
            } catch (Exception e) {
                MLog.e("ZHLoadManager", "cannot create " + cls + ": " + e);
                return null;
            }
            managers.put(cls, manager);
        }
        return manager;
    }

    /**
     * @return 登记过的管理者，没有登记时为null
     */
    public synchronized <T extends LoadResolver<?>> T getManager(Class<T> cls) {
        // cls.cast turns a missing entry into null rather than throwing.
        return cls.cast(managers.get(cls));
    }

    /**
     * Static shortcut to the shared UploadResolver's addTask. It returns the same token, or -1
     * when the path is not a file.
     */
    public static long addUploadTask(Context context, String fileName, String filePath, String hashCode, int type,
                                     long receiveUid, long time, long dataTime, String thumb, int uploadType) {
        return instance.uploadManager.addTask(context, fileName, filePath, hashCode, type, receiveUid, time,
                dataTime, thumb, uploadType);
    }
}
