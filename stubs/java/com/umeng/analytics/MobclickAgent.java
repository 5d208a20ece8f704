// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves.
// It sends nothing; it only logs the page start/end calls FragBase makes.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "page end " + page);
	}
}
