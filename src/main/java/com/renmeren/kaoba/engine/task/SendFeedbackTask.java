/*
 * Sends a user's opinion text and contact string to m_other/opinion.json and reports only success
 * or Failure, since the reply is decoded as a ZHResponse with an untyped Object body.
 */
package com.renmeren.kaoba.engine.task;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.app.Configuration;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

public class SendFeedbackTask extends BaseTask<Object, Failure, Object> {

    private final String opinion;
    private final String contact;

    public SendFeedbackTask(Object groupTag, String opinion, String contact,
            TaskCallback<Object, Failure, Object> callback) {
        super(groupTag, callback);
        this.opinion = opinion;
        this.contact = contact;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "opinion", opinion);
        params = addParam(params, "contact", contact);
        execute(params, null);
    }

    /**
     * Returns the same Configuration base URL that BaseTask already uses.
     */
    @Override
    protected String getBaseUrl() {
        return Configuration.getBaseUrl();
    }

    @Override
    protected String getApiPath() {
        return "m_other/opinion.json";
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument available at runtime, so
        // Gson can decode the wrapper.
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
