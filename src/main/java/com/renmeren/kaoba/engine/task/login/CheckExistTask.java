/*
 * Checks with m_user/check_exist.json whether a mobile number is already taken. Only the number is
 * sent, under the key phone. No response type is overridden, because success or the 5001 failure
 * is the whole answer.
 */
package com.renmeren.kaoba.engine.task.login;

import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Asks whether a mobile number is free to register; a taken one fails with status 5001.
 */
public class CheckExistTask extends BaseTask<Object, Failure, Object> {

	private final String mobile;

	/**
	 * Unlike most tasks, the tag comes after the data argument.
	 */
	public CheckExistTask(String mobile, Object groupTag, TaskCallback<Object, Failure, Object> callback) {
		super(groupTag, callback);
		this.mobile = mobile;
	}

	@Override
	public void startRequest() {
		execute(addParam(null, "phone", mobile), null);
	}

	@Override
	protected String getApiPath() {
		return "m_user/check_exist.json";
	}
}
