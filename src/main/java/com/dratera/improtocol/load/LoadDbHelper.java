/*
 * Keeps one SQLite table of pending voice-note uploads in its own database file, opened through a
 * lazily created singleton on the service context. The inner TcpUploadDao does all reading and
 * writing through the outer helper's databases. Rows are mapped to TcpUploadInfo objects and back,
 * with the autoincrement token as each row's identity. LoadManager uses it to change statuses and
 * to restart failed uploads.
 */
package com.dratera.improtocol.load;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratera.improtocol.services.IMService;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of voice notes waiting to be sent, kept across restarts.
 */
public class LoadDbHelper extends SQLiteOpenHelper {
    private static LoadDbHelper instance;
    private final TcpUploadDao tcpUploadDao = new TcpUploadDao();

    public static synchronized LoadDbHelper getInstance() {
        if (instance == null) {
            // IMService.context must be set before the first call, since the helper keeps the
            // context it gets then.
            instance = new LoadDbHelper(IMService.context);
        }
        return instance;
    }

    private LoadDbHelper(Context context) {
        // Version 1 of im_load.db; onCreate builds the table the first time the file is opened.
        super(context, "im_load.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // token is the row id, and AUTOINCREMENT never reuses a deleted row's number, so tokens
        // grow with each insert.
        db.execSQL("CREATE TABLE tcp_upload (token INTEGER PRIMARY KEY AUTOINCREMENT, hash_code TEXT, file_name TEXT,"
                + " from_group INTEGER, receiver_id INTEGER, owner_id INTEGER, total_size INTEGER, sent_size INTEGER,"
                + " time INTEGER, local_msg_id INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public TcpUploadDao getTcpUploadDao() {
        return tcpUploadDao;
    }

    public class TcpUploadDao {

        /** Returns the token of the new row. */
        public long insert(TcpUploadInfo info) {
            // The new row id becomes the token, both in the object and as the result.
            // SQLiteDatabase.insert returns -1 when the row could not be written.
            info.token = getWritableDatabase().insert("tcp_upload", null, values(info));
            return info.token;
        }

        public void update(TcpUploadInfo info) {
            // values leaves the token out, so an update never changes a row's identity.
            getWritableDatabase().update("tcp_upload", values(info), "token = ?", new String[]{String.valueOf(info.token)});
        }

        public TcpUploadInfo getUploadInfo(long token) {
            List<TcpUploadInfo> list = query("token = ?", new String[]{String.valueOf(token)});
            return list.isEmpty() ? null : list.get(0);
        }

        /** Rows with this status; of one owner, or of all for ownerId -1. */
        public List<TcpUploadInfo> getUploads(int status, long ownerId) {
            // -1 is the wildcard for every owner.
            if (ownerId == -1) {
                return query("status = ?", new String[]{String.valueOf(status)});
            }
            return query("status = ? AND owner_id = ?", new String[]{String.valueOf(status), String.valueOf(ownerId)});
        }

        private List<TcpUploadInfo> query(String where, String[] args) {
            List<TcpUploadInfo> list = new ArrayList<TcpUploadInfo>();
            // All columns are read, ordered by token, so rows come back in the order they were
            // added.
            Cursor c = getReadableDatabase().query("tcp_upload", null, where, args, null, null, "token");
            try {
                while (c.moveToNext()) {
                    TcpUploadInfo info = new TcpUploadInfo();
                    info.token = c.getLong(c.getColumnIndex("token"));
                    info.hashCode = c.getString(c.getColumnIndex("hash_code"));
                    info.fileName = c.getString(c.getColumnIndex("file_name"));
                    // Booleans are stored as 1 and 0 by values.
                    info.fromGroup = c.getInt(c.getColumnIndex("from_group")) != 0;
                    info.receiverId = c.getLong(c.getColumnIndex("receiver_id"));
                    info.ownerId = c.getLong(c.getColumnIndex("owner_id"));
                    info.totalSize = c.getLong(c.getColumnIndex("total_size"));
                    info.sentSize = c.getLong(c.getColumnIndex("sent_size"));
                    info.time = c.getInt(c.getColumnIndex("time"));
                    info.localMsgId = c.getLong(c.getColumnIndex("local_msg_id"));
                    info.status = c.getInt(c.getColumnIndex("status"));
                    list.add(info);
                }
            } finally {
                c.close();
            }
            return list;
        }

        private ContentValues values(TcpUploadInfo info) {
            ContentValues v = new ContentValues();
            v.put("hash_code", info.hashCode);
            v.put("file_name", info.fileName);
            v.put("from_group", info.fromGroup ? 1 : 0);
            v.put("receiver_id", info.receiverId);
            v.put("owner_id", info.ownerId);
            v.put("total_size", info.totalSize);
            v.put("sent_size", info.sentSize);
            v.put("time", info.time);
            v.put("local_msg_id", info.localMsgId);
            v.put("status", info.status);
            return v;
        }
    }
}
