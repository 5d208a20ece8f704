/*
 * Bridges the exam API's untyped TaskCallback to a FragLibList$OnLibListCallback for the pages of
 * one user's libraries.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

/**
 * Passes a KBPageData result to the callback's onSuccess and a Failure to onFailure. Any other
 * type fails the cast.
 */
class FragLibList$UserLibListener$PageCallback extends TaskCallback {
    final FragLibList$UserLibListener listener;
    final FragLibList$OnLibListCallback callback;

    FragLibList$UserLibListener$PageCallback(FragLibList$UserLibListener listener, FragLibList$OnLibListCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * The untyped overrides only cast and delegate, so all real handling lives in the fragment's
     * callback.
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
     * The page is handed on unchanged, including the cursor the fragment needs to request the
     * following page.
     */
    public void onSuccess(KBPageData<String, ExamLib> data) {
        callback.onSuccess(data);
    }

    public void onFailure(Failure failure) {
        callback.onFailure(failure);
    }
}
