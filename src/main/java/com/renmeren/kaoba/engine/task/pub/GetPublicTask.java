/*
 * Lists publishers one page at a time from m_public/list.json. The page number and an optional
 * search keyword are sent, and the reply is decoded as a KBPageData of PublicData. Paging works by
 * page number, not by a cursor as in the feed and study lists.
 */
package com.renmeren.kaoba.engine.task.pub;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.pub.PublicData;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of publishers, optionally those whose name holds keyword.
 */
public class GetPublicTask extends BaseTask<KBPageData<String, PublicData>, Failure, Object> {

    private final int page;
    private final String keyword;

    public GetPublicTask(Object tag, int page, String keyword,
            TaskCallback<KBPageData<String, PublicData>, Failure, Object> callback) {
        super(tag, callback);
        this.page = page;
        this.keyword = keyword;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "page", page);
        // keyword goes out after page. The class contract makes it optional.
        params = addParam(params, "keyword", keyword);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_public/list.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, PublicData>>>() {
        }.getType();
    }
}
