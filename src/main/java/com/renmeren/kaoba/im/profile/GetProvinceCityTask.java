/*
 * A request task that asks m_other/province_city.json for the IdTitle entries under one parent id.
 * The base class drives it: startRequest sends the single parent_id parameter, and getApiPath and
 * getResponseType tell the base class where to send and how to parse the reply. The result or a
 * Failure is delivered to the callback.
 */
package com.renmeren.kaoba.im.profile;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.profile.IdTitle;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fetches the provinces (parent 0) or the cities of one province.
 */
public class GetProvinceCityTask extends BaseTask<ArrayList<IdTitle>, Failure, Object> {

	private final long parentId;

	public GetProvinceCityTask(Object groupTag, long parentId, TaskCallback<ArrayList<IdTitle>, Failure, Object> callback) {
		super(groupTag, callback);
		this.parentId = parentId;
	}

	@Override
	public void startRequest() {
		execute(addParam(null, "parent_id", parentId), null);
	}

	@Override
	protected String getApiPath() {
		return "m_other/province_city.json";
	}

	@Override
	protected Type getResponseType() {
		// An anonymous TypeToken subclass keeps the full generic type, which a plain class literal
		// would erase.
		return new TypeToken<ZHResponse<ArrayList<IdTitle>>>() {
		}.getType();
	}
}
