/*
 * Sends the activity id to the unsign endpoint; getResponseType tells BaseTask's parsing to expect
 * a ZHResponse whose payload is left as a plain Object, so the callback gets no typed data back.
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
 * Cancels the user's sign-up for an activity.
 */
public class DeSingnActivitylTask extends BaseTask<Object, Failure, Object> {

    private final int id;

    public DeSingnActivitylTask(Object tag, int id,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.id = id;
    }

    @Override
    public void startRequest() {
        // params starts null and every addParam result is reassigned, so the chain relies on
        // addParam returning the set to extend next.
        RequestParams params = null;
        params = addParam(params, "id", id);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_activity/unsign.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
