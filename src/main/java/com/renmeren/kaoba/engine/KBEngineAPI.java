/*
 * Declares the general engine operations: select lists by key, a welcome message for the
 * assistant, user feedback and a banner for a bank. Each method is void and reports its result or
 * a Failure through the TaskCallback.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.banner.KBBanner;
import com.renmeren.kaoba.dto.profile.IdTitle;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

public interface KBEngineAPI {

    public void getSelectLists(Object tag, String key,
            TaskCallback<ArrayList<IdTitle>, Failure, Object> callback);

    public void sendWelcomeForAssistant(Object tag, long uid, String jobStatus,
            TaskCallback<Object, Failure, Object> callback);

    public void sendFeedback(Object tag, String opinion, String contact,
            TaskCallback<Object, Failure, Object> callback);

    public void getBanner(Object tag, long qbankId,
            TaskCallback<KBBanner, Failure, Object> callback);
}
