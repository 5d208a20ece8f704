/*
 * Declares registration and a check for whether a mobile number exists, both reporting through a
 * TaskCallback.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.engine.dto.KBUserRegisterRsp;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

public interface KBLoginApi {
	public void register(Object tag, String phone, String pwd, String code,
			int type,int qbank_id,int class_id,int isApp, TaskCallback<KBUserRegisterRsp, Failure, Object> callback);
	/**
	 * Unlike the other calls, this one takes mobile before tag.
	 */
	public void checkExist(String mobile, Object tag, TaskCallback<Object, Failure, Object> callback);
}
