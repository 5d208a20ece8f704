/*
 * Runs both steps of a password reset with one task class. The same three parameters are sent
 * either way, and only getApiPath looks at code to choose the endpoint.
 */
package com.renmeren.kaoba.engine.task.login;

import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Without a code: asks the server to send a verification code to the phone. With one: sets the
 * account's new password.
 */
public class ResetPasswordTask extends BaseTask<Object, Failure, Object> {

	private final String phone;
	private final String code;
	private final String pwd;

	public ResetPasswordTask(Object groupTag, String phone, String code, String pwd,
			TaskCallback<Object, Failure, Object> callback) {
		super(groupTag, callback);
		this.phone = phone;
		this.code = code;
		this.pwd = pwd;
	}

	@Override
	public void startRequest() {
		execute(addParam(addParam(addParam(null, "phone", phone), "code", code), "pwd", pwd), null);
	}

	@Override
	protected String getApiPath() {
		// With code null the request goes to send_code.json. With any non-null code it goes to
		// reset_password.json.
		return code == null ? "m_user/send_code.json" : "m_user/reset_password.json";
	}
}
