/*
 * Sends one feed id to the praise endpoint and expects a ZHResponse with an untyped payload;
 * FeedUnPraiseTask sends the same input to the unpraise endpoint.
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
 * Praises a feed; a user's second praise of the same feed does not count again.
 */
public class FeedPraiseTask extends BaseTask<Object, Failure, Object> {

    private final long feedId;

    public FeedPraiseTask(Object tag, long feedId,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.feedId = feedId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // The feed id is the only parameter this task adds.
        params = addParam(params, "feed_id", feedId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/praise.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
