/*
 * Stand-in for the Tencent QQ connect SDK. It grants nothing real: login hands back a local
 * identity of this device (made once and kept), so the app's own register and login can run.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    /** createInstance */
    public static Tencent a(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** isSessionValid */
    public boolean c() {
        return token.isSessionValid();
    }

    /** login */
    public int a(Activity activity, String scope, final IUiListener listener) {
        // Kept in this app's private preferences, so clearing app data yields a new openid,
        // whereas a real QQ openid stays with the account.
        SharedPreferences sp = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        if (!sp.contains("openid")) {
            sp.edit().putString("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("openid", sp.getString("openid", null));
            json.put("access_token", sp.getString("token", null));
            json.put("expires_in", "7776000");
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage()));
            return -1;
        }
        // Posted to the main thread, so onComplete comes after this has returned 0, with no user
        // step in between.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
        return 0;
    }

    /** ready: an app id and a context are there */
    public boolean a(Context context) {
        return context != null && token.appId != null;
    }

    /** setAccessToken */
    public void a(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    /** setOpenId */
    public void a(String openId) {
        token.openId = openId;
    }

    /** getQQToken */
    public QQToken i() {
        return token;
    }

    /** onActivityResult: the stand-in opens no screen of its own, so there is nothing to take */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
