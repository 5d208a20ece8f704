/*
 * Wraps a transport failure of a transaction as a ZHException and adds a type, which is 0 when the
 * two-argument constructor is used.
 */
package com.dratera.improtocol.transaction;

import com.dratera.lib.task.ZHException;

/**
 * A transport failure of a transaction. type 1 means the host could not be resolved.
 */
public class ZHNetException extends ZHException {
    public final int type;

    public ZHNetException(int code, String msg) {
        this(code, msg, 0);
    }

    public ZHNetException(int code, String msg, int type) {
        super(code, 0, msg);
        this.type = type;
    }
}
