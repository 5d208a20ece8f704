/*
 * One task with two request shapes. The bank constructor fills qbankId and filter, while the
 * publisher constructor chains to it with qbankId 0 and filter null and then sets publicId and
 * type. startRequest picks the shape from publicId alone, and both shapes end with filter and
 * page, sent to the same list endpoint and parsed as a String-keyed page of KBActivity.
 */
package com.renmeren.kaoba.engine.task.activity;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.activity.KBActivity;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the activities of a bank, or of a publisher (with the link's type).
 */
public class GetActivitysTask extends BaseTask<KBPageData<String, KBActivity>, Failure, Object> {

    private final long qbankId;
    private final String filter;
    private final int page;
    /**
     * These are not final because only the publisher constructor sets publicId and type, after
     * delegating; on the bank path both stay 0.
     */
    private long publicId;
    private int type;

    public GetActivitysTask(Object tag, long qbankId, String filter, int page,
            TaskCallback<KBPageData<String, KBActivity>, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.filter = filter;
        this.page = page;
    }

    public GetActivitysTask(Object tag, long publicId, int type, int page,
            TaskCallback<KBPageData<String, KBActivity>, Failure, Object> callback) {
        this(tag, 0, null, page, callback);
        this.publicId = publicId;
        this.type = type;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // Any publicId above 0 takes the publisher branch: publicId 7, type 1 and page 2 add
        // public_id=7 and type=1. A publicId of 0 or below falls back to qbankid, which the
        // publisher constructor left at 0.
        if (publicId > 0) {
            params = addParam(params, "public_id", publicId);
            params = addParam(params, "type", type);
        } else {
            params = addParam(params, "qbankid", qbankId);
        }
        params = addParam(params, "filter", filter);
        params = addParam(params, "page", page);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_activity/list.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, KBActivity>>>() {
        }.getType();
    }
}
