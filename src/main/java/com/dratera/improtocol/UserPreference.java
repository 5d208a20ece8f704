/*
 * Keeps counters and markers pushed by the server in a SharedPreferences file separate from
 * AppPreference, so they can be wiped as a whole. Each setter writes one key and commits
 * synchronously. Nothing here reads the values back. clear, being static, empties the file through
 * the singleton.
 */
package com.dratera.improtocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratera.improtocol.services.IMService;

/**
 * The unread counts the server pushes for the logged-in user, kept until the session is cleared.
 */
public class UserPreference {
    private static final String NAME = "im_user_preference";

    private static UserPreference instance = null;

    public static synchronized UserPreference getInstance() {
        if (instance == null) {
            instance = new UserPreference();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // IMService.context must be set; unlike AppPreference, there is no fallback to the
        // application.
        return IMService.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void setTotalUnreadCount(int count) {
        putInt("total_unread", count);
    }

    public void setAcquaintanceUnreadCount(int count) {
        putInt("acquaintance_unread", count);
    }

    public void setTributeUnreadCount(int count) {
        putInt("tribute_unread", count);
    }

    public void setVisitorUnreadCount(int count) {
        putInt("visitor_unread", count);
    }

    public void setFavorUnreadCount(int count) {
        putInt("favor_unread", count);
    }

    public void setHomepageUnreadCount(int count) {
        putInt("homepage_unread", count);
    }

    public void setLatestAccessor(String accessor) {
        prefs().edit().putString("latest_accessor", accessor).commit();
    }

    public void setHomepageUpdateTime(long time) {
        prefs().edit().putLong("homepage_update_time", time).commit();
    }

    public static void clear() {
        // Removes every key of this file at once, including the update time and the latest
        // accessor, not only the counts.
        getInstance().prefs().edit().clear().commit();
    }
}
