/*
 * JSON envelope that Gson fills in HttpTask.handleResponse. A response counts as a success only
 * when code and subCode are both zero or below.
 */
package com.dratera.lib.task;

/**
 * 服务器返回的信封: code/subCode大于0表示出错，msg/subMsg是对应的说明
 */
public class ZHResponse<T> {
    public int code;
    public int subCode;
    public String msg;
    public String subMsg;
    public T data;
}
