/*
 * Fetches one user's profile from m_user/detail.json, sending only the uid and decoding the reply
 * as IMUserDetail.
 */
package com.renmeren.kaoba.engine.task.im;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.profile.IMUserDetail;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Fetches a user's profile.
 */
public class GetIMUserDetailTask extends BaseTask<IMUserDetail, Failure, Object> {

	private final long uid;

	/**
	 * A Context serves as the tag handed to BaseTask, where most other tasks take a plain Object.
	 */
	public GetIMUserDetailTask(Context context, long uid, TaskCallback<IMUserDetail, Failure, Object> callback) {
		super(context, callback);
		this.uid = uid;
	}

	@Override
	public void startRequest() {
		// The single parameter is built inline. Passing null as the first argument of addParam
		// starts a new set, as in the chained tasks.
		execute(addParam(null, "uid", uid), null);
	}

	@Override
	protected String getApiPath() {
		return "m_user/detail.json";
	}

	@Override
	protected Type getResponseType() {
		return new TypeToken<ZHResponse<IMUserDetail>>() {
		}.getType();
	}
}
