/*
 * Wraps one private SharedPreferences file named kaobasettings and is reached through a lazily
 * created singleton. Each setter opens an editor and commits synchronously. Getters return null,
 * false or 0 when nothing is stored. The constructor reads KBApplication.appContext, so
 * getInstance must not run before that context is set. clearInstance makes the next getInstance
 * build a new object over the same file.
 */
package com.renmeren.kaoba.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratera.lib.util.StringUtil;

public class KBPreference {
    private static final String PREF_NAME = "kaobasettings";

    private static final String KEY_WAS_KICKED = "kb_was_kicked";
    private static final String KEY_APP_VERSION = "kb_app_version";
    private static final String KEY_APP_LOCATION = "kb_app_location";
    private static final String KEY_ASSET_COPIED = "kb_assert_has_copyed";
    
    private static final String KEY_LAST_MENUS_TIME = "LASTGETPUBLCMENUS";

    private static KBPreference instance = null;

    private final SharedPreferences preferences;

    protected KBPreference() {
        preferences = KBApplication.appContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call under the class lock; later calls return the existing
     * one without locking.
     */
    public static KBPreference getInstance() {
        if (null == instance) {
            synchronized (KBPreference.class) {
                if (null == instance) {
                    instance = new KBPreference();
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        if (null != instance) {
            synchronized (KBPreference.class) {
                if (null != instance) {
                    instance = null;
                }
            }
        }
    }

    /**
     * 是否被踢下线,如果没有,返回null,否则,返回踢线原因
     */
    public String getWasKicked() {
        return preferences.getString(KEY_WAS_KICKED, null);
    }

    /**
     * Passing null stores no reason, so getWasKicked returns null again.
     */
    public void setWasKicked(String reason) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_WAS_KICKED, reason);
        editor.commit();
    }

    /**
     * 设置最近打开的APP版本号
     */
    public void setAppVersion(String version) {
        // Null or empty versions are ignored, so the previously stored value stays.
        if (!StringUtil.isNullOrEmpty(version)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_APP_VERSION, version);
            editor.commit();
        }
    }

    public String getAppVersion() {
        return preferences.getString(KEY_APP_VERSION, null);
    }

    public boolean isAssetCopied() {
        return preferences.getBoolean(KEY_ASSET_COPIED, false);
    }

    public void setAssetCopied(boolean complete) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ASSET_COPIED, complete);
        editor.commit();
    }

    public int getPlatformId() {
        return KBConstants.PLATFORM_ID;
    }

    public void setLastMenusTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_MENUS_TIME, time);
        editor.commit();
    }

    public boolean isMenusExpired() {
        // With nothing stored, lastTime is 0, so the menus count as expired. Otherwise they expire
        // after more than one DAY; a time stored 25 hours ago gives 90,000,000 > 86,400,000.
        long lastTime = preferences.getLong(KEY_LAST_MENUS_TIME, 0);
        return (System.currentTimeMillis() - lastTime) > KBConstants.DAY;
    }

    /**
     * 设置最近地址
     */
	public void setAppLocation(String city) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_APP_LOCATION, city);
        editor.commit();
    }
    
    /**
     * 获取最近地址
     */
    public String getAppLocation(){
    	return preferences.getString(KEY_APP_LOCATION, null);
    }
}
