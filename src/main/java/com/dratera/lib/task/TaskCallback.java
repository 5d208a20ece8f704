/*
 * Receives one result per HttpTask run: onSuccess with the parsed data, or onFailure with
 * toFailure's value.
 */
package com.dratera.lib.task;

/**
 * 任务结果回调: S 成功结果, F 失败信息, P 进度
 */
public abstract class TaskCallback<S, F, P> {

    public abstract void onSuccess(S result);

    public abstract void onFailure(F failure);
}
