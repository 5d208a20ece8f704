/*
 * For each push the manager calls isSupported and, if it returns true, handleResponse. For each
 * finished transaction it calls handleTransaction or onTransactionFailed, always passing the type
 * as an unsigned int. Those last two do nothing unless a subclass overrides them.
 */
package com.dratera.improtocol.transaction;

/**
 * What a transaction manager asks of its module: which pushes it takes, how to store them, and
 * what to store when one of its transactions succeeds or fails, by transaction type.
 */
public abstract class IMTransactionMgrDelegate {

    public abstract boolean isSupported(int subType);

    public abstract IMTranReq createRequest();

    public abstract IMTranReq createBatchRequest();

    public abstract void handleResponse(IMTranResponse response, int subType);

    public void handleTransaction(IMTransaction tran, int type) {
    }

    public void onTransactionFailed(IMTransaction tran, int type) {
    }
}
