/* Stand-in for the Sina Weibo SDK: users/show answers the local profile of the stand-in's own identity. */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** show(uid) */
    public void a(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.a() || !String.valueOf(uid).equals(token.c())) {
                    listener.a(new WeiboException("invalid token"));
                } else {
                    listener.a("{\"id\":" + uid + ",\"screen_name\":\"weibo" + uid % 10000 + "\",\"gender\":\"n\"}");
                }
            }
        });
    }
}
