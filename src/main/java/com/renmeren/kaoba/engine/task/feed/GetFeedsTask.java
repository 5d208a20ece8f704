/*
 * Requests one page of a bank's feeds from m_feed/list.json. The bank id goes out as qbankid and
 * the cursor as max_id. The callback is handed to BaseTask, and getResponseType chooses the type
 * the reply is decoded into.
 */
package com.renmeren.kaoba.engine.task.feed;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.dto.group.GroupFeedList;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the feeds of a bank, newest first; the cursor is the last feed id of the page before.
 */
public class GetFeedsTask extends BaseTask<KBPageData<String, GroupFeed>, Failure, Object> {

    private final long qbankId;
    private final String maxId;

    public GetFeedsTask(Object tag, long qbankId, String maxId,
            TaskCallback<KBPageData<String, GroupFeed>, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "qbankid", qbankId);
        // The cursor is added after the bank id, in the same chained way as the other tasks, so
        // both keys go into one params set.
        params = addParam(params, "max_id", maxId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_feed/list.json";
    }

    @Override
    protected Type getResponseType() {
        // Here the server's data object is decoded as GroupFeedList, with the generic type kept by
        // the anonymous TypeToken subclass.
        return new TypeToken<ZHResponse<GroupFeedList>>() {
        }.getType();
    }
}
