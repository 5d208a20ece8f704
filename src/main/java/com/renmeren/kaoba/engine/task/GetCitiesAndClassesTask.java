/*
 * Requests area and category data from m_other/datachange.json, sending the md5 values the caller
 * holds, and has Gson decode the reply as ZHResponse<KBDataExchangeRsp>. The bank id and version
 * are sent only as a pair.
 */
package com.renmeren.kaoba.engine.task;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.dto.KBDataExchangeRsp;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

public class GetCitiesAndClassesTask extends BaseTask<KBDataExchangeRsp, Failure, Object>{

    private final String areaMd5;
    private final String classMd5;
    private final String qbankVersion;
    private final long qbankId;
    
    public GetCitiesAndClassesTask(Object groupTag, String areaMd5, String classMd5,
                                    long qbankId, String qbankVersion, TaskCallback<KBDataExchangeRsp, Failure, Object> callback) {
        super(groupTag, callback);
        this.areaMd5 = areaMd5;
        this.classMd5 = classMd5;
        this.qbankId = qbankId;
        this.qbankVersion = qbankVersion;
    }

    @Override
    public void startRequest() {
        // The first call passes null, and each returned object is fed into the next call.
        RequestParams params = addParam(null, "areamd5", areaMd5);
        params = addParam(params, "classmd5", classMd5);
        // The id is sent only with a non-null version: a null qbankVersion, for example, sends
        // areamd5 and classmd5 alone, whatever qbankId holds.
        if (this.qbankVersion != null) {
            params = addParam(params, "qbankid", qbankId);
            params = addParam(params, "qbankversion", qbankVersion);
        }
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_other/datachange.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBDataExchangeRsp>>() {
        }.getType();
    }
}
