/*
 * Adapts the untyped TaskCallback used by the exam API to a FragLibList$OnLibListCallback, so the
 * fragment receives typed page data.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

/**
 * Forwards a paged result to the fragment callback. returnVal must be a KBPageData and failure a
 * Failure, or the cast throws.
 */
class FragLibList$MyLibListener$PageCallback extends TaskCallback {
    final FragLibList$MyLibListener listener;
    final FragLibList$OnLibListCallback callback;

    FragLibList$MyLibListener$PageCallback(FragLibList$MyLibListener listener, FragLibList$OnLibListCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Both untyped overrides cast, then delegate to the typed overloads below, which only hand the
     * value on.
     */
    @Override
    public void onSuccess(Object returnVal) {
        onSuccess((KBPageData<String, ExamLib>) returnVal);
    }

    @Override
    public void onFailure(Object failure) {
        onFailure((Failure) failure);
    }

    /**
     * No filtering or copying happens here; the page object reaches the fragment exactly as the
     * API returned it.
     */
    public void onSuccess(KBPageData<String, ExamLib> data) {
        callback.onSuccess(data);
    }

    /**
     * Failures are forwarded as they are, with no retry, so the fragment's callback decides what
     * the user sees.
     */
    public void onFailure(Failure failure) {
        callback.onFailure(failure);
    }
}
