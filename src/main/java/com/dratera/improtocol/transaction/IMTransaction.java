/*
 * Created only by IMTransactionManager.enqueue, which sets direct and the listener, or a null
 * listener when the tag is detached. The manager later sets response when a reply comes, and calls
 * setError when the transaction fails.
 */
package com.dratera.improtocol.transaction;

/**
 * A request with its listener and tag, and once finished, the server's reply or the error.
 */
public class IMTransaction {
    public IMTranReq request;
    public IMTranResponse response;
    IMTransactionListener listener;
    final Object tag;
    boolean direct;
    /**
     * Stays 0, with a null message, until setError is called.
     */
    private int errorCode;
    private String errorMessage;

    IMTransaction(IMTranReq request, IMTransactionListener listener, Object tag) {
        this.request = request;
        this.listener = listener;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    void setError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }
}
