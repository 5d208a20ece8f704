/*
 * Toggles the current user's praise on one study material through m_study/praise.json. The server
 * decides whether the call adds or withdraws the praise, so one request serves both cases, and the
 * reply is decoded only as a bare Object.
 */
package com.renmeren.kaoba.engine.task.find;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Praises a study material, or withdraws the praise when the user already gave it.
 */
public class StudyPraiseTask extends BaseTask<Object, Failure, Object> {

    private final int id;
    private final int qbankId;

    public StudyPraiseTask(Object tag, int id, int qbankId,
            TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.id = id;
        this.qbankId = qbankId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // Both ids are ints. The bank id goes out as qbankid, the same key the study list request
        // uses.
        params = addParam(params, "id", id);
        params = addParam(params, "qbankid", qbankId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_study/praise.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
