/*
 * Immutable payload of each store notification, letting observers tell the kind of change.
 */
package com.dratera.improtocol.data.helper;

/**
 * What happened to the data behind a notified uri: 0 inserted, 1 deleted, 2 updated.
 */
public class IMChange {
    public final int type;

    public IMChange(int type) {
        this.type = type;
    }
}
