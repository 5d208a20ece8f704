/* Stand-in for the Tencent QQ connect SDK: the signed-in openid and access token. */
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public String openId;
    public String accessToken;
    public long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }
}
