/*
 * Reads the installed app's version code and decides whether an update is pending by comparing the
 * value in the UpdateArchiveInfo returned through UpdateManager against a version code stored by
 * GlobalStateMgr.
 */
package com.renmeren.kaoba.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dianxinos.appupdate.UpdateArchiveInfo;
import com.dianxinos.appupdate.UpdateManager;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.update.GlobalStateMgr;

public class KBGlobalUtils {
	public static String getVersionCode() {
		PackageManager manager = KBApplication.appContext.getPackageManager();
		int versionCode = -1;
		try {
			PackageInfo info = manager.getPackageInfo(KBApplication.appContext.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore exception
		}
		// The -1 starting value survives only when the package lookup fails, and that case is
		// returned as null instead of a string.
		if (versionCode < 0) {
			return null;
		}
		return String.valueOf(versionCode);
	}

	public static boolean hasUpdate(Context context) {
		UpdateArchiveInfo info = UpdateManager.a(context).q();
		if (info == null) {
			return false;
		} else {
			// The stored code defaults to 0, and the method is true only when it is strictly below
			// info.a.
			int maxCode = GlobalStateMgr.getInstance().getStoredVersionCode(context, 0);
			if (maxCode < info.a) {
				return true;
			} else {
				return false;
			}
		}
	}
}
