/*
 * Sends qbankid and count to the top endpoint and has BaseTask parse the reply as a ZHResponse of
 * KBActivityTop; the task holds no state beyond these two immutable inputs.
 */
package com.renmeren.kaoba.engine.task.activity;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.activity.KBActivityTop;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads the first count activities of a bank and their total.
 */
public class GetActivityTopTask extends BaseTask<KBActivityTop, Failure, Object> {

    private final long qbankId;
    private final int count;

    public GetActivityTopTask(Object tag, long qbankId, int count,
            TaskCallback<KBActivityTop, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.count = count;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "qbankid", qbankId);
        // count is passed through unchecked, so a zero or negative value goes to the server as
        // given; for example, count 3 sends count=3 alongside qbankid.
        params = addParam(params, "count", count);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_activity/top.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBActivityTop>>() {
        }.getType();
    }
}
