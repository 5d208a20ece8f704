/* Stand-in for the Tencent Weibo SDK: a request's result (j() success, c() the JSON answer). */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
    private final boolean success;
    private final Object obj;

    public ModelResult(boolean success, Object obj) {
        this.success = success;
        this.obj = obj;
    }

    public boolean j() {
        return success;
    }

    public Object c() {
        return obj;
    }
}
