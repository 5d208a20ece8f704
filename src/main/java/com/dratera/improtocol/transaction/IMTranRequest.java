/*
 * Adds a protobuf message to a request and sends that message as the frame body.
 */
package com.dratera.improtocol.transaction;

import com.google.protobuf.GeneratedMessage;

/**
 * A request whose body is a protobuf message.
 */
public class IMTranRequest<T extends GeneratedMessage> extends IMTranReq {
    protected final T requestProto;

    public IMTranRequest(short transactionType, T requestProto) {
        super(transactionType);
        this.requestProto = requestProto;
    }

    public T getRequestProto() {
        return requestProto;
    }

    @Override
    public byte[] getBody() {
        // Serialized again on each call; a null proto gives an empty body, which is written as
        // length 0.
        return requestProto == null ? new byte[0] : requestProto.toByteArray();
    }

    @Override
    public String toString() {
        return super.toString() + " " + requestProto;
    }
}
