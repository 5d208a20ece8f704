/*
 * A TYPE_UNBLOCK request whose body lists the user ids to unblock. Only create builds one, and it
 * leaves the request's own userId at 0.
 */
package com.dratera.improtocol.transaction;

import com.dratera.improtocol.proto.friend.ZHUnblockUserRequestProto.ZHUnblockUserRequest;

import java.util.List;

public class IMTranUnblockUserRequest extends IMTranRequest<ZHUnblockUserRequest> {

    private IMTranUnblockUserRequest(ZHUnblockUserRequest proto) {
        super(ZHIMTransReqCreator.TYPE_UNBLOCK, proto);
    }

    public static IMTranUnblockUserRequest create(List<Long> userIds) {
        return new IMTranUnblockUserRequest(ZHUnblockUserRequest.newBuilder().addAllUserIds(userIds).build());
    }
}
