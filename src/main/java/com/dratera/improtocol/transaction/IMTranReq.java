/*
 * Base of every request: IMDispatcher.packRequests writes these fields into the frame header and
 * writes getBody after it.
 */
package com.dratera.improtocol.transaction;

/**
 * One request of a transaction: its type, the user it is sent for, the caller's data and the
 * transaction id that matches the server's reply to it.
 */
public class IMTranReq {
    public long userId;
    public Object userData;
    public short transactionType;
    public int transactionId;

    public IMTranReq() {
    }

    public IMTranReq(short transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * The body sent after the header; the plain request has none.
     */
    public byte[] getBody() {
        // An empty array, so writeFrame writes length 0.
        return new byte[0];
    }

    @Override
    public String toString() {
        // The type is printed unsigned, so TYPE_BATCH, which is stored as -255, prints as 65281.
        return "IMTranReq{type=" + (transactionType & 0xffff) + ", id=" + transactionId + ", userId=" + userId + "}";
    }
}
