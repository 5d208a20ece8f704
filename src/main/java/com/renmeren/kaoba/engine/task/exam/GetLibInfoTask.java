/*
 * Takes only a bank id, sends it as qbankid to the bank-info endpoint and has the reply parsed as
 * a ZHResponse of ExamLib, which the callback receives.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Fetches one bank's details.
 */
public class GetLibInfoTask extends BaseTask {
    private long qbankId;

    public GetLibInfoTask(Object tag, long qbankId,
                          TaskCallback<ExamLib, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "qbankid", qbankId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/qbankinfo.json";
    }

    @Override
    protected Type getResponseType() {
        // Unlike the bank search task, this task merges no local download state into the ExamLib;
        // it is delivered as parsed.
        return new TypeToken<ZHResponse<ExamLib>>() {
        }.getType();
    }
}
