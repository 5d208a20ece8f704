/*
 * Requests a page of a publisher's banks, then enriches it. handleResponse lets BaseTask parse the
 * reply and loads the locally stored banks once into a map keyed by id. For every returned bank
 * that is also stored locally, it refreshes the stored copy's load info and copies its local
 * fields onto the returned one.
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

/**
 * Searches the banks of one publisher by year and keyword, 10 per page, paging by max_id, with the
 * same local-field merge as SearchLibTask.
 */
public class SearchQbankLibTask extends BaseTask {
    private long publicId;
    private int year;
    private String keyword;
    private String maxId;

    public SearchQbankLibTask(Object tag, long publicId, int year, String keyword, String maxId,
                              TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        super(tag, callback);
        this.publicId = publicId;
        this.year = year;
        this.keyword = keyword;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "public_id", publicId);
        params = addParam(params, "year", year);
        params = addParam(params, "keyword", keyword);
        params = addParam(params, "count", 10);
        params = addParam(params, "max_id", maxId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/qbanksearch.json";
    }

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        // The unchecked cast rests on getResponseType naming the same KBPageData type; a null
        // result or a null data list is returned untouched.
        KBPageData<String, ExamLib> result = (KBPageData<String, ExamLib>) super.handleResponse(httpResponse);
        if (result == null || result.data == null) {
            return result;
        }
        // All local banks are read once per page, so the loop does one map lookup per item instead
        // of one query per item.
        LongSparseArray<ExamLib> dbLibs = ExamDbHelper.getInstance().getLibDao().getLibArray();
        for (ExamLib lib : result.data) {
            // Banks not stored locally keep only the server's fields; for example, with 10 results
            // of which 3 are stored, only those 3 get local fields.
            ExamLib dbLib = dbLibs.get(lib.lib_id);
            if (dbLib != null) {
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
