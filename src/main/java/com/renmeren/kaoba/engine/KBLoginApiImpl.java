/*
 * Implements the login operations by wrapping each call in a task started through execute, with
 * one shared instance from getInstance.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.engine.dto.KBUserRegisterRsp;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.renmeren.kaoba.engine.task.login.CheckExistTask;
import com.renmeren.kaoba.engine.task.login.RegisterTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

public class KBLoginApiImpl implements KBLoginApi {

	public static KBLoginApiImpl getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final KBLoginApiImpl INSTANCE = new KBLoginApiImpl();
	}

	KBLoginApiImpl() {

	}

	protected void execute(BaseTask<?, ?, ?> task) {
		task.execute();
	}

	@Override
	public void register(Object tag, String phone, String pwd, String code,
			int type,int qbank_id,int class_id,int isApp,
			TaskCallback<KBUserRegisterRsp, Failure, Object> callback) {
		// All registration fields, including the int type, bank, class and isApp values, are
		// forwarded unchanged in their declared order.
		execute(new RegisterTask(tag, phone, pwd, code, type,qbank_id,class_id,isApp,
				callback));
	}

	@Override
	public void checkExist(String mobile, Object tag, TaskCallback<Object, Failure, Object> callback) {
		// Keeps the interface's order, mobile before tag, when building CheckExistTask.
		execute(new CheckExistTask(mobile, tag, callback));
	}

}
