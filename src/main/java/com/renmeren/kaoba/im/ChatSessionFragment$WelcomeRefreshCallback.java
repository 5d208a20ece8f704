/*
 * Task callback whose only effect is recording, through PreferenceUtil.setAssistantTime, the
 * moment the task succeeded.
 */
package com.renmeren.kaoba.im;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Callback for the 8-hour session refresh. Only success stores the time, so a failed refresh is
 * tried again on the next open.
 */
class ChatSessionFragment$WelcomeRefreshCallback extends TaskCallback {

    final ChatSessionFragment fragment;

    ChatSessionFragment$WelcomeRefreshCallback(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onFailure(Failure failure) {

    }

    @Override
    public void onFailure(Object error) {
        // The cast makes Java choose the Failure overload instead of this one, so the call does
        // not recurse. The error must be a Failure, or the cast throws.
        onFailure((Failure) error);
    }

    @Override
    public void onSuccess(Object result) {
        PreferenceUtil.setAssistantTime(System.currentTimeMillis());
    }

}
