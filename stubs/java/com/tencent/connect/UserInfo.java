/* Stand-in for the Tencent QQ connect SDK: get_user_info answers the local profile of a valid token. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** getUserInfo */
    public void a(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("nickname", "QQ" + token.openId.substring(0, 4));
                    json.put("gender", "男");
                    listener.onComplete(json);
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                }
            }
        });
    }
}
