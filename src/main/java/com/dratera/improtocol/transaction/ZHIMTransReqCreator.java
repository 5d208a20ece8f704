/*
 * Static factories for the requests of each transaction type, together with the TYPE_ constants
 * that go into each frame header and key IMDispatcher's reply parsers. Each factory builds the
 * protobuf body and returns a request ready for IMTransactionManager.send, which assigns the
 * transaction id. Some null strings are turned into empty ones, because protobuf builder setters
 * reject null.
 */
package com.dratera.improtocol.transaction;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;
import com.dratera.improtocol.proto.friend.ZHAcceptFriendshipRequestProto.ZHAcceptFriendshipRequest;
import com.dratera.improtocol.proto.friend.ZHAddContactRequestProto.ZHAddContactRequest;
import com.dratera.improtocol.proto.friend.ZHDeleteContactRequestProto.ZHDeleteContactRequest;
import com.dratera.improtocol.proto.friend.ZHGetPublicOPListRequestProto.ZHGetPublicOPListRequest;
import com.dratera.improtocol.proto.friend.ZHSyncDoubleFansListRequestProto.ZHSyncDoubleFansListRequest;
import com.dratera.improtocol.proto.message.ZHSendMessageRequestProto.ZHSendMessageRequest;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardRequestProto.ZHGetUserVcardRequest;
import com.dratera.improtocol.proto.offline.ZHInviteFriendRequestProto.ZHInviteFriendRequest;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHClickPublicOPMenuRequest;
import com.google.protobuf.ByteString;

/**
 * Builds the requests of each transaction type.
 */
public class ZHIMTransReqCreator {
    /**
     * Each type is a short written as the frame's first 2 bytes. TYPE_BATCH and TYPE_REQUEST are
     * above 32767, so the cast makes them negative in Java (TYPE_BATCH is -255). This is why code
     * that compares or prints types masks them with 0xffff.
     */
    public static final short TYPE_SEND_MESSAGE = 0x0101;
    public static final short TYPE_SEND_GROUP_MESSAGE = 0x0201;
    public static final short TYPE_USER_VCARD = 1028;
    public static final short TYPE_INVITE_FRIEND = 1032;
    public static final short TYPE_MATCH_BOOK = 1033;
    public static final short TYPE_CONTACT_LIST = 1281;
    public static final short TYPE_ADD_CONTACT = 1282;
    public static final short TYPE_ACCEPT_FRIENDSHIP = 1283;
    public static final short TYPE_DELETE_CONTACT = 1284;
    public static final short TYPE_SYNC_DOUBLE_FANS = 1285;
    public static final short TYPE_BLOCK_LIST = 1286;
    public static final short TYPE_PUBLIC_OP_LIST = 1287;
    public static final short TYPE_BLOCK = 1288;
    public static final short TYPE_UNBLOCK = 1289;
    public static final short TYPE_FOLLOW_PUBLIC_OP = 1290;
    public static final short TYPE_CLICK_PUBLIC_MENU = 1291;
    public static final short TYPE_PUBLIC_MENUS = 1292;
    public static final short TYPE_CHECK_GROUP_LIST = 1304;
    /** Fetches what waits for the user at the start of a session. */
    public static final short TYPE_BATCH = (short) 0xFF01;
    /** A request with no body; its reply carries whatever waits for the user. */
    public static final short TYPE_REQUEST = (short) 0xFF02;

    /**
     * A request with no body. Its user id is read from AppPreference on each call, so it follows
     * whichever user is signed in at that moment.
     */
    public static IMTranReq createRequest() {
        IMTranReq req = new IMTranReq(TYPE_REQUEST);
        req.userId = AppPreference.getInstance().getUserId();
        return req;
    }

    /**
     * Same as createRequest, but with TYPE_BATCH.
     */
    public static IMTranReq createBatchRequest() {
        IMTranReq req = new IMTranReq(TYPE_BATCH);
        req.userId = AppPreference.getInstance().getUserId();
        return req;
    }

