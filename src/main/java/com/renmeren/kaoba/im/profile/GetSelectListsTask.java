/*
 * A request task that sends one key to m_other/select_lists.json and reads the reply as a
 * ZHResponse holding an IdTitle list. startRequest supplies the single key parameter. The base
 * class uses getApiPath and getResponseType to send the request and parse the reply, then delivers
 * the result or a Failure to the callback.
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
 * Fetches the choices of one select list, named by its key.
 */
public class GetSelectListsTask extends BaseTask<ArrayList<IdTitle>, Failure, Object> {

	private final String key;

	public GetSelectListsTask(Object groupTag, String key, TaskCallback<ArrayList<IdTitle>, Failure, Object> callback) {
		super(groupTag, callback);
		this.key = key;
	}

	@Override
	public void startRequest() {
		// The key is sent as given, with no check on it here.
		execute(addParam(null, "key", key), null);
	}

	@Override
	protected String getApiPath() {
		return "m_other/select_lists.json";
	}

	@Override
	protected Type getResponseType() {
		return new TypeToken<ZHResponse<ArrayList<IdTitle>>>() {
		}.getType();
	}
}
