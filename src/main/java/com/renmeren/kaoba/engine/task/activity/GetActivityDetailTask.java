/*
 * Posts the activity id to the detail endpoint; getResponseType gives the full generic
 * ZHResponse<KBActivityDetail> type, and the callback is typed to receive a KBActivityDetail.
 */
package com.renmeren.kaoba.engine.task.activity;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.activity.KBActivityDetail;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one activity with its description and the user's sign-up state.
 */
public class GetActivityDetailTask extends BaseTask<KBActivityDetail, Failure, Object> {

    private final int id;

    public GetActivityDetailTask(Object tag, int id,
            TaskCallback<KBActivityDetail, Failure, Object> callback) {
        super(tag, callback);
        this.id = id;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "id", id);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_activity/detail.json";
    }

    @Override
    protected Type getResponseType() {
        // The braces are required: TypeToken's constructor is protected and reads the captured
        // generic type from its anonymous subclass, which keeps the type argument past erasure.
        return new TypeToken<ZHResponse<KBActivityDetail>>() {
        }.getType();
    }
}
