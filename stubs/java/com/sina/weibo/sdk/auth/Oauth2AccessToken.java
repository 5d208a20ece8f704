/* Stand-in for the Sina Weibo SDK: the access token handed back by authorisation. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresAt;

    /** parses the authorisation result */
    public static Oauth2AccessToken a(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = values.getString("uid");
            t.token = values.getString("access_token");
            String expires = values.getString("expires_in");
            t.expiresAt = expires == null ? 0 : System.currentTimeMillis() + Long.parseLong(expires) * 1000;
        }
        return t;
    }

    /** valid: has a token that has not expired */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    /** uid */
    public String c() {
        return uid;
    }

    /** token */
    public String d() {
        return token;
    }
}
