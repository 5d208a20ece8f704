/*
 * Requests one page of the users who praised a feed from m_feed/praises.json. startRequest packs
 * the feed id and the max_id cursor into the params and passes them to execute, and
 * getResponseType tells BaseTask to decode the reply as a page of GroupGood with String ids.
 */
package com.renmeren.kaoba.engine.task.feed;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.group.GroupGood;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the users who praised a feed.
 */
public class GetFeedPraiseTask extends BaseTask<KBPageData<String, GroupGood>, Failure, Object> {

    private final long feedId;
    private final String maxId;

    public GetFeedPraiseTask(Object tag, long feedId, String maxId,
            TaskCallback<KBPageData<String, GroupGood>, Failure, Object> callback) {
        super(tag, callback);
        this.feedId = feedId;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // The params chain starts from null, and each addParam returns the set to carry into the
        // next call, so its result must be reassigned every time.
        params = addParam(params, "feed_id", feedId);
        params = addParam(params, "max_id", maxId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/praises.json";
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the full generic type, which Gson would lose to
        // erasure with a plain class literal.
        return new TypeToken<ZHResponse<KBPageData<String, GroupGood>>>() {
        }.getType();
    }
}
