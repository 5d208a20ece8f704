/*
 * Loads a page of the courses a user owns from m_user/mycourses.json. The user id and the page
 * index, both Strings, make up the query. The reply decodes into the same KBCourseListPageData
 * type as GetCourseListTask, so both lists share one page shape.
 */
package com.renmeren.kaoba.engine.task.profile;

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
 * Loads one page of the user's own courses.
 */
public class GetMyCourseListTask extends BaseTask<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> {

    private final String userId;
    /**
     * The page index is held as a String and sent as page, whereas GetCourseListTask sends an int
     * page.
     */
    private final String pageIndex;

    public GetMyCourseListTask(Object tag, String userId, String pageIndex,
            TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> callback) {
        super(tag, callback);
        this.userId = userId;
        this.pageIndex = pageIndex;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "userid", userId);
        params = addParam(params, "page", pageIndex);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_user/mycourses.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>>>() {
        }.getType();
    }
}
