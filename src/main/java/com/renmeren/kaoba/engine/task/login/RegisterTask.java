/*
 * Creates an account through m_user/register.json. startRequest sends the phone, password, code,
 * account type, bank id, class id and the is_app flag, and the reply is decoded as
 * KBUserRegisterRsp. Every field is final, so changing any value means building a new task.
 */
package com.renmeren.kaoba.engine.task.login;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.dto.KBUserRegisterRsp;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Registers an account (a phone number, a third-party id or a device) with its password; an
 * account that exists already fails with status 5001.
 */
public class RegisterTask extends BaseTask<KBUserRegisterRsp, Failure, Object> {

	private final String phone;
	private final String pwd;
	private final String code;
	/**
	 * type tells the server which of the account kinds in the class contract phone carries.
	 */
	private final int type;
	private final int qbankId;
	private final int classId;
	private final int isApp;

	public RegisterTask(Object groupTag, String phone, String pwd, String code, int type, int qbankId,
			int classId, int isApp, TaskCallback<KBUserRegisterRsp, Failure, Object> callback) {
		super(groupTag, callback);
		this.phone = phone;
		this.pwd = pwd;
		this.code = code;
		this.type = type;
		this.qbankId = qbankId;
		this.classId = classId;
		this.isApp = isApp;
	}

	@Override
	public void startRequest() {
		// The chain starts from phone instead of from a null params, but it is the same sequence
		// of addParam calls the other tasks make.
		RequestParams params = addParam(null, "phone", phone);
		params = addParam(params, "pwd", pwd);
		params = addParam(params, "code", code);
		params = addParam(params, "type", type);
		params = addParam(params, "qbank_id", qbankId);
		params = addParam(params, "class_id", classId);
		// isApp is an int flag sent as is_app, after the bank and class ids.
		params = addParam(params, "is_app", isApp);
		execute(params, null);
	}

	@Override
	protected String getApiPath() {
		return "m_user/register.json";
	}

	@Override
	protected Type getResponseType() {
		return new TypeToken<ZHResponse<KBUserRegisterRsp>>() {
		}.getType();
	}
}
