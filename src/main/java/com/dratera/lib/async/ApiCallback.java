/*
 * Turns TaskCallback's untyped success and failure calls into typed ones, and tags each success
 * with an id unique to this callback instance.
 */
package com.dratera.lib.async;

import com.dratera.lib.task.TaskCallback;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 带请求id的回调，结果按T类型交给onSuccess
 */
@SuppressWarnings("rawtypes")
public abstract class ApiCallback<T> extends TaskCallback {

    private static final AtomicLong ids = new AtomicLong();

    /**
     * 标识这次请求
     */
    private final String taskId = String.valueOf(ids.incrementAndGet());

    public abstract void onSuccess(String taskId, T data);

    public abstract void onFailure(Failure f);

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object result) {
        // The cast is unchecked, so a result of the wrong type shows up as a ClassCastException
        // when the subclass receives it.
        onSuccess(taskId, (T) result);
    }

    @Override
    public final void onFailure(Object failure) {
        // failure must be a Failure or null, or this throws ClassCastException.
        onFailure((Failure) failure);
    }
}
