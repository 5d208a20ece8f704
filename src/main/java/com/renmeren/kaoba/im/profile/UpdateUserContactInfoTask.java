/*
 * Sends the mobile and email of the given IMUserDetail to m_user/update_contact.json. BaseTask
 * hands the parsed answer, an IMUserDetail inside a ZHResponse, to the callback given at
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
 * Saves the profile's contact fields (mobile, email).
 */
public class UpdateUserContactInfoTask extends BaseTask<IMUserDetail, Failure, Object> {

	private final IMUserDetail detail;

	public UpdateUserContactInfoTask(Object groupTag, IMUserDetail detail,
			TaskCallback<IMUserDetail, Failure, Object> callback) {
		super(groupTag, callback);
		this.detail = detail;
	}

	@Override
	public void startRequest() {
		// addParam starts from null to create the params. Each later call receives what the
		// previous call returned, so every step builds on the last.
		RequestParams params = addParam(null, "mobile", detail.mobile);
		params = addParam(params, "email", detail.email);
		execute(params, null);
	}

	@Override
	protected String getApiPath() {
		return "m_user/update_contact.json";
	}

	@Override
	protected Type getResponseType() {
		// The anonymous TypeToken subclass keeps the generic arguments at runtime, so Gson parses
		// the body as ZHResponse of IMUserDetail and not as a raw type.
		return new TypeToken<ZHResponse<IMUserDetail>>() {
		}.getType();
	}
}
