/*
 * Keeps, per user id, whether message notification is on, both in memory and in a private
 * SharedPreferences file. load reads the file into the map once, on first use. setMsgNotifyEnabled
 * changes only the map. start copies the map onto the user rows in the database, and stop writes
 * the whole map back to the file. Every method locks the single instance, so two threads never
 * touch the map at once.
 */
package com.dratera.improtocol.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.services.IMService;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own choices about other users (message notification on or off). They are kept
 * apart from the user rows, which a sync from the server overwrites, and laid on those rows
 * again each time the session connects.
 */
public class SettingManager {
    private static final String NAME = "im_settings";

    private static SettingManager instance = null;

    /**
     * Keyed by uid and filled from preference entries, whose keys are the decimal uids that stop
     * writes.
     */
    private final Map<Long, Boolean> msgNotify = new HashMap<Long, Boolean>();
    /**
     * True once the map matches the file, either read by load or emptied by clear, so the file is
     * read at most once.
     */
    private boolean loaded = false;

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return IMService.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        if (!loaded) {
            for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
                msgNotify.put(Long.valueOf(entry.getKey()), (Boolean) entry.getValue());
            }
            loaded = true;
        }
    }

    /**
     * Only the map changes here; the user rows are updated at the next start and the file at the
     * next stop.
     */
    public synchronized void setMsgNotifyEnabled(long uid, boolean enabled) {
        load();
        msgNotify.put(uid, enabled);
    }

    /**
     * The session connected: the stored choices go back onto the user rows.
     */
    public synchronized void start() {
        load();
        UserDao userDao = DatabaseHelper.getHelper().getUserDao();
        for (Map.Entry<Long, Boolean> entry : msgNotify.entrySet()) {
            IMUser user = userDao.getUserById(entry.getKey());
            // A user without a row is skipped but stays in the map, so the choice is applied on a
            // later start once a sync has stored that user.
            if (user != null && user.msgNotifyEnabled() != entry.getValue()) {
                user.setMsgNotifyEnabled(entry.getValue());
                userDao.update(user);
            }
        }
    }

    /**
     * The app goes to the background: the choices are written out.
     */
    public synchronized void stop() {
        // Without this guard, a stop before any load would clear the file and write an empty map,
        // losing the stored choices.
        if (loaded) {
            SharedPreferences.Editor editor = prefs().edit().clear();
            for (Map.Entry<Long, Boolean> entry : msgNotify.entrySet()) {
                editor.putBoolean(String.valueOf(entry.getKey()), entry.getValue());
            }
            editor.commit();
        }
    }

    /**
     * The session was cleared: the choices of that user go.
     */
    public synchronized void clear() {
        msgNotify.clear();
        loaded = true;
        prefs().edit().clear().commit();
    }
}
