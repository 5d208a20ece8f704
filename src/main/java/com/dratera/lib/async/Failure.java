/*
 * Holds a tip text for the user and the Throwable behind it; either may be null.
 */
package com.dratera.lib.async;

/**
 * 失败信息: 提示文字和引起失败的异常
 */
public class Failure {

    public final String tip;
    private final Throwable throwable;

    public Failure(String tip, Throwable throwable) {
        this.tip = tip;
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "Failure [tip=" + tip + ", throwable=" + throwable + "]";
    }
}
