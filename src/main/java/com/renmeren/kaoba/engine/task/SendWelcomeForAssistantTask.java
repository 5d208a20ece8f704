/*
 * Sends a target id and a key to m_assistant/welcome on the configured base URL and decodes the
 * reply as ZHResponse<Object>, so callers learn only success or Failure.
 */
package com.renmeren.kaoba.engine.task;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.app.Configuration;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

public class SendWelcomeForAssistantTask extends BaseTask<Object, Failure, Object> {

    private final long toId;
    private final String key;

    public SendWelcomeForAssistantTask(Object groupTag, long toId, String key,
            TaskCallback<Object, Failure, Object> callback) {
        super(groupTag, callback);
        this.toId = toId;
        this.key = key;
    }

    @Override
    public void startRequest() {
        // toId goes out as "to_id"; both values are sent whatever they hold, with no null or zero
        // check.
        RequestParams params = addParam(null, "to_id", toId);
        params = addParam(params, "key", key);
        execute(params, null);
    }

    /**
     * Same result as BaseTask.getBaseUrl, so the full URL is that base followed by
     * m_assistant/welcome.
     */
    @Override
    protected String getBaseUrl() {
        return Configuration.getBaseUrl();
    }

    @Override
    protected String getApiPath() {
        return "m_assistant/welcome";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
