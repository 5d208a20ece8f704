/*
 * Fetches the details of one publisher from m_public/detail.json. startRequest sends the publisher
 * id as public_id, the same key the course list uses to filter by publisher, and the reply is
 * decoded as PublicDetail.
 */
package com.renmeren.kaoba.engine.task.pub;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.pub.PublicDetail;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one publisher.
 */
public class GetPublicDetailTask extends BaseTask<PublicDetail, Failure, Object> {

    private final long publicId;

    public GetPublicDetailTask(Object tag, long publicId,
            TaskCallback<PublicDetail, Failure, Object> callback) {
        super(tag, callback);
        this.publicId = publicId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "public_id", publicId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_public/detail.json";
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps PublicDetail inside ZHResponse so Gson can build
        // the DTO.
        return new TypeToken<ZHResponse<PublicDetail>>() {
        }.getType();
    }
}
