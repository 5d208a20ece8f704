/*
 * Holds one lazily created instance bound to the application context and uses it to check
 * installed packages and to send plain-text share intents aimed at a fixed package.
 */
package com.renmeren.kaoba.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shares a text to the QQ or Qzone app through a send intent.
 */
public class QQShareUtils {

	private static QQShareUtils instance;
	private final Context context;

	private QQShareUtils(Context context) {
		// Keeping the application context means the shared instance never holds on to the activity
		// that first asked for it.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so two threads cannot create two instances.
	 */
	public static synchronized QQShareUtils getInstance(Context context) {
		if (instance == null) {
			instance = new QQShareUtils(context);
		}
		return instance;
	}

	public boolean isAppInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void shareToQQ(Activity activity, String nickname, String title, String content, String imageUrl) {
		share(activity, "com.tencent.mobileqq", nickname, title, content, imageUrl);
	}

	public void shareToQzone(Activity activity, String nickname, String title, String content, String imageUrl) {
		share(activity, "com.qzone", nickname, title, content, imageUrl);
	}

	private void share(Activity activity, String pkg, String nickname, String title, String content, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(pkg);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A nickname is prefixed with ": ", so "A" and "hi" give "A: hi"; a null nickname sends
		// the content alone, and a null content becomes the text "null".
		intent.putExtra(Intent.EXTRA_TEXT, (nickname == null ? "" : nickname + ": ") + content);
		activity.startActivity(intent);
	}
}
