/*
 * Sends a comment on a feed to m_feed/comment.json. startRequest packs the feed id, the text and
 * the id of the comment being answered into the params and passes them to execute. The reply's
 * data is decoded only as a bare Object, so no typed DTO is built from it.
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
 * Posts a comment on a feed, answering the comment replyId (0 for none).
 */
public class PostFeedCommentTask extends BaseTask<Object, Failure, Object> {

    private final long feedId;
    private final String content;
    private final long replyId;

    public PostFeedCommentTask(Object tag, long feedId, String content, long replyId,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.feedId = feedId;
        this.content = content;
        this.replyId = replyId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "feed_id", feedId);
        params = addParam(params, "content", content);
        // reply_id is included even for a top-level comment, where replyId is 0 as the class
        // contract says.
        params = addParam(params, "reply_id", replyId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/comment.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
