/*
 * Filled by IMDispatcher.parseMessages and passed to the transaction manager, which matches it to
 * a request by transactionId.
 */
package com.dratera.improtocol.transaction;

import com.google.protobuf.GeneratedMessage;

/**
 * One frame read from the server: the reply to a transaction (its id set) or a push (id 0).
 * A code other than 0 is an error, described by errorMessage.
 */
public class IMTranResponse {
    public short transactionType;
    public int transactionId;
    public long userId;
    public int code;
    public String errorMessage;
    public GeneratedMessage body;

    public int getType() {
        // The type is kept as a short; masking turns -252 back into 65284.
        return transactionType & 0xffff;
    }
}
