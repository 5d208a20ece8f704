/*
 * Base record for persisted upload and download tasks. token identifies the record, status holds
 * one of the STATUS_ values, and filePath is the local file.
 */
package com.dratera.lib.load;

/**
 * 一个上传或下载任务的信息，token是它在LoadDbHelper中的行号
 */
public class Load {

    public static final int STATUS_WAITING = 1;
    public static final int STATUS_LOADING = 10;
    public static final int STATUS_PAUSED = 15;
    public static final int STATUS_FAILED = 20;
    public static final int STATUS_CANCELED = 22;
    public static final int STATUS_FINISHED = 30;

    public long token;
    /**
     * New records start as waiting until a resolver changes their status.
     */
    public int status = STATUS_WAITING;
    public String filePath;

    public long getId() {
        return token;
    }

    public String getLocalPath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }
}
