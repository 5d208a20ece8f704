/*
 * Carries five report fields from the constructor straight into the request to the error-report
 * endpoint, in a fixed order, and expects a ZHResponse with a plain Object payload, so nothing
 * typed comes back.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Reports an error in a question: its bank and id, the kind of error (an index of
 * jiucuo_leix_all), the options shown and the user's reason.
 */
public class ReportErrorTask extends BaseTask {
    private long qbankId;
    private int type;
    /**
     * The question id is a String while the bank id is a long; both are sent as given.
     */
    private String qId;
    private String options;
    private String reason;

    public ReportErrorTask(Object tag, long qbankId, int type, String qId, String options, String reason,
                           TaskCallback<Object, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.type = type;
        this.qId = qId;
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "qbankid", qbankId);
        // type is the error-kind index, sent as an int without a range check against that list.
        params = addParam(params, "type", type);
        params = addParam(params, "qid", qId);
        params = addParam(params, "options", options);
        params = addParam(params, "reason", reason);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/error_report.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }
}
