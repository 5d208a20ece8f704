/*
 * Talks to WeChat two ways: a plain send intent aimed at its package for sharing text, and the
 * WeChat SDK for sign-in. Package checks and activity starts all go through
 * KBApplication.appContext rather than a caller's context.
 */
package com.renmeren.kaoba.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.renmeren.kaoba.app.KBApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in and sharing. Sign-in asks through the WeChat SDK, which hands its code back to the
 * app's wxapi entry (WXEntryActivity).
 */
public class WeChatUtil {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	private static final WeChatUtil instance = new WeChatUtil();

	public static WeChatUtil getInstance() {
		return instance;
	}

	public boolean isWeChatInstalled() {
		try {
			KBApplication.appContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** the WeChat app's version code, 0 when it is not installed */
	public int getSupportApi() {
		try {
			return KBApplication.appContext.getPackageManager().getPackageInfo("com.tencent.mm", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Hands a text to WeChat's share screen (friend or timeline). */
	public void share(boolean timeline, String nickname, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.tencent.mm");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text is built the same way as in QQShareUtils: the nickname, then ": ", then the
		// content.
		intent.putExtra(Intent.EXTRA_TEXT, (nickname == null ? "" : nickname + ": ") + content);
		intent.putExtra("timeline", timeline);
		// appContext is not an activity, so NEW_TASK is required for startActivity to succeed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		KBApplication.appContext.startActivity(intent);
	}

	/** Asks WeChat for a sign-in code; false when the request could not be sent. */
	public boolean sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "login";
		// A new API object is created for each request with APP_ID; the scope and state are fixed
		// strings, and the result of sendReq is returned as is.
		return WXAPIFactory.createWXAPI(KBApplication.appContext, APP_ID).sendReq(req);
	}
}
