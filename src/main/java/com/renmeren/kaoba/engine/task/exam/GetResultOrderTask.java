/*
 * Fetches one page of KBOrder entries for a question bank, ten per request, paged by maxId.
 * startRequest builds the query, and the base task then hands the HTTP response to handleResponse,
 * which passes it to parseResult. parseResult reads the body, parses it with the type from
 * getResponseType, and turns a null or error reply into an exception. On the first page, which is
 * the one with an empty maxId, it also reads the "topuser" object from the raw JSON and puts it
 * ahead of the listed entries.
 */
package com.renmeren.kaoba.engine.task.exam;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.improtocol.AppPreference;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.GsonHelper;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHException;
import com.dratera.lib.task.ZHResponse;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class GetResultOrderTask extends BaseTask {
    private long qbankId;
    private String maxId;

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        return parseResult(httpResponse);
    }

    public GetResultOrderTask(Object tag, long qbankId, String maxId,
                              TaskCallback<KBPageData<String, KBOrder>, Failure, Object> callback) {
        super(tag, callback);
        this.qbankId = qbankId;
        this.maxId = maxId;
    }

    @Override
    public void startRequest() {
        RequestParams params = null;
        // The user id is sent only on the first page; later pages are identified by max_id alone.
        if (TextUtils.isEmpty(maxId))
            params = addParam(params, "userid",
                    AppPreference.getInstance().getUserId());
        params = addParam(params, "qbankid", qbankId);
        params = addParam(params, "count", 10);
        params = addParam(params, "max_id", maxId);

        execute(params, null);
    }

    /**
     * Reads the body only once, because the same string is parsed twice: once as the typed
     * response and once as a raw JSONObject for the top user.
     */
    protected KBPageData<String, KBOrder> parseResult(HttpResponse response) throws Exception {
        String body = readBody(response);

        Type type = getResponseType();
        ZHResponse<KBPageData<String, KBOrder>> data = GsonHelper.getGson().fromJson(body, type);
        // Gson returns null for an empty body, so this case means the server answered with nothing
        // to parse.
        if (data == null) {
            throw new Exception(
                    "server response the request, but return nothing.");
        } else if (data.code > 0 || data.subCode > 0) {
            throw new ZHException(data.code, data.subCode, (data.code > 0) ? data.msg : data.subMsg);
        } else {
            // 当加载第一页时, 第一位用户信息是服务器返回的
            try {
                // Any failure in this block, such as a missing "data" or "topuser" key or a null
                // user, is caught below and leaves the page as the server sent it.
                if (TextUtils.isEmpty(maxId)) {
                    JSONObject object = new JSONObject(body);
                    JSONObject dataObject = object.getJSONObject("data");
                    // getString returns the nested object's JSON text, which Gson then parses into
                    // a KBOrder.
                    String topUserStr = dataObject.getString("topuser");
                    Gson gson = new Gson();
                    KBOrder topUser = gson.fromJson(topUserStr, KBOrder.class);
                    // A top user is added only when its user_id is positive. Index 0 puts it
                    // before the server's own list.
                    if (topUser.user.user_id > 0) {
                        data.data.data.add(0, topUser);
                    }
                }
            } catch (Exception e) {
                // 忽略第一位的用户信息解析的失败的错误
            }
            return data.data;
        }
    }

    @Override
    protected String getApiPath() {
        return "m_exam/result_order.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<KBPageData<String, KBOrder>>>() {
        }.getType();
    }
}
