/*
 * Starts a task by calling its execute, so the task is queued on ThreadManager and reports through
 * its own callback.
 */
package com.dratera.lib.task;

import android.content.Context;

/**
 * 启动任务的入口
 */
public class TaskManager {

    /**
     * 启动任务，结果由任务的回调返回
     */
    public static void addTask(HttpTask<?, ?, ?> task, Context context) {
        task.execute();
    }
}
