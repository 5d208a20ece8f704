/*
 * Posts the basic profile fields of the given IMUserDetail to m_user/update.json. The answer is
 * parsed into the same response type as the contact update and goes to the callback given at
 * construction.
 */
package com.renmeren.kaoba.im.profile;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.profile.IMUserDetail;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Saves the profile's basic fields; the answer is the saved profile.
 */
public class UpdateUserTask extends BaseTask<IMUserDetail, Failure, Object> {

	private final IMUserDetail detail;

	public UpdateUserTask(Object groupTag, IMUserDetail detail, TaskCallback<IMUserDetail, Failure, Object> callback) {
		super(groupTag, callback);
		this.detail = detail;
	}

	@Override
	public void startRequest() {
		// The six fields are chained, starting from null. Each addParam receives the params
		// returned by the previous call, and the last result is what execute sends. A new field
		// needs the same reassignment to be part of that chain.
		RequestParams params = addParam(null, "nickname", detail.nickname);
		params = addParam(params, "gender", detail.gender);
		params = addParam(params, "title", detail.title);
		params = addParam(params, "signature", detail.signature);
		params = addParam(params, "province_id", detail.province_id);
		params = addParam(params, "city_id", detail.city_id);
		execute(params, null);
	}

	@Override
	protected String getApiPath() {
		return "m_user/update.json";
	}

	@Override
	protected Type getResponseType() {
		// The anonymous subclass keeps ZHResponse<IMUserDetail> available at runtime for Gson.
		return new TypeToken<ZHResponse<IMUserDetail>>() {
		}.getType();
	}
}