    /**
     * userData is the local message id, which the delegate updates with the result.
     */
    public static IMTranRequest<ZHSendMessageRequest> createSendMessageRequest(String key, Long msgId, Integer msgType,
            Long senderId, Long friendId, ByteString body, ZHMessageProperty property) {
        // The message id joins key and the local id with a dash: key "abc" and msgId 42 give
        // "abc-42". The timestamp is in whole seconds, so 12345678 ms becomes 12345. msgType,
        // senderId and friendId are unboxed here, so a null in any of them throws
        // NullPointerException.
        ZHMessage.Builder message = ZHMessage.newBuilder()
                .setMessageId(key + "-" + msgId)
                .setFrom(senderId)
                .setTo(friendId)
                .setMessageType(msgType)
                .setTimestamp(System.currentTimeMillis() / 1000L)
                .setBody(body);
        // Set only when given, since a protobuf builder setter rejects null.
        if (property != null) {
            message.setMsgProperty(property);
        }
        // Always TYPE_SEND_MESSAGE. The frame's user id is the sender, and userData carries msgId
        // back to the delegate.
        IMTranRequest<ZHSendMessageRequest> request = new IMTranRequest<ZHSendMessageRequest>(TYPE_SEND_MESSAGE,
                ZHSendMessageRequest.newBuilder().setMessage(message).build());
        request.userId = senderId;
        request.userData = msgId;
        return request;
    }

    public static IMTranRequest<ZHSyncDoubleFansListRequest> createSyncDoubleFansListRequest(String md5) {
        // A null hash is sent as an empty string, since the builder setter rejects null.
        return new IMTranRequest<ZHSyncDoubleFansListRequest>(TYPE_SYNC_DOUBLE_FANS,
                ZHSyncDoubleFansListRequest.newBuilder().setHashCode(md5 == null ? "" : md5).build());
    }

    /**
     * Handles a null hash the same way as createSyncDoubleFansListRequest.
     */
    public static IMTranRequest<ZHGetPublicOPListRequest> createGetPublicOPListRequest(String md5) {
        return new IMTranRequest<ZHGetPublicOPListRequest>(TYPE_PUBLIC_OP_LIST,
                ZHGetPublicOPListRequest.newBuilder().setHashCode(md5 == null ? "" : md5).build());
    }

    public static IMTranRequest<ZHAddContactRequest> createAddContactRequest(long userId, String message) {
        ZHAddContactRequest.Builder builder = ZHAddContactRequest.newBuilder().setUserId(userId);
        // The greeting is left unset when it is null.
        if (message != null) {
            builder.setMessage(message);
        }
        return new IMTranRequest<ZHAddContactRequest>(TYPE_ADD_CONTACT, builder.build());
    }

    public static IMTranRequest<ZHAddContactRequest> createFollowPublicOPRequest(long userId) {
        // Reuses the ZHAddContactRequest body under TYPE_FOLLOW_PUBLIC_OP; only the type tells the
        // two requests apart.
        return new IMTranRequest<ZHAddContactRequest>(TYPE_FOLLOW_PUBLIC_OP,
                ZHAddContactRequest.newBuilder().setUserId(userId).build());
    }

    public static IMTranRequest<ZHAcceptFriendshipRequest> createAcceptFriendshipRequest(long userId) {
        return new IMTranRequest<ZHAcceptFriendshipRequest>(TYPE_ACCEPT_FRIENDSHIP,
                ZHAcceptFriendshipRequest.newBuilder().setUserId(userId).build());
    }

    public static IMTranRequest<ZHDeleteContactRequest> createDeleteContactRequest(long userId) {
        // Returns the subclass, so a delegate can cast the request back and read getUserId after
        // it succeeds.
        return IMTranDeleteContactRequest.create(userId);
    }

    public static IMTranRequest<ZHGetUserVcardRequest> createGetUserVcardRequest(long userId) {
        return new IMTranRequest<ZHGetUserVcardRequest>(TYPE_USER_VCARD,
                ZHGetUserVcardRequest.newBuilder().setUserId(userId).build());
    }

    public static IMTranRequest<ZHClickPublicOPMenuRequest> createClickPublicOPMenuRequest(long publicOPId, String menuId) {
        // menuId must not be null, because the builder setter rejects it.
        return new IMTranRequest<ZHClickPublicOPMenuRequest>(TYPE_CLICK_PUBLIC_MENU,
                ZHClickPublicOPMenuRequest.newBuilder().setPublicOPId(publicOPId).setMenuId(menuId).build());
    }

    public static IMTranRequest<ZHInviteFriendRequest> createInviteFriendRequest(String nickname, String phone) {
        // A null nickname becomes an empty string; phone must not be null.
        return new IMTranRequest<ZHInviteFriendRequest>(TYPE_INVITE_FRIEND,
                ZHInviteFriendRequest.newBuilder().setNickname(nickname == null ? "" : nickname)
                        .setPhoneNumber(phone).build());
    }
}
