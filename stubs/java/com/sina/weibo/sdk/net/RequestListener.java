/* Stand-in for the Sina Weibo SDK: a request's callbacks (a(String) done, a(WeiboException) failed). */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void a(String response);

    void a(WeiboException e);
}
