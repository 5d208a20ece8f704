/*
 * Syncs reference data with the server by sending hashes of the local area and class data and,
 * when one is known, the version of a question bank. The reply, a DataExchangeRsp, is written to
 * local storage in parseResult before it reaches the callback. Class info and city info are saved
 * through the category database. A non-empty version string updates the version and size of the
 * library whose id is stored in preferences as the current one.
 */
package com.renmeren.kaoba.engine.task.exam;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;
import com.dratera.lib.util.StringUtil;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;

public class SyncDataTask extends BaseTask {
    private final String areaMd5;
    private final String classMd5;
    private final long qbankId;
    private final String qbankVersion;

    public SyncDataTask(Object tag, String areaMd5, String classMd5,
                        long qbankId, String qbankVersion,
                        TaskCallback<DataExchangeRsp, Failure, Object> callback) {
        super(tag, callback);
        this.areaMd5 = areaMd5;
        this.classMd5 = classMd5;
        this.qbankId = qbankId;
        this.qbankVersion = qbankVersion;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "areamd5", areaMd5);
        params = addParam(params, "classmd5", classMd5);
        // qbankid is sent only together with a non-null version, so a bank id given without a
        // version is left out.
        if (qbankVersion != null) {
            params = addParam(params, "qbankid", qbankId);
            params = addParam(params, "qbankversion", qbankVersion);
        }
        // Adds default_qbanks=1 whenever PreferenceUtil reports that no library has been
        // downloaded.
        if (!PreferenceUtil.isDownLib()) {
            params = addParam(params, "default_qbanks", 1);
        }
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_other/datachange.json";
    }

    protected DataExchangeRsp parseResult(HttpResponse response) throws Exception {
        DataExchangeRsp data = (DataExchangeRsp) super.handleResponse(response);
        // A null reply skips every database write and is passed on as null.
        if (data != null) {
            CategoryDbHelper.getInstance().getCategoryDao().save(data.classInfo);
            CategoryDbHelper.getInstance().getCityDao().save(data.cityInfos);
            // The version update is keyed by the current lib id from preferences, not by the
            // qbankId this task was built with.
            if (!StringUtil.isNullOrEmpty(data.version)) {
                ExamDbHelper.getInstance().getLibDao()
                        .updateVersion(PreferenceUtil.getInstance().getCurLibId(), data.version, data.size);
            }
        }
        return data;
    }

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        return parseResult(httpResponse);
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<DataExchangeRsp>>() {
        }.getType();
    }
}
