/*
 * Sends one feed id to the delete endpoint and parses the reply as a ZHResponse with an untyped
 * payload; the task itself changes nothing locally.
 */
package com.renmeren.kaoba.engine.task.feed;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Deletes one of the user's own feeds.
 */
public class DeleteFeedTask extends BaseTask<Object, Failure, Object> {

    private final long feedId;

    public DeleteFeedTask(Object tag, long feedId,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.feedId = feedId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // feedId is sent as given, with no check that it is positive.
        params = addParam(params, "feed_id", feedId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/delete.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
