/*
 * Turns an untyped task callback into calls on the list fragment. The Object overloads cast the
 * result to a page of ExamLib, or to a Failure, and forward it to FragLibList.onLoadSucessfully or
 * onLoadFailed.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

public class FragLibList$OnLibListCallback extends TaskCallback {

    final FragLibList owner;

    public FragLibList$OnLibListCallback(FragLibList owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object data) {
        onSuccess((KBPageData<String, ExamLib>) data);
    }

    @Override
    public void onFailure(Object failure) {
        onFailure((Failure) failure);
    }

    public void onSuccess(KBPageData<String, ExamLib> data) {
        owner.onLoadSucessfully(data);
    }

    public void onFailure(Failure failure) {
        owner.onLoadFailed(failure);
    }
}
