/*
 * The counterpart of FeedPraiseTask: the same single feed id goes to the unpraise endpoint, and
 * the reply is parsed as a ZHResponse with an untyped payload.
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
 * Withdraws the user's praise of a feed.
 */
public class FeedUnPraiseTask extends BaseTask<Object, Failure, Object> {

    private final long feedId;

    public FeedUnPraiseTask(Object tag, long feedId,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.feedId = feedId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // The feed id is the only parameter this task adds, and the task keeps no praise state of
        // its own.
        params = addParam(params, "feed_id", feedId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/unpraise.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
