/*
 * Stand-in for the Sina Weibo SDK. It grants nothing real: authorisation hands back a local
 * identity of this device (made once and kept), so the app's own register and login can run.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class WeiboAuth {
    private final Context context;
    private final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
    }

    /** authorize */
    public void a(final WeiboAuthListener listener, int type) {
        SharedPreferences sp = context.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
        if (!sp.contains("uid")) {
            sp.edit().putString("uid", String.valueOf(1000000000L + new Random().nextInt(1000000000)))
                    .putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final Bundle values = new Bundle();
        values.putString("uid", sp.getString("uid", null));
        values.putString("access_token", sp.getString("token", null));
        values.putString("expires_in", "86400");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(values);
            }
        });
    }

}
