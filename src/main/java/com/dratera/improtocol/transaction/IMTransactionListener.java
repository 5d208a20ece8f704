/*
 * result is the reply's parsed body, passed unchecked as T; it is null when the reply type had no
 * parser.
 */
package com.dratera.improtocol.transaction;

/**
 * Told on the main thread how a transaction ended: onSuccess with the reply's body, or onFailure
 * with the error on the transaction.
 */
public abstract class IMTransactionListener<T> {

    public abstract void onSuccess(IMTransaction transaction, T result);

    public abstract void onFailure(IMTransaction transaction);
}
