/*
 * Implements the engine interface by building one task per call from the arguments and handing it
 * to execute, which starts it. The callback travels inside the task, so nothing is returned. One
 * shared instance is reached through getInstance.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.banner.GetBannerTask;
import com.renmeren.kaoba.banner.KBBanner;
import com.renmeren.kaoba.dto.profile.IdTitle;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.renmeren.kaoba.engine.task.SendFeedbackTask;
import com.renmeren.kaoba.engine.task.SendWelcomeForAssistantTask;
import com.renmeren.kaoba.im.profile.GetSelectListsTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

public class KBEngineAPIImpl implements KBEngineAPI {

    /**
     * The holder class is initialized by the JVM only on first call, so the instance is built
     * lazily and exactly once.
     */
    public static KBEngineAPIImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final KBEngineAPIImpl INSTANCE = new KBEngineAPIImpl();
    }

    /**
     * Package-private, so code outside the package goes through getInstance or the factory.
     */
    KBEngineAPIImpl() {

    }

    @Override
    public void sendWelcomeForAssistant(Object tag, long uid, String jobStatus,
            TaskCallback<Object, Failure, Object> callback) {
        execute(new SendWelcomeForAssistantTask(tag, uid, jobStatus, callback));

    }

    @Override
    public void sendFeedback(Object tag, String opinion, String contact,
            TaskCallback<Object, Failure, Object> callback) {
        execute(new SendFeedbackTask(tag, opinion, contact, callback));

    }

    /**
     * All four methods start their tasks here, so a subclass can override this to change how they
     * run.
     */
    protected void execute(BaseTask<?, ?, ?> task) {
        task.execute();
    }

    @Override
    public void getSelectLists(Object tag, String key,
            TaskCallback<ArrayList<IdTitle>, Failure, Object> callback) {
        execute(new GetSelectListsTask(tag, key, callback));

    }

    @Override
    public void getBanner(Object tag, long qbankId,
            TaskCallback<KBBanner, Failure, Object> callback) {
        // The last argument is fixed at 0; callers choose only qbankId.
        execute(new GetBannerTask(tag, callback, qbankId, 0));

    }

}
