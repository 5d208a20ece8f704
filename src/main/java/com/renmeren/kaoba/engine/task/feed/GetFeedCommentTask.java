/*
 * Pages through a feed's comments with a String cursor: feed_id and max_id go to the comments
 * endpoint, and the reply is parsed as a String-keyed KBPageData of GroupComment.
 */
package com.renmeren.kaoba.engine.task.feed;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.group.GroupComment;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of a feed's comments, newest first.
 */
public class GetFeedCommentTask extends BaseTask<KBPageData<String, GroupComment>, Failure, Object> {

    private final long feedId;
    /**
     * maxId is a String cursor sent unchanged; unlike the bank tasks, this task sends no count, so
     * the page length is whatever the server returns.
     */
    private final String maxId;

    public GetFeedCommentTask(Object tag, long feedId, String maxId,
            TaskCallback<KBPageData<String, GroupComment>, Failure, Object> callback) {
        super(tag, callback);
        this.feedId = feedId;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "feed_id", feedId);
        params = addParam(params, "max_id", maxId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/comments.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, GroupComment>>>() {
        }.getType();
    }
}
