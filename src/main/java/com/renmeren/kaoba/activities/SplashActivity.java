/*
 * Waits one second after a fresh start, then next() picks the first screen. A pending kick clears
 * the stored login and shows the disconnect dialog; a new version code opens the guide; a stored
 * user id and token go home; anything else goes to login. Each child is started for a result, and
 * onActivityResult chains to the next screen, setting KBApplication.isLoggedIn whenever it moves
 * to login or home.
 */
package com.renmeren.kaoba.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.login.LoginActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.app.KBPreference;
import com.renmeren.kaoba.dialog.DisconnectAlertDialog;
import com.renmeren.kaoba.utils.KBGlobalUtils;
import com.dratera.improtocol.AppPreference;
import com.dratera.lib.util.StringUtil;

/**
 * The launcher. It stays under the app's screens and leads from one to the next: the guide on the
 * first start of a version, then login, then the home tabs; home's RESULT_OK (log out, kicked)
 * leads back to login, a cancelled login or home ends the app.
 */
public class SplashActivity extends KBBaseActivity {

	private static final int MSG_NEXT = 1;
	private static final int REQUEST_GUIDE = 1;
	private static final int REQUEST_LOGIN = 2;
	private static final int REQUEST_HOME = 3;

	@Override
	protected int layoutResId() {
		return R.layout.splash;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		// A recreated instance does not post the step again, so next() is scheduled only on a
		// fresh start.
		if (savedInstanceState == null) {
			handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_NEXT) {
			next();
			return true;
		}
		return super.handleMessage(msg);
	}

	private void next() {
		String kicked = KBPreference.getInstance().getWasKicked();
		// The kick is handled once: the flag and the stored login are cleared before the dialog
		// shows, so the next launch proceeds normally.
		if (kicked != null) {
			KBPreference.getInstance().setWasKicked(null);
			AppPreference.getInstance().clear();
			DisconnectAlertDialog.show(kicked, this);
			return;
		}
		String version = KBGlobalUtils.getVersionCode();
		// A null version code skips the guide. Otherwise the stored version is updated before the
		// guide opens, so the guide shows once per new version.
		if (version != null && !version.equals(KBPreference.getInstance().getAppVersion())) {
			KBPreference.getInstance().setAppVersion(version);
			Intent guide = new Intent(this, GuideActivity.class);
			guide.putExtra("tologin", true);
			startActivityForResult(guide, REQUEST_GUIDE);
		} else if (AppPreference.getInstance().getUserId() > 0
				&& !StringUtil.isNullOrEmpty(AppPreference.getInstance().getToken())) {
			// Login is skipped only when there is both a positive user id and a non-empty token.
			toHome();
		} else {
			toLogin();
		}
	}

	private void toLogin() {
		KBApplication.isLoggedIn = false;
		startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
	}

	private void toHome() {
		KBApplication.isLoggedIn = true;
		startActivityForResult(new Intent(this, HomeTabActivity.class), REQUEST_HOME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The guide's result code is not checked: login follows whether it returns OK or not.
		case REQUEST_GUIDE:
			toLogin();
			break;
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK) {
				toHome();
			} else {
				finish();
			}
			break;
		// RESULT_OK from home means the session ended, so login is shown again; any other result
		// ends the app as logged out.
		case REQUEST_HOME:
			if (resultCode == RESULT_OK) {
				toLogin();
			} else {
				KBApplication.isLoggedIn = false;
				finish();
			}
			break;
		}
	}

	/** DisconnectAlertDialog comes back here (activity_id 0) when nobody is logged in. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The -1 default means intents without activity_id are ignored.
		if (intent.getIntExtra("activity_id", -1) == 0) {
			toLogin();
		}
	}
}
