/*
 * Pages through a bank's study materials through m_study/list.json. startRequest sends the bank
 * id, page size, type and cursor. The base class decodes the body as KBStudyStuffRsp through
 * getResponseType, and handleResponse reshapes that into the KBPageData named in the callback
 * type, which is the same paging type the other list tasks use.
 */
package com.renmeren.kaoba.engine.task.find;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;
import com.renmeren.kaoba.engine.dto.KBStudyStuffRsp;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Loads count study materials of a bank after the cursor maxId (null for the first page).
 */
public class GetStudyStuffTask extends BaseTask<KBPageData<String, KBStudyStuffInfo>, Failure, Object> {

    private final long qbankId;
    private final int count;
    private final String type;
    private final String maxId;

    public GetStudyStuffTask(Object tag, long qbankId, int count, String type, String maxId,
            TaskCallback<KBPageData<String, KBStudyStuffInfo>, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.count = count;
        this.type = type;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "qbankid", qbankId);
        params = addParam(params, "count", count);
        params = addParam(params, "type", type);
        params = addParam(params, "max_id", maxId);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_study/list.json";
    }

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        // The cast works only if super.handleResponse returns the data object decoded with
        // getResponseType. Changing that type without changing this cast throws a
        // ClassCastException at runtime.
        KBStudyStuffRsp rsp = (KBStudyStuffRsp) super.handleResponse(httpResponse);
        KBPageData<String, KBStudyStuffInfo> page = new KBPageData<String, KBStudyStuffInfo>();
        // A null list becomes an empty one, so the page's data is never null. A list that is
        // present is copied into a new ArrayList, so later edits to the page leave rsp.datas
        // alone.
        page.data = rsp.datas != null ? new ArrayList<KBStudyStuffInfo>(rsp.datas) : new ArrayList<KBStudyStuffInfo>();
        // The server's next id becomes maxId, the cursor for the next task. For example, a nextId
        // of "120" makes the next request send max_id=120.
        page.maxId = rsp.nextId;
        // pageIsLast carries over unchanged, so the caller can tell whether more pages exist.
        page.page_is_last = rsp.pageIsLast;
        return page;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBStudyStuffRsp>>() {
        }.getType();
    }
}
