/*
 * A pushed chat message whose body is the ZHMessage and whose payload is that message's content
 * parsed by type, null for a type the app does not know.
 */
package com.dratera.improtocol.module;

import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.transaction.IMTranResponse;
import com.google.protobuf.GeneratedMessage;

/**
 * A pushed chat message: body is the ZHMessage, payload its body parsed by message type (null
 * for a type the app does not know).
 */
public class IMTranNewMessageNotify extends IMTranResponse {
    public GeneratedMessage payload;

    public ZHMessage getMessage() {
        // Throws ClassCastException if body holds anything other than a ZHMessage.
        return (ZHMessage) body;
    }
}
