/*
 * Sends an order type and its parameter, both as strings, to the pay endpoint; the reply payload
 * is read as a flat string map rather than a typed object, so the callback looks up fields such as
 * the order id by key.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Makes an order for a paid item (ordertype qbank, param the bank id); the server answers the
 * order with its id, fee and status.
 */
public class PayOrderTask extends BaseTask {
    private String orderType;
    private String param;

    public PayOrderTask(Object tag, String orderType, String param,
                        TaskCallback<Map<String, String>, Failure, Object> callback) {
        super(tag, callback);
        this.orderType = orderType;
        this.param = param;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "ordertype", orderType);
        // param is a String even for a numeric bank id; for example, bank 42 is passed as "42".
        params = addParam(params, "param", param);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_order/pay.json";
    }

    @Override
    protected Type getResponseType() {
        // as strings, so that the order id reads as the server gave it ("5001", not 5001.0)
        return new TypeToken<ZHResponse<Map<String, String>>>() {
        }.getType();
    }
}
