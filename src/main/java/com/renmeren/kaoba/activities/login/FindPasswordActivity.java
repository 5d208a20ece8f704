/*
 * Resets a password in two steps on one screen. The send-code button asks ResetPasswordTask for a
 * code sent to the phone, and the submit button runs the same task with the code and the new
 * password. The clicked view's id picks the step, and a waiting dialog covers each request.
 */
package com.renmeren.kaoba.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.task.login.ResetPasswordTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Sets a new password: a code sent to the phone number proves the account is the user's.
 */
public class FindPasswordActivity extends NonSplashBaseActivity implements View.OnClickListener {

	private EditText phoneEditor;
	private EditText codeEditor;
	private EditText pwdEditor;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.find_password;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle(getString(R.string.kb_find_password));
		enableBackButton();
		phoneEditor = (EditText) findViewById(R.id.find_phone);
		codeEditor = (EditText) findViewById(R.id.find_code);
		pwdEditor = (EditText) findViewById(R.id.find_password);
		findViewById(R.id.find_send_code).setOnClickListener(this);
		findViewById(R.id.find_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phoneEditor.getText().toString().trim();
		String code = codeEditor.getText().toString().trim();
		String pwd = pwdEditor.getText().toString().trim();
		// Send-code needs only the phone, while submit also needs the code and the password.
		// Example: with the phone filled and the code empty, send-code proceeds but submit shows
		// the input toast.
		final boolean sendCode = v.getId() == R.id.find_send_code;
		if (phone.length() == 0 || (!sendCode && (code.length() == 0 || pwd.length() == 0))) {
			DialogUtil.showToast(this, getString(R.string.kb_register_input));
			return;
		}
		showWaitingDialog(getString(R.string.kb_sending));
		// Only the code and password arguments differ between the two steps; both are null for
		// send-code.
		new ResetPasswordTask(this, phone, sendCode ? null : code, sendCode ? null : pwd,
				new TaskCallback<Object, Failure, Object>() {
					@Override
					public void onSuccess(Object result) {
						hideWaitingDialog();
						// After a code is sent, the screen stays open so the user can type it.
						// After a reset, the screen closes.
						if (sendCode) {
							DialogUtil.showToast(FindPasswordActivity.this, getString(R.string.kb_code_sent));
						} else {
							DialogUtil.showToast(FindPasswordActivity.this, getString(R.string.kb_password_reset));
							finish();
						}
					}

					@Override
					public void onFailure(Failure failure) {
						hideWaitingDialog();
						DialogUtil.showFailureToast(FindPasswordActivity.this, failure);
					}
				}).execute();
	}
}
