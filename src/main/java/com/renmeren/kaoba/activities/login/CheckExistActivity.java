/*
 * Runs registration as a chain of asynchronous steps. onClick checks the number with the server,
 * then register, then login, and every path ends in an IM login. The result of that login reaches
 * this screen only as a local broadcast, which sessionReceiver handles. The waiting dialog opened
 * in onClick stays up across the whole chain. It is hidden on a failure toast or when a session
 * broadcast arrives.
 */
package com.renmeren.kaoba.activities.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.engine.dto.KBUserRegisterRsp;
import com.renmeren.kaoba.im.IMClient;
import com.dratera.improtocol.AppPreference;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHException;

/**
 * Registers with a phone number and a password: the number is checked, registered, then logged in.
 * A number that exists already (status 5001) is logged in with the password given. The login screen
 * below hears the session connect and finishes too.
 */
public class CheckExistActivity extends NonSplashBaseActivity implements View.OnClickListener {

	/**
	 * Both actions are local broadcasts. The receiver registered in continueCreate listens for
	 * them, and the last step of every path depends on them.
	 */
	private static final String ACTION_CONNECT = "com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT";
	private static final String ACTION_NOT_AUTH = "com.renmeren.kaoba.intent.action.SESSION_DID_NOT_AUTH";

	private EditText phoneEditor;
	private EditText pwdEditor;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.register_check_input;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle(getString(R.string.kb_register));
		enableBackButton();
		phoneEditor = (EditText) findViewById(R.id.register_phone);
		pwdEditor = (EditText) findViewById(R.id.register_password);
		findViewById(R.id.register_button).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(ACTION_CONNECT);
		filter.addAction(ACTION_NOT_AUTH);
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the activity. Without it, the IM login started below would never close the waiting
		// dialog.
		LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		final String phone = phoneEditor.getText().toString().trim();
		final String pwd = pwdEditor.getText().toString().trim();
		if (phone.length() == 0 || pwd.length() == 0) {
			DialogUtil.showToast(this, getString(R.string.kb_register_input));
			return;
		}
		showWaitingDialog(getString(R.string.kb_login_connecting_server_loading));
		// Success moves on to register. A failure with status 5001 means the number already
		// exists, so it goes straight to login with the entered password. Any other failure ends
		// the chain with a toast.
		KBEngineFactory.getLoginApi().checkExist(phone, this, new TaskCallback<Object, Failure, Object>() {
			@Override
			public void onSuccess(Object result) {
				register(phone, pwd);
			}

			@Override
			public void onFailure(Failure failure) {
				if (isExists(failure)) {
					login(phone, pwd);
				} else {
					hideWaitingDialog();
					DialogUtil.showFailureToast(CheckExistActivity.this, failure);
				}
			}
		});
	}

	private void register(final String phone, final String pwd) {
		// Here too, a status-5001 failure falls back to login rather than showing an error, the
		// same as in the existence check.
		KBEngineFactory.getLoginApi().register(this, phone, pwd, null, 2, 0, 0, 1,
				new TaskCallback<KBUserRegisterRsp, Failure, Object>() {
					@Override
					public void onSuccess(KBUserRegisterRsp result) {
						login(phone, pwd);
					}

					@Override
					public void onFailure(Failure failure) {
						if (isExists(failure)) {
							login(phone, pwd);
						} else {
							hideWaitingDialog();
							DialogUtil.showFailureToast(CheckExistActivity.this, failure);
						}
					}
				});
	}

	/**
	 * Static, so it needs no activity state. It returns false for a null failure, for a throwable
	 * that is not a ZHException, and for any status code other than 5001.
	 */
	static boolean isExists(Failure failure) {
		return failure != null && failure.getThrowable() instanceof ZHException
				&& ((ZHException) failure.getThrowable()).status_code == 5001;
	}

	/**
	 * The phone is stored as the user name before the IM login starts. The login's outcome reaches
	 * this screen only through sessionReceiver, not through a return value.
	 */
	final void login(String phone, String pwd) {
		AppPreference.getInstance().setUserName(phone);
		IMClient.getInstance().login(phone, pwd);
	}

	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action ends the wait. On connect the caller gets RESULT_OK and the screen
			// closes. Otherwise the "zhexception" extra supplies the message, falling back to the
			// net-error string when the extra or its desc is null.
			hideWaitingDialog();
			if (ACTION_CONNECT.equals(intent.getAction())) {
				CheckExistActivity.this.setResult(RESULT_OK);
				finish();
			} else {
				ZHException ze = (ZHException) intent.getSerializableExtra("zhexception");
				DialogUtil.showToast(CheckExistActivity.this, ze != null && ze.desc != null ? ze.desc
						: getString(R.string.ui_error_net_error));
			}
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
		super.onDestroy();
	}
}
