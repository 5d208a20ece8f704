/*
 * Loads one page of the course catalogue from m_course/list.json. The constructor fixes every
 * filter, and startRequest sends all of them as query parameters. The reply is decoded into a page
 * of KBCourseListInfo entries together with KBVideoClassInfo data. Getting another page means
 * building a new task with a different page and the same other filters.
 */
package com.renmeren.kaoba.engine.task.find;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.dto.KBCourseListInfo;
import com.renmeren.kaoba.engine.dto.KBVideoClassInfo;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBCourseListPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of courses of a publisher (0 for all) for a bank; type 1 lists videos, 0 trial lessons.
 */
public class GetCourseListTask extends BaseTask<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> {

    /**
     * Per the class contract, 0 means courses of all publishers, and any other value limits the
     * list to that one publisher.
     */
    private final long publicId;
    private final int page;
    private final int type;
    private final int sort;
    private final int city;
    /**
     * The bank id is a String here, while the feed tasks hold qbankid as a long. Both are sent
     * under the same parameter name.
     */
    private final String bankId;
    private final String name;

    public GetCourseListTask(Object tag, long publicId, int page, int type, int sort, int city, String bankId, String name,
            TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> callback) {
        super(tag, callback);
        this.publicId = publicId;
        this.page = page;
        this.type = type;
        this.sort = sort;
        this.city = city;
        this.bankId = bankId;
        this.name = name;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "public_id", publicId);
        // page is a page number, not a cursor as in the feed tasks, so callers count pages
        // themselves.
        params = addParam(params, "page", page);
        params = addParam(params, "type", type);
        params = addParam(params, "sort", sort);
        params = addParam(params, "city", city);
        params = addParam(params, "qbankid", bankId);
        params = addParam(params, "name", name);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_course/list.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>>>() {
        }.getType();
    }
}
