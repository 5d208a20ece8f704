/*
 * Requests banner data for a question bank and pay type from the m_other/banner.json endpoint, and
 * has the base task parse the reply as a ZHResponse wrapping a KBBanner for the callback given at
 * construction.
 */
package com.renmeren.kaoba.banner;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

public class GetBannerTask extends BaseTask<KBBanner, Failure, Object> {
    private long qbankId = -1;
    private int payType = 0;

    public GetBannerTask(Object cancelTag,
            TaskCallback<KBBanner, Failure, Object> callback, long qbankId, int payType) {
        super(cancelTag, callback);
        this.qbankId = qbankId;
        this.payType = payType;
    }

    @Override
    public void startRequest() {
        // Chains addParam from null so the request carries the qbankid and pay_type pairs.
        execute(addParam(addParam(null, "qbankid", qbankId), "pay_type", payType), null);
    }

    @Override
    protected String getApiPath() {
        return "m_other/banner.json";
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument that erasure would drop.
        return new TypeToken<ZHResponse<KBBanner>>() {
        }.getType();
    }
}
