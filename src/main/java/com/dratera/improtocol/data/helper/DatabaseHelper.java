/*
 * Process-wide singleton that hands out lazily built DAO wrappers over one shared greenDAO
 * session. The database file name contains the current user id. Each getHelper call increments a
 * counter and each close decrements it. When the count reaches zero, the session and database are
 * torn down, so the next getHelper reopens the file for whichever user is current then.
 */
package com.dratera.improtocol.data.helper;

import android.content.Context;

import com.improtocol.dao.DaoMaster;
import com.improtocol.dao.DaoSession;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.services.IMService;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper {
    private static final String TAG = "DatabaseHelper";

    private static DaoMaster daoMaster;

    private static DaoSession daoSession;

    /**
     * Counts getHelper calls that have not yet been matched by a close.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private GroupDao groupDao;
    private UserDao userDao;
    private MessageDao msgDao;
    private AttachmentDao attachDao;
    private MsgFeedDao msgFeedDao;

    // singleton
    private static DatabaseHelper helper = null;

    private final static String DATABASE_NAME_PREFIX = "kaobaMessage";
    private final static String DATABASE_NAME_EXT = ".db";


    /**
     * The context is not kept; all database state lives in static fields.
     */
    private DatabaseHelper(Context context) {

    }

    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // Opens a writable database whose name comes from getDataBaseName.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, getDataBaseName(), null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public static DatabaseHelper getHelper() {
        // Uses the static IMService.context.
        return getHelper(IMService.context);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
            // The session is created once along with the helper, and later calls reuse it.
            getDaoSession(context);
        }
        // Every call, including the no-argument form used by entity lookups, adds one, and
        // teardown waits until matching closes bring the count back to zero.
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Releases the helper. Call {@link #getHelper(Context)} to use it again.
     */
    public static synchronized void release() {
        // Calls close once and drops the helper reference regardless of the count. If the count is
        // still above zero, the database stays open.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static synchronized void forceRelease() {
        if (helper != null) {
            // Forcing the count to 1 makes the following close reach zero and tear everything
            // down, whatever other users remain.
            usageCounter.set(1);
            helper.close();
        }
    }

    /**
     * At zero, the session cache is cleared, the database is closed and master and session are
     * dropped. The next getHelper then reopens the database under the current user id.
     */
    public void close() {
        if (usageCounter.decrementAndGet() == 0) {
            // The wrappers are cleared so the getters rebuild them on the next session; the
            // session cache is cleared before the database is closed.
            userDao = null;
            groupDao = null;
            msgDao = null;
            attachDao = null;
            msgFeedDao = null;
            daoSession.clear();
            daoMaster.getDatabase().close();
            daoSession = null;
            daoMaster = null;
            helper = null;
        }
    }

    public GroupDao getGroupDao() {
        if (groupDao == null) {
            groupDao = new GroupDao(daoSession);
        }
        return groupDao;
    }

    public UserDao getUserDao() {
        if (userDao == null) {
            userDao = new UserDao(daoSession);
        }
        return userDao;
    }

    public MessageDao getMsgDao() {
        if (msgDao == null) {
            msgDao = new MessageDao(daoSession);
            // The message state is reset each time the wrapper is rebuilt, which means once per
            // open of the database.
            msgDao.resetMessageState();
        }
        return msgDao;
    }

    public MsgFeedDao getMsgFeedDao() {
        if (msgFeedDao == null) {
            msgFeedDao = new MsgFeedDao(daoSession);
        }
        return msgFeedDao;
    }

    public AttachmentDao getAttachmentDao() {
        if (attachDao == null) {
            attachDao = new AttachmentDao(daoSession);
        }
        return attachDao;
    }

    private static String getDataBaseName() {
        // For example, user id 123 gives kaobaMessage123.db, so each user gets a separate file.
        StringBuilder sb = new StringBuilder();
        sb.append(DATABASE_NAME_PREFIX);
        sb.append(AppPreference.getInstance().getUserId());
        sb.append(DATABASE_NAME_EXT);
        return sb.toString();
    }
}
