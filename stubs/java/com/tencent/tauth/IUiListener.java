/* Stand-in for the Tencent QQ connect SDK: callbacks of a sign-in or an API call. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
