/*
 * Stores one profile field for a user through m_user/saveauth.json. The constructor takes the
 * values first and the Context last, unlike most tasks. startRequest sends the user id, field
 * name, value and display name. getResponseType is not overridden, so decoding of the reply is
 * left to BaseTask.
 */
package com.renmeren.kaoba.engine.task.im;

import android.content.Context;

import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;

/**
 * Saves one piece of the user's profile: opType names it, authInfo is its value and showName the
 * name shown with it.
 */
public class SaveAuthInfoTask extends BaseTask<Object, Failure, Object> {

    private final long userId;
    private final String opType;
    private final String authInfo;
    private final String showName;

    public SaveAuthInfoTask(long userId, String opType, String authInfo, String showName,
            Context context, TaskCallback<Object, Failure, Object> callback) {
        super(context, callback);
        this.userId = userId;
        this.opType = opType;
        this.authInfo = authInfo;
        this.showName = showName;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // userId is a long here and goes out as userid, while the profile list tasks hold the user
        // id as a String.
        params = addParam(params, "userid", userId);
        params = addParam(params, "op_type", opType);
        params = addParam(params, "auth_info", authInfo);
        params = addParam(params, "show_name", showName);
        execute(params, null);
    }

    @Override
    protected String getApiPath() {
        return "m_user/saveauth.json";
    }
}
