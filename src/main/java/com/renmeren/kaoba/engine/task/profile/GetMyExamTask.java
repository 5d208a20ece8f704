/*
 * Narrows GetUserbanksTask to the signed-in user. The constructor reads the user id from
 * PreferenceUtil and passes it to the parent along with the cursor.
 */
package com.renmeren.kaoba.engine.task.profile;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.engine.task.exam.GetUserbanksTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

/**
 * Loads one page of the current user's own banks after the cursor maxId.
 */
public class GetMyExamTask extends GetUserbanksTask {

    public GetMyExamTask(Object tag, String maxId,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        // The id is read once, when the task is built, so a later change of user does not affect a
        // task that already exists.
        super(tag, PreferenceUtil.getUserId(), maxId, callback);
    }
}
