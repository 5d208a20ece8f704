/*
 * Pages through a bank's users by cursor. The constructor stores the bank id, category and maxId,
 * startRequest sends them with a page size fixed at 10, and the reply is parsed as a String-keyed
 * KBPageData of KBUser.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.datacache.dto.KBUser;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * One page (10) of the users who downloaded a bank, after the max_id cursor.
 */
public class GetBankUserTask extends BaseTask {
    private long qbankId;
    /**
     * category is passed through as a free string with no check here.
     */
    private String category;
    private String maxId;

    public GetBankUserTask(Object tag, long qbankId, String category, String maxId,
                           TaskCallback<KBPageData<String, KBUser>, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.category = category;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "qbankid", qbankId);
        params = addParam(params, "category", category);
        // The page size is hard-coded, so changing it here changes the page length for every
        // caller.
        params = addParam(params, "count", 10);
        params = addParam(params, "max_id", maxId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/qbankusers.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, KBUser>>>() {
        }.getType();
    }
}
