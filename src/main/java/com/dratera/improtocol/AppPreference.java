/*
 * Stores the logged-in account's id, token and name, the device and client ids, and the last login
 * name in one private SharedPreferences file. The file is reached through a lazily created
 * singleton. Every getter reads the file anew and every setter commits synchronously, so a value
 * is on disk when its setter returns. clear drops only the session keys, so a later login still
 * finds the device id and the login name.
 */
package com.dratera.improtocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.utils.IMUtils;

/**
 * The logged-in account and this device, kept across launches. The login token is stored once;
 * the task layer reads it as the app token and the account token.
 */
public class AppPreference {
    private static final String NAME = "im_app_preference";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CLIENT_ID = "client_id";

    private static AppPreference instance = null;

    public static synchronized AppPreference getInstance() {
        if (instance == null) {
            instance = new AppPreference();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // The service context is preferred; while it is null the application object is used, and
        // if both are null this throws.
        Context context = IMService.context != null ? IMService.context : IMService.application;
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public long getUserId() {
        // 0 when no user id has been stored, or after clear.
        return prefs().getLong(KEY_USER_ID, 0);
    }

    public void setUserId(long userId) {
        prefs().edit().putLong(KEY_USER_ID, userId).commit();
    }

    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).commit();
    }

    public String getAccount() {
        return prefs().getString(KEY_ACCOUNT, null);
    }

    public void setAccount(String account) {
        prefs().edit().putString(KEY_ACCOUNT, account).commit();
    }

    /**
     * The name last typed on the login screen; it outlives the session.
     */
    public String getUserName() {
        return prefs().getString(KEY_USER_NAME, null);
    }

    public void setUserName(String userName) {
        prefs().edit().putString(KEY_USER_NAME, userName).commit();
    }

    public String getDeviceId() {
        return prefs().getString(KEY_DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        prefs().edit().putString(KEY_DEVICE_ID, deviceId).commit();
    }

    public String getClientId() {
        return prefs().getString(KEY_CLIENT_ID, null);
    }

    /**
     * The requests send this as their device_id.
     */
    public String getAppSecret() {
        // Comes from IMUtils on each call, not from the value stored under KEY_DEVICE_ID.
        return IMUtils.getDeviceId();
    }

    /**
     * Forgets the session's user and token; the device and the last login name stay.
     */
    public void clear() {
        // The client id stays as well. The three removals go into a single commit.
        prefs().edit().remove(KEY_USER_ID).remove(KEY_TOKEN).remove(KEY_ACCOUNT).commit();
    }
}
