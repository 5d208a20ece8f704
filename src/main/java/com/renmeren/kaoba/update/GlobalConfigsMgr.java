/*
 * Stores one boolean flag in the kb_global_configs preferences; it reads false until set.
 */
package com.renmeren.kaoba.update;

import android.content.Context;

/**
 * Settings about update notices.
 */
public class GlobalConfigsMgr {
	private static final String PREF_NAME = "kb_global_configs";
	private static final String KEY_NEW_VERSION_NOTIFIED = "new_version_notified";

	/** true while a notice of a new version is pending */
	public static boolean isNewVersionNotified(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NEW_VERSION_NOTIFIED, false);
	}

	public static void setNewVersionNotified(Context context, boolean notified) {
		// commit writes synchronously on the calling thread, so the flag is on disk when the
		// method returns.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_NEW_VERSION_NOTIFIED, notified).commit();
	}
}
