/* Stand-in for the Sina Weibo SDK: authorisation callbacks (a(Bundle) done, a() cancelled, a(WeiboException) failed). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void a(Bundle values);

    void a(WeiboException e);

    void a();
}
