/*
 * Posts the activity id to the sign endpoint; the reply is parsed as a ZHResponse whose payload is
 * a plain Object, so the callback gets no typed data back.
 */
package com.renmeren.kaoba.engine.task.activity;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Signs the user up for an activity.
 */
public class SingnActivitylTask extends BaseTask<Object, Failure, Object> {

    private final int id;

    public SingnActivitylTask(Object tag, int id,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.id = id;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // id is sent exactly as given, with no range check before the request.
        params = addParam(params, "id", id);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_activity/sign.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
