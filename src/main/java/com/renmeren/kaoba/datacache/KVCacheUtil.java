/*
 * Wraps one SQLite file with two tables. In kv, put replaces a key's bytes and time stamp and
 * getBytes reads the bytes back. crash is a queue: saveCrashInfo appends to it, and getCrashInfo
 * with deleteCrashInfo drain it oldest first by time. The helper is created on first use with the
 * application context and shared by every static method.
 */
package com.renmeren.kaoba.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmeren.kaoba.app.KBApplication;

/**
 * A small key-value store (bytes with a time stamp) and the crash reports waiting for upload, in
 * one SQLite file.
 */
public class KVCacheUtil {

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "kb_kvcache.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v BLOB, t INTEGER)");
			db.execSQL("CREATE TABLE crash (t INTEGER, content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static Helper helper;

	/**
	 * synchronized so two threads cannot each create a Helper; the writable database also serves
	 * the reads.
	 */
	private static synchronized SQLiteDatabase db() {
		if (helper == null) {
			helper = new Helper(KBApplication.appContext);
		}
		return helper.getWritableDatabase();
	}

	public static void put(String key, byte[] value, long time) {
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);
		cv.put("t", time);
		// CONFLICT_REPLACE turns a put on an existing key into an overwrite, since k is the
		// primary key.
		db().insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static byte[] getBytes(String key) {
		Cursor c = db().query("kv", new String[] { "v" }, "k = ?", new String[] { key }, null, null, null);
		try {
			// A missing key gives null, and the stored time stamp is not returned.
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public static void saveCrashInfo(long time, String content) {
		ContentValues cv = new ContentValues();
		cv.put("t", time);
		cv.put("content", content);
		db().insert("crash", null, cv);
	}

	/** the oldest stored crash, or null */
	public static KBCrashInfo getCrashInfo() {
		// Ordering by t with limit 1 picks the oldest report.
		Cursor c = db().query("crash", new String[] { "t", "content" }, null, null, null, null, "t", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			KBCrashInfo ci = new KBCrashInfo();
			ci.time = c.getLong(0);
			ci.content = c.getString(1);
			return ci;
		} finally {
			c.close();
		}
	}

	public static void deleteCrashInfo(long time) {
		// Deletes by time, so every report with that exact time stamp goes at once.
		db().delete("crash", "t = ?", new String[] { String.valueOf(time) });
	}
}
