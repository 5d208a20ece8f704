/*
 * A TYPE_BLOCK request whose body lists the user ids to block. Only create builds one, and it
 * leaves the request's own userId at 0.
 */
package com.dratera.improtocol.transaction;

import com.dratera.improtocol.proto.friend.ZHBlockUserRequestProto.ZHBlockUserRequest;

import java.util.List;

public class IMTranBlockUserRequest extends IMTranRequest<ZHBlockUserRequest> {

    private IMTranBlockUserRequest(ZHBlockUserRequest proto) {
        super(ZHIMTransReqCreator.TYPE_BLOCK, proto);
    }

    public static IMTranBlockUserRequest create(List<Long> userIds) {
        return new IMTranBlockUserRequest(ZHBlockUserRequest.newBuilder().addAllUserIds(userIds).build());
    }
}
