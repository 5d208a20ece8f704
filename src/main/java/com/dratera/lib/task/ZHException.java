/*
 * Unchecked exception that HttpTask.handleResponse throws for an error envelope. status_code takes
 * code when it is positive, otherwise subCode; for example, code 0 and subCode 7 give status 7.
 */
package com.dratera.lib.task;

/**
 * 服务器返回的错误: status_code是出错的code(code为0时取subCode)，desc是错误说明
 */
public class ZHException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final int status_code;
    public final String desc;

    public ZHException(int code, int subCode, String desc) {
        super("status " + (code > 0 ? code : subCode) + ": " + desc);
        this.status_code = code > 0 ? code : subCode;
        this.desc = desc;
    }
}
