/*
 * Static holder for what the app gives the library: run mode, app name, Context, load API, and a
 * store of last-load times by key. Every field is a plain static with no locking, so the app sets
 * them once at start. appContext must be set before LoadTimes or FileManager is used.
 */
package com.dratera.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratera.lib.load.ZHLoadAPI;

/**
 * 应用给库设置的全局值: 运行模式、应用名、Context、上传下载接口、列表缓存时间
 */
public class StaticWrapper {

    /**
     * 模式1、2连接测试服务器，3连接正式服务器
     */
    private static int mode = 3;
    private static String appName;
    private static ZHLoadAPI loadApi;

    /**
     * Set by ZHApplication.onCreate; FileManager and LoadTimes read it.
     */
    public static Context appContext;
    public static QrcodeResultListener qrcodeResultListener;
    public static final LoadTimes cache = new LoadTimes();

    public static void setMode(int m) {
        mode = m;
    }

    public static int getMode() {
        return mode;
    }

    public static boolean isTestEnvironment() {
        // Every other mode, including the default 3, counts as production.
        return mode == 1 || mode == 2;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    /**
     * 应用名，也是网页中回调链接的scheme
     */
    public static String getAppName() {
        return appName;
    }

    public static void setLoadApi(ZHLoadAPI api) {
        loadApi = api;
    }

    public static ZHLoadAPI getLoadApi() {
        return loadApi;
    }

    /**
     * 按缓存key记录的最后加载时间(毫秒)
     */
    public static class LoadTimes {
        private SharedPreferences prefs() {
            // Looked up on each call rather than kept, so it always uses the appContext of that
            // moment.
            return appContext.getSharedPreferences("zh_load_times", Context.MODE_PRIVATE);
        }

        /**
         * @return 最后加载时间，没有记录时为-1
         */
        public long getLastLoadTime(String key) {
            return prefs().getLong(key, -1);
        }

        public void setLastLoadTime(String key, long time) {
            // apply() writes to disk in the background, but a read in the same process right after
            // still sees the new value.
            prefs().edit().putLong(key, time).apply();
        }
    }
}
