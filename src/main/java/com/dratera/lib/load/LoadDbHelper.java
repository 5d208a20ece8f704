/*
 * Stores load records in a single SQLite table, where each row holds the record's class name as
 * kind and its Gson JSON as info. The process-wide instance is created lazily from
 * StaticWrapper.appContext. LoadDao inserts a row first to obtain the autoincrement token, then
 * writes JSON that already contains that token. get reads a row back only if its kind matches the
 * DAO's class. The typed upload and download DAOs add lookups that go through ZHLoadManager's
 * managers.
 */
package com.dratera.lib.load;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratera.lib.StaticWrapper;
import com.dratera.lib.task.GsonHelper;

/**
 * 保存上传/下载信息，token是行号(大于0)
 */
public class LoadDbHelper extends SQLiteOpenHelper {

    private static LoadDbHelper instance;

    /**
     * The method is synchronized so that concurrent first calls still create only one helper.
     */
    public static synchronized LoadDbHelper getInstance() {
        if (instance == null)
            instance = new LoadDbHelper(StaticWrapper.appContext);
        return instance;
    }

    private final HttpUploadDao uploadDao = new HttpUploadDao(this);
    private final HttpDownloadDao downloadDao = new HttpDownloadDao(this);

    private LoadDbHelper(Context context) {
        super(context, "zh_load.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of AUTOINCREMENT, SQLite never reuses a token, even after rows are deleted.
        db.execSQL("CREATE TABLE loads (token INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, info TEXT)");
    }

    /**
     * The helper is opened at version 1, so no upgrade path runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public HttpUploadDao getHttpUploadDao() {
        return uploadDao;
    }

    public HttpDownloadDao getHttpDownloadDao() {
        return downloadDao;
    }

    public static class LoadDao<T extends Load> {
        final LoadDbHelper helper;
        final Class<T> cls;

        public LoadDao(LoadDbHelper helper, Class<T> cls) {
            this.helper = helper;
            this.cls = cls;
        }

        /**
         * 保存新任务并给它分配token
         */
        public long insert(T info) {
            ContentValues values = new ContentValues();
            values.put("kind", cls.getName());
            // insert returns -1 on failure; the token is then -1, and the following update matches
            // no row.
            info.token = helper.getWritableDatabase().insert("loads", null, values);
            // A second write is needed because the stored JSON must include the token that only
            // the insert produces.
            update(info);
            return info.token;
        }

        public void update(T info) {
            ContentValues values = new ContentValues();
            values.put("info", GsonHelper.getGson().toJson(info));
            // This rewrites the whole JSON and leaves kind untouched.
            helper.getWritableDatabase().update("loads", values, "token = ?",
                    new String[]{String.valueOf(info.token)});
        }

        public T get(long token) {
            // Filtering by kind keeps a DAO from decoding another class's row under the same
            // token.
            Cursor c = helper.getReadableDatabase().query("loads", new String[]{"info"}, "token = ? AND kind = ?",
                    new String[]{String.valueOf(token), cls.getName()}, null, null, null);
            try {
                return c.moveToFirst() ? GsonHelper.getGson().fromJson(c.getString(0), cls) : null;
            } finally {
                c.close();
            }
        }
    }

    public static class HttpUploadDao extends LoadDao<HttpUploadInfo> {
        HttpUploadDao(LoadDbHelper helper) {
            super(helper, HttpUploadInfo.class);
        }

        public HttpUploadInfo getUploadInfo(long token) {
            // This delegates to the upload manager's getLoadInfo instead of querying this DAO
            // directly.
            return ZHLoadManager.getInstance().getUploadManager().getLoadInfo(token);
        }
    }

    public static class HttpDownloadDao extends LoadDao<HttpDownloadInfo> {
        HttpDownloadDao(LoadDbHelper helper) {
            super(helper, HttpDownloadInfo.class);
        }

        public HttpDownloadInfo getDownloadInfo(long token) {
            return ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(token);
        }
    }
}
