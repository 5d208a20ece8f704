/*
 * A TYPE_DELETE_CONTACT request that carries one contact id in its body; create is the only way to
 * build it.
 */
package com.dratera.improtocol.transaction;

import com.dratera.improtocol.proto.friend.ZHDeleteContactRequestProto.ZHDeleteContactRequest;

/**
 * Deletes a contact; the delegate clears the contact mark of getUserId() when it succeeds.
 */
public class IMTranDeleteContactRequest extends IMTranRequest<ZHDeleteContactRequest> {

    private IMTranDeleteContactRequest(ZHDeleteContactRequest proto) {
        super(ZHIMTransReqCreator.TYPE_DELETE_CONTACT, proto);
    }

    /**
     * The IMTranReq userId stays 0 here, so hasTransaction cannot find this request by the
     * contact's id.
     */
    public static IMTranDeleteContactRequest create(long userId) {
        return new IMTranDeleteContactRequest(ZHDeleteContactRequest.newBuilder().setUserId(userId).build());
    }

    /** The contact deleted, not the sender of the request. */
    public long getUserId() {
        return requestProto.getUserId();
    }
}
