/* Stand-in for the Tencent Weibo SDK: user/info answers the local profile of a token the stand-in gave out. */
package com.tecent.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

public class TCUserAPI {

    /** getUserInfo */
    public static void a(final Context context, final String accessToken, final String uid,
            final HttpCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TCAuthWebViewActivity.isGranted(context, accessToken, uid)) {
                    callback.a(new ModelResult(false, null));
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("nick", "tc" + uid);
                    data.put("sex", 1);
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("data", data);
                    callback.a(new ModelResult(true, json));
                } catch (Exception e) {
                    callback.a(new ModelResult(false, null));
                }
            }
        });
    }
}
