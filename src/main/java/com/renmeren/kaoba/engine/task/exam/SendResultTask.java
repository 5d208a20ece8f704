/*
 * Sends the user id, bank id, score, time and a page size of 10 to the result endpoint, and parses
 * the returned ranking as a String-keyed KBPageData of KBOrder.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.improtocol.AppPreference;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Sends a finished mock exam's score and time (seconds) to the bank's ranking, which answers with
 * its first page.
 */
public class SendResultTask extends BaseTask {
    private long qbankId;
    private float score;
    private long time;

    public SendResultTask(Object tag, long qbankId, float score, long time,
                          TaskCallback<KBPageData<String, KBOrder>, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.score = score;
        this.time = time;
    }

    @Override
    public void startRequest() {
        // The user id is read from AppPreference when the request starts, not when the task is
        // built, so it is the stored user id at send time.
        RequestParams params = addParam(null, "userid", AppPreference.getInstance().getUserId());
        params = addParam(params, "qbankid", qbankId);
        // score stays a float, so a value such as 87.5 is sent with its fraction.
        params = addParam(params, "score", score);
        params = addParam(params, "time", time);
        params = addParam(params, "count", 10);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/result_order.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, KBOrder>>>() {
        }.getType();
    }
}
