/*
 * Fetches the video data of one chapter from m_course/chapter.json. The only request parameter is
 * the chapter id. The response type nests KBVideoPlayInfo twice, once for the chapter's own items
 * and once inside KBOtherVideoPlayInfo for the groups beside it, so Gson decodes both levels in
 * one pass.
 */
package com.renmeren.kaoba.engine.task.find;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.dto.KBOtherVideoPlayInfo;
import com.renmeren.kaoba.engine.dto.KBVideoPlayInfo;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBChapterVideoPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads the videos of one chapter (course) with the other groups of videos beside it.
 */
public class GetChapterVideoInfoTask extends BaseTask<KBChapterVideoPageData<KBVideoPlayInfo, KBOtherVideoPlayInfo<KBVideoPlayInfo>>, Failure, Object> {

    private final int id;

    public GetChapterVideoInfoTask(Object tag, int id,
            TaskCallback<KBChapterVideoPageData<KBVideoPlayInfo, KBOtherVideoPlayInfo<KBVideoPlayInfo>>, Failure, Object> callback) {
        super(tag, callback);
        this.id = id;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        params = addParam(params, "id", id);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_course/chapter.json";
    }

    @Override
    protected Type getResponseType() {
        // The whole nested generic type must be spelled out here. If an inner argument is dropped,
        // Gson fills those items with LinkedTreeMap maps instead of DTOs.
        return new TypeToken<ZHResponse<KBChapterVideoPageData<KBVideoPlayInfo, KBOtherVideoPlayInfo<KBVideoPlayInfo>>>>() {
        }.getType();
    }
}
