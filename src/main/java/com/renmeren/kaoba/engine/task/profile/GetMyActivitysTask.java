/*
 * Lists the activities a user signed up for from m_user/myactivities.json. Only the user id and a
 * count are sent, with no cursor or page number, and the reply is decoded as a KBPageData of
 * KBActivity.
 */
package com.renmeren.kaoba.engine.task.profile;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.activity.KBActivity;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads the activities the user signed up for.
 */
public class GetMyActivitysTask extends BaseTask<KBPageData<String, KBActivity>, Failure, Object> {

    /**
     * userId is a String here, sent as userid, while SaveAuthInfoTask holds the user id as a long.
     */
    private final String userId;
    private final int count;

    public GetMyActivitysTask(Object tag, String userId, int count,
            TaskCallback<KBPageData<String, KBActivity>, Failure, Object> callback) {
        super(tag, callback);
        this.userId = userId;
        this.count = count;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "userid", userId);
        // count is the only size control. Nothing in this task moves past the first request.
        params = addParam(params, "count", count);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_user/myactivities.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, KBActivity>>>() {
        }.getType();
    }
}
