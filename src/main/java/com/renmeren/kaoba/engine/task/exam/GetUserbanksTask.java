/*
 * Fetches one page of a user's question banks, ten per request, paged by maxId. The base task
 * parses the reply with the type from getResponseType. parseResult then copies local fields from
 * the matching libraries in the local database onto each returned entry, so the page reflects what
 * is stored on the device.
 */
package com.renmeren.kaoba.engine.task.exam;

import android.util.LongSparseArray;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;

public class GetUserbanksTask extends BaseTask {
    private long userId;
    private String maxId;

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        return parseResult(httpResponse);
    }

    public GetUserbanksTask(Object tag, long userId, String maxId,
                            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        super(tag, callback);
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "userid", userId);
        params = addParam(params, "count", 10);
        params = addParam(params, "max_id", maxId);

        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_user/userqbanks.json";
    }

    protected KBPageData<String, ExamLib> parseResult(HttpResponse response) throws Exception {
        // The base class does the generic parsing; its result is cast to the page type declared in
        // getResponseType.
        KBPageData<String, ExamLib> result = (KBPageData<String, ExamLib>) super.handleResponse(response);
        // A null page, or a page with no list, is returned as it is, with no database lookup.
        if (result == null || result.data == null) {
            return result;
        }

        // Loads all local libraries once, keyed by lib id, so that each entry costs one map
        // lookup.
        LongSparseArray<ExamLib> dbLibs = ExamDbHelper.getInstance().getLibDao().getLibArray();

        for (ExamLib lib : result.data) {
            ExamLib dbLib = dbLibs.get(lib.lib_id);
            if (dbLib != null) {
                // Refreshes the local record before copying, so the copied fields are current.
                // Banks with no local record keep only the server's values.
                dbLib.refreshLoadInfo();
                lib.copyLocalFieldFrom(dbLib);
            }
        }

        return result;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, ExamLib>>>() {
        }.getType();
    }

}
