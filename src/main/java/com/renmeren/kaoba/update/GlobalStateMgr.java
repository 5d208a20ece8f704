/*
 * Keeps one version code in the kb_global_state preferences through a shared instance;
 * UpdateHelper writes it from the ignore button, and readers supply the default used before
 * anything is stored.
 */
package com.renmeren.kaoba.update;

import android.content.Context;

/**
 * The version code of the newest release the user has already been offered and let pass.
 */
public class GlobalStateMgr {
	private static final String PREF_NAME = "kb_global_state";
	private static final String KEY_VERSION_CODE = "stored_version_code";

	private static final GlobalStateMgr instance = new GlobalStateMgr();

	public static GlobalStateMgr getInstance() {
		return instance;
	}

	public int getStoredVersionCode(Context context, int defValue) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_VERSION_CODE, defValue);
	}

	public void setStoredVersionCode(Context context, int versionCode) {
		// commit makes the write finish before the call returns.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_VERSION_CODE, versionCode)
				.commit();
	}
}
