/*
 * Base for the app's HTTP tasks: subclasses supply an API path, a response type and startRequest,
 * while this class fixes the base URL, appends the shared request parameters and turns errors into
 * Failure objects. The full URL is Configuration's base URL followed by the subclass path.
 * Converting a failure can also notify the application, but only while a token is stored.
 */
package com.renmeren.kaoba.engine.task;

import android.text.TextUtils;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.app.Configuration;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.app.KBPreference;
import com.renmeren.kaoba.utils.KBGlobalString;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.utils.IMUtils;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.HttpTask;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHException;
import com.dratera.lib.util.StringUtil;

public abstract class BaseTask<S, F, P> extends HttpTask<S, F, P> {

    /**
     * Shortcut that passes true for postExecuted.
     */
    public BaseTask(Object groupTag, TaskCallback<S, F, P> callback) {
        super(groupTag, callback, true);
    }

    public BaseTask(Object groupTag, TaskCallback<S, F, P> callback,
            boolean postExecuted) {
        super(groupTag, callback, postExecuted);
    }

    @Override
    public F toFailure(Throwable error, String tip) {
        // Without a stored token, or for errors other than ZHException, the status code is never
        // inspected.
        if (!StringUtil.isNullOrEmpty(AppPreference.getInstance().getToken())
                && error instanceof ZHException) {
            ZHException ze = (ZHException) error;
            switch (ze.status_code) {
            case 2001:
            case 2101:
                // Codes 2001 and 2101 send MSG_DISCONNECT to the application handler and cancel
                // this task; any other code only yields the Failure.
                KBApplication.getInstance().getHandler()
                        .sendEmptyMessage(KBApplication.MSG_DISCONNECT);
                cancel();
                break;

            default:
                break;
            }
        }
        // Every path returns a new Failure; the cast to F holds for subclasses that declare F as
        // Failure, as all the subclasses here do.
        return (F) new Failure(tip, error);
    }

    @Override
    public String getFullUrl() {
        return getBaseUrl() + getApiPath();
    }

    @Override
    protected String getBaseUrl() {
        return Configuration.getBaseUrl();
    }

    /**
     * Starts from whatever the parent built and creates empty params when it returns null, so the
     * shared fields are always present.
     */
    @Override
    public RequestParams buildParams(RequestParams params) {
        RequestParams p = super.buildParams(params);

        if (p == null) {
            p = new RequestParams();
        }

        p.put("device_id", PreferenceUtil.getAppSecret());
        p.put("client_version", IMUtils.initVersion());
        p.put("access_token", PreferenceUtil.getAppToken());
        p.put("cuid", String.valueOf(PreferenceUtil.getUserId()));
        p.put("platform", KBGlobalString.getPlatform());
        p.put("app_chid", String.valueOf(0));
        p.put("appid", KBApplication.appContext.getPackageName());

        // extra parameters stored as "key:value" pairs separated by commas
        String location = KBPreference.getInstance().getAppLocation();
        // Parsing runs only when a comma appears after the first character: "a:1,b:2" adds a=1 and
        // b=2, while a lone "a:1" adds nothing.
        if (!TextUtils.isEmpty(location) && location.indexOf(",") > 0) {
            String[] locations = location.split(",");
            for (String loc : locations) {
                String[] keyValue = loc.split(":");
                p.put(keyValue[0], keyValue[1]);
            }
        }

        return p;
    }
}
