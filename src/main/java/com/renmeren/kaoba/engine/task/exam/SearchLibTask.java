/*
 * Searches question banks by class, province, city, year, keyword and bank type, and returns ten
 * results per page, paged by maxId. Each filter is passed through to the query as given. After the
 * base class parses the reply, each result that matches a library stored on the device gets that
 * library's local fields. The merge works the same way as the one for a user's bank list.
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
import com.dratera.lib.util.MLog;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;

public class SearchLibTask extends BaseTask {
    private int classId;
    private int province;
    private int city;
    private int year;
    private String keyword;
    private int bankType;
    private String maxId;

    /**
     * The bank type comes after maxId in the argument list, but it is sent last in the query.
     */
    public SearchLibTask(Object tag, int classId, int province, int city,
                         int year, String keyword, String maxId, int banktype,
                         TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        super(tag, callback);
        this.classId = classId;
        this.province = province;
        this.city = city;
        this.year = year;
        this.keyword = keyword;
        this.maxId = maxId;
        this.bankType = banktype;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "classid", classId);
        params = addParam(params, "province", province);
        params = addParam(params, "city", city);
        params = addParam(params, "year", year);
        params = addParam(params, "keyword", keyword);
        params = addParam(params, "count", 10);
        params = addParam(params, "max_id", maxId);
        params = addParam(params, "banktype", bankType);

        execute(params, null);
        // Logs after execute has been called, showing the relative API path together with the
        // parameters that were sent.
        MLog.i("http", "url is: " + getApiPath() + " ,params is: " + params);
    }

    @Override
    protected String getApiPath() {
        return "m_exam/qbanksearch.json";
    }

    protected KBPageData<String, ExamLib> parseResult(HttpResponse response) throws Exception {
        // The base class parses the reply into the page type from getResponseType, and the result
        // is cast to it.
        KBPageData<String, ExamLib> result = (KBPageData<String, ExamLib>) super.handleResponse(response);
        // A null page, or a page with no list, is returned without reading the database.
        if (result == null || result.data == null) {
            return result;
        }

        // Reads every local library once per page, keyed by lib id, for the lookups below.
        LongSparseArray<ExamLib> dbLibs = ExamDbHelper.getInstance().getLibDao().getLibArray();

        for (ExamLib lib : result.data) {
            ExamLib dbLib = dbLibs.get(lib.lib_id);
            if (dbLib != null) {
                // Refreshes the local record first so the fields copied onto the search result are
                // current. Results with no local record stay as the server sent them.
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

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        return parseResult(httpResponse);
    }
}
