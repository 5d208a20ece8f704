/* Stand-in for the Tencent Weibo SDK (sign-in service not served by any registry): a request's result callback. */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    void a(Object result);
}
