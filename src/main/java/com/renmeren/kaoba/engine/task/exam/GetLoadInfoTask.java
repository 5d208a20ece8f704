/*
 * Sends qbankid, qid and type to the bank-download endpoint and parses the reply as
 * ExamLib.DownInfo; all three are always sent, so a whole-bank request still carries whatever qid
 * the caller gave.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.datacache.dto.ExamLib.DownInfo;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Asks where a bank's file is downloaded from, with its size and MD5. type is
 * DownInfo.LOAD_OFFLINE for the whole bank.
 */
public class GetLoadInfoTask extends BaseTask {
    private long qbankId;
    private long qid;
    /**
     * type is sent unchanged as an int; the task does not check it against the DownInfo constants.
     */
    private int type;

    public GetLoadInfoTask(Object tag, long qbankId, long qid, int type,
                           TaskCallback<DownInfo, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.qid = qid;
        this.type = type;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "qbankid", qbankId);
        params = addParam(params, "qid", qid);
        params = addParam(params, "type", type);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/qbankdown.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<DownInfo>>() {
        }.getType();
    }
}
