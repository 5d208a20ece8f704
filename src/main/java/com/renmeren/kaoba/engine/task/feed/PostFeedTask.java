/*
 * Publishes a new feed to a bank through m_feed/post.json. startRequest adds the bank id as
 * qbankid, then the text, the photo url and a free-form extra string, and execute sends them.
 * getResponseType decodes the reply as the created GroupFeed.
 */
package com.renmeren.kaoba.engine.task.feed;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Posts a feed to a bank; photo is the url of an uploaded picture or null. The server answers with the new feed.
 */
public class PostFeedTask extends BaseTask<GroupFeed, Failure, Object> {

    /**
     * groupId is the bank id, sent under the key qbankid, as the feed list task does.
     */
    private final long groupId;
    private final String content;
    private final String photo;
    private final String extraParams;

    public PostFeedTask(Object tag, long groupId, String content, String photo, String extraParams,
            TaskCallback<GroupFeed, Failure, Object> callback) {
        super(tag, callback);
        this.groupId = groupId;
        this.content = content;
        this.photo = photo;
        this.extraParams = extraParams;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "qbankid", groupId);
        params = addParam(params, "content", content);
        params = addParam(params, "photo", photo);
        // extraParams goes out unparsed under the key "params", and this task never inspects its
        // contents.
        params = addParam(params, "params", extraParams);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/post.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<GroupFeed>>() {
        }.getType();
    }
}
