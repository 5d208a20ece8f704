/*
 * Turns stored chat messages and contact, block, group and public-account actions into protobuf
 * requests and hands them to the HTTP transaction manager created in the constructor. Each message
 * sender builds a body proto and wraps it, with a chat key built from the sender and friend ids,
 * into a send-message request. It then stamps the request's transaction type through
 * setMessageType and sends it. deleteContact and blockUsers write a local mark to the user table
 * before sending, and unblockUsers writes its own mark, so restorePendingOperations can replay all
 * three when the session-connect broadcast arrives. A local receiver also swaps server id and URL
 * on proxy change, sharing the inherited serverId and transactionManager fields with
 * updateServerAddress.
 */
package com.dratera.improtocol.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.protobuf.GeneratedMessage;
import com.dratera.improtocol.IMProtocolUtils;
import com.dratera.improtocol.IMServerConfig;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.proto.ZHMessageBlogCommonProto.ZHMessageBlogCommon;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageLbsProto.ZHMessageLbs;
import com.dratera.improtocol.proto.ZHMessageTextProto.ZHMessageText;
import com.dratera.improtocol.proto.ZHMessageVcardProto.ZHMessageVcard;
import com.dratera.improtocol.proto.ZHServerAddressProto;
import com.dratera.improtocol.proto.common.ZHStatusProto;
import com.dratera.improtocol.proto.friend.ZHAcceptFriendshipRequestProto.ZHAcceptFriendshipRequest;
import com.dratera.improtocol.proto.friend.ZHAddContactRequestProto.ZHAddContactRequest;
import com.dratera.improtocol.proto.friend.ZHDeleteContactRequestProto.ZHDeleteContactRequest;
import com.dratera.improtocol.proto.friend.ZHGetBlockListRequestProto.ZHGetBlockListRequest;
import com.dratera.improtocol.proto.friend.ZHGetBlockListResponseProto.ZHGetBlockListResponse;
import com.dratera.improtocol.proto.friend.ZHGetContactListRequestProto.ZHGetContactListRequest;
import com.dratera.improtocol.proto.friend.ZHGetContactListResponseProto;
import com.dratera.improtocol.proto.friend.ZHGetPublicOPListRequestProto.ZHGetPublicOPListRequest;
import com.dratera.improtocol.proto.friend.ZHGetPublicOPListResponseProto;
import com.dratera.improtocol.proto.friend.ZHSyncDoubleFansListRequestProto.ZHSyncDoubleFansListRequest;
import com.dratera.improtocol.proto.friend.ZHSyncDoubleFansListResponseProto.ZHSyncDoubleFansListResponse;
import com.dratera.improtocol.proto.group.ZHCheckGroupListRequestProto.ZHCheckGroupListRequest;
import com.dratera.improtocol.proto.group.ZHCheckGroupListResponseProto.ZHCheckGroupListResponse;
import com.dratera.improtocol.proto.message.ZHSendMessageRequestProto.ZHSendMessageRequest;
import com.dratera.improtocol.proto.message.ZHSendMessageResponseProto.ZHSendMessageResponse;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardRequestProto.ZHGetUserVcardRequest;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardResponseProto.ZHGetUserVcardResponse;
import com.dratera.improtocol.proto.pub.ZHPublic;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHClickPublicOPMenuRequest;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.BaseTransactionMgrDelegate;
import com.dratera.improtocol.transaction.IMHttpTransactionManager;
import com.dratera.improtocol.transaction.IMTranBlockUserRequest;
import com.dratera.improtocol.transaction.IMTranDeleteContactRequest;
import com.dratera.improtocol.transaction.IMTranReq;
import com.dratera.improtocol.transaction.IMTranRequest;
import com.dratera.improtocol.transaction.IMTranUnblockUserRequest;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.improtocol.transaction.MessageTransactionMgrDelegate;
import com.dratera.improtocol.transaction.ZHIMTransReqCreator;
import com.dratera.lib.util.MLog;

import java.util.List;

public class IMMessageModule extends IMBaseModule {
    /**
     * Handles only the two actions added in registerReceivers, so no other action reaches
     * onReceive.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A session connect replays pending deletes, blocks and unblocks stored in the user
            // table.
            if (intent.getAction().equals("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT")) {
                restorePendingOperations();
            } else if (intent.getAction().equals("com.renmeren.kaoba.intent.action.PROXY_SVR_UPDATED")) {
                // Both values are re-read from the config singleton, so requests sent after this
                // go to the new URL with the new server id.
                serverId = IMServerConfig.getInstance().getServerId();
                ((IMHttpTransactionManager) transactionManager).setUrl(IMServerConfig.getInstance().getUrl());
            }
        }
    };

    /**
     * serverId and transactionManager are set here before any send method can run.
     * createTransactionDelegate is called during construction, so an override must not rely on
     * fields of a subclass.
     */
    public IMMessageModule(Context context, IMService messageService) {
        super(context, messageService);

        serverId = IMServerConfig.getInstance().getServerId();
        transactionManager = new IMHttpTransactionManager(
                createTransactionDelegate(),
                IMServerConfig.getInstance().getUrl());
    }

    /**
     * Example: two calls for user 42 with a null listener while the first is still pending send
     * only one request, because hasTransaction finds the TYPE_REQUEST entry keyed by 42.
     */
    public void sendRequest(long userId, Object tag, IMTransactionListener<GeneratedMessage> listener) {
        // skip when a request for this id is already pending, unless a listener waits for the result
        if(!transactionManager.hasTransaction(ZHIMTransReqCreator.TYPE_REQUEST, userId) || (null != listener)) {
            IMTranReq req = ZHIMTransReqCreator.createRequest();
            req.userId = userId;
            transactionManager.send(req, listener, tag);
        }
    }

    /**
     * The message type is copied through unchanged, so every type that sendMessage does not route
     * elsewhere goes out with a text body built from the message body.
     */
    public void sendTextMessage(IMMessage message, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        String key = IMProtocolUtils.buildChatKey(message.getSender_id(),
                message.getFriend_id());
        ZHMessageText textBody = ZHMessageText.newBuilder().setText(message.getMsg_body()).build();
        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                key,
                message.getMsg_id(),
                message.getMsg_type(),
                message.getSender_id(),
                message.getFriend_id(),
                textBody.toByteString(),
                message.getZHProperty());
        setMessageType(request);
        transactionManager.send(request, listener, tag);
    }

    /**
     * Sends a stored message by its type: card, location, emotion, otherwise its text.
     */
    public void sendMessage(IMMessage message, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        // Any type other than these three cases falls to sendTextMessage. For the first case the
        // card user is looked up by vcard id at send time, so the card carries the user as
        // currently stored, not as it was when composed.
        switch (message.getMsg_type()) {
            case 65538:
                sendVcardMessage(message, tag, DatabaseHelper.getHelper().getUserDao().getUserById(message.getVcard_id()), listener);
                break;
            case 131076:
                sendLocationMessage(message, tag, listener);
                break;
            case 131079:
                sendEmotionMessage(message, message.getEmotion(), tag, listener);
                break;
            default:
                sendTextMessage(message, tag, listener);
                break;
        }
    }

    /**
     * Marks a failed message as sending again and sends it once more.
     */
    public void resendMessage(IMMessage message, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        // The in-memory state and the stored row are both set to sending before the request is
        // queued, so they agree while it is in flight.
        message.setState(IMMessage.MSG_STATE_SENDING);
        DatabaseHelper.getHelper().getMsgDao().updateMessageState(message.getMsg_id(), IMMessage.MSG_STATE_SENDING);
        sendMessage(message, tag, listener);
    }

    public void sendVcardMessage (IMMessage message, Object tag, IMUser vcard, IMTransactionListener<ZHSendMessageResponse> listener) {
        String key = IMProtocolUtils.buildChatKey(message.getSender_id(),
                message.getFriend_id());

        // The card body comes from the user's convertToVcard, so its content is whatever that
        // conversion produces.
        ZHMessageVcard vcardBody = ZHMessageVcard.newBuilder().setCard(vcard.convertToVcard()).build();

        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                key,
                message.getMsg_id(),
                message.getMsg_type(),
                message.getSender_id(),
                message.getFriend_id(),
                vcardBody.toByteString(),
                message.getZHProperty());
        setMessageType(request);
        transactionManager.send(request, listener, tag);
    }

    public void sendLocationMessage (IMMessage message, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        // With no attachment nothing is sent: no request is queued, the listener is never called
        // and the message state is left as it was.
        IMAttachment attach = message.getAttachMent();
        if (attach != null) {
            String key = IMProtocolUtils.buildChatKey(message.getSender_id(),
                    message.getFriend_id());

            // Coordinates travel as strings made by Double.toString, e.g. 39.9 becomes "39.9" but
            // 0.0001 becomes "1.0E-4".
            ZHMessageLbs lbsBody = ZHMessageLbs.newBuilder()
                    .setLat(Double.toString(attach.getLatitude()))
                    .setLon(Double.toString(attach.getLogintude()))
                    .setTitle(attach.getLocation())
                    .build();

            IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                    key,
                    message.getMsg_id(),
                    message.getMsg_type(),
                    message.getSender_id(),
                    message.getFriend_id(),
                    lbsBody.toByteString(),
                    message.getZHProperty());
            setMessageType(request);
            transactionManager.send(request, listener, tag);
        }
    }

    /**
     * The caller's news proto is used as the body as is, with no wrapping.
     */
    public void sendNewsMessage (IMMessage message,ZHMessageForwardNews newsMessage, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                IMProtocolUtils.buildChatKey(message.getSender_id(),
                        message.getFriend_id()),
                message.getMsg_id(),
                message.getMsg_type(),
                message.getSender_id(),
                message.getFriend_id(),
                newsMessage.toByteString(),
                message.getZHProperty());
        setMessageType(request);
        transactionManager.send(request, listener, tag);
    }
    /**
     * Builds the same request as sendNewsMessage from the same proto type, so only the message
     * type taken from the message tells a forward from a news message.
     */
    public void sendForwardMessage (IMMessage message,ZHMessageForwardNews newsMessage, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                IMProtocolUtils.buildChatKey(message.getSender_id(),
                        message.getFriend_id()),
                message.getMsg_id(),
                message.getMsg_type(),
                message.getSender_id(),
                message.getFriend_id(),
                newsMessage.toByteString(),
                message.getZHProperty());
        setMessageType(request);
        transactionManager.send(request, listener, tag);
    }

    /**
     * The blog string is wrapped as the content of a ZHMessageBlogCommon body.
     */
    public void sendBlogMessage (IMMessage message, String blog, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        String key = IMProtocolUtils.buildChatKey(message.getSender_id(),
                message.getFriend_id());
        ZHMessageBlogCommon blogBody = ZHMessageBlogCommon.newBuilder().setContent(blog).build();
        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                key,
                message.getMsg_id(),
                message.getMsg_type(),
                message.getSender_id(),
                message.getFriend_id(),
                blogBody.toByteString(),
                message.getZHProperty());
        setMessageType(request);
        transactionManager.send(request, listener, tag);
    }

    /**
     * The emotion proto passed in becomes the body directly; sendMessage supplies the one stored
     * on the message.
     */
    public void sendEmotionMessage (IMMessage message, ZHMessageEmotion emotion, Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                IMProtocolUtils.buildChatKey(message.getSender_id(),
                        message.getFriend_id()),
                message.getMsg_id(),
                message.getMsg_type(),
                message.getSender_id(),
                message.getFriend_id(),
                emotion.toByteString(),
                message.getZHProperty());

        setMessageType(request);
        transactionManager.send(request, listener, tag);
    }

    /**
     * Protected so a subclass can change the transaction type that setMessageType stamps on every
     * send-message request in this module.
     */
    protected short getTransactionType() {
        return ZHIMTransReqCreator.TYPE_SEND_MESSAGE;
    }

    /**
     * The delegate receives the owning service. It is built once, in the constructor.
     */
    protected BaseTransactionMgrDelegate createTransactionDelegate() {
        return new MessageTransactionMgrDelegate(getService());
    }

    /**
     * Every message sender calls this before send, so all send-message requests carry the type
     * from getTransactionType.
     */
    private void setMessageType (IMTranRequest<ZHSendMessageRequest> request) {
        request.transactionType = getTransactionType();
    }

    /**
     * Sets the same two fields as the proxy broadcast, but from the proto instead of the config
     * singleton. The config is not changed here, so a later proxy broadcast resets both fields to
     * the config values.
     */
    public void updateServerAddress(ZHServerAddressProto.ZHServerAddress serverAddressProto) {
        serverId = serverAddressProto.getServerId();
        ((IMHttpTransactionManager) transactionManager).setUrl(serverAddressProto.getHost());
    }

    public void fetchContactList(Object tag, IMTransactionListener<ZHGetContactListResponseProto.ZHGetContactListResponse> listener) {
        // A null hash is replaced by an empty string because protobuf string setters throw
        // NullPointerException on null.
        String md5 = DatabaseHelper.getHelper().getUserDao().hashCodeForContacts();
        if (md5 == null) {
            md5 = "";
        }
        ZHGetContactListRequest requestProto = ZHGetContactListRequest.newBuilder().setFriendsHashCode(md5)
                .build();

        // Built directly with TYPE_CONTACT_LIST rather than through a creator helper.
        IMTranRequest<ZHGetContactListRequest> request = new IMTranRequest<>(ZHIMTransReqCreator.TYPE_CONTACT_LIST, requestProto);

        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void syncDoubleFansList(Object tag, String md5,
                                   IMTransactionListener<ZHSyncDoubleFansListResponse> listener) {
        // The caller's hash is passed to the creator unchanged.
        IMTranRequest<ZHSyncDoubleFansListRequest> request =
                ZHIMTransReqCreator.createSyncDoubleFansListRequest(md5);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void fetchPublicOPList(Object tag, IMTransactionListener<ZHGetPublicOPListResponseProto.ZHGetPublicOPListResponse> listener) {
        // The public-account hash from the user table is passed to the creator as returned.
        String md5 = DatabaseHelper.getHelper().getUserDao().hashCodeForPublicOP();

        IMTranRequest<ZHGetPublicOPListRequest> request =
                ZHIMTransReqCreator.createGetPublicOPListRequest(md5);

        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    /**
     * Same null-to-empty handling as fetchContactList, using the block-list hash.
     */
    public void fetchBlockList(Object tag, IMTransactionListener<ZHGetBlockListResponse> listener) {
        String md5 = DatabaseHelper.getHelper().getUserDao().hashCodeForBlocks();

        if (md5 == null) {
            md5 = "";
        }
        ZHGetBlockListRequest requestProto = ZHGetBlockListRequest.newBuilder().setBlocksHashCode(md5)
                .build();
        IMTranRequest<ZHGetBlockListRequest> request = new IMTranRequest<>(ZHIMTransReqCreator.TYPE_BLOCK_LIST, requestProto);
        prepareRequest(request);

        // Uses sendDirect rather than send, unlike the other fetch methods here.
        transactionManager.sendDirect(request, listener, tag);
    }

    public void addContact(Object tag, long userId, String message, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        // Sends a friend request to the given user with the caller's message text.
        IMTranRequest<ZHAddContactRequest> request = ZHIMTransReqCreator.createAddContactRequest(userId, message);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void acceptFriendship(Object tag,long userId,IMTransactionListener<ZHStatusProto.ZHStatus> listener){
        // Accepts a pending friend request from the given user.
        IMTranRequest<ZHAcceptFriendshipRequest> request = ZHIMTransReqCreator.createAcceptFriendshipRequest(userId);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    /**
     * Shared by deleteContact and removeContact. It uses the four-argument send with true, as the
     * block and unblock requests do.
     */
    private void deleteContactInternal(Object tag, long userId, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        IMTranDeleteContactRequest request = IMTranDeleteContactRequest.create(userId);
        prepareRequest(request);
        transactionManager.send(request, listener, tag, true);
    }

    /**
     * The local deleted mark is written before the request goes out. syncPendingDeletes later
     * re-sends for every user returned by getPreDeletedFriends.
     */
    public void deleteContact(Object tag, long userId, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        DatabaseHelper.getHelper().getUserDao().markContactDeleted(true, userId);
        // The mark is set before the request is built, so it is stored even if sending fails.
        deleteContactInternal(tag, userId, listener);
    }

    /**
     * Skips the local deleted mark, so this call on its own does not put the user in the list that
     * syncPendingDeletes replays.
     */
    public void removeContact(Object tag, long userId, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        deleteContactInternal(tag, userId, listener);
    }

    public void checkGroupList(Object tag, String groupHash,
                               IMTransactionListener<ZHCheckGroupListResponse> listener) {
        // groupHash must be non-null, since the protobuf setter rejects null.
        ZHCheckGroupListRequest requestProto = ZHCheckGroupListRequest
                .newBuilder().setGroupsHashCode(groupHash).build();
        IMTranRequest<ZHCheckGroupListRequest> request = new IMTranRequest<>(
                ZHIMTransReqCreator.TYPE_CHECK_GROUP_LIST, requestProto);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    private void syncPendingDeletes() {
        // A null or empty list means nothing is pending, and the method returns without sending.
        List<Long> deletedUsers = DatabaseHelper.getHelper().getUserDao().getPreDeletedFriends();
        if (null == deletedUsers || deletedUsers.size() <= 0)
            return;

        for(Long userId : deletedUsers) {
            // Each user gets its own request with no tag or listener. Going through deleteContact
            // rewrites the deleted mark before each send.
            deleteContact(null, userId, null);
        }
    }

    private void blockUsersRequest(Object tag, List<Long> userIds, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        IMTranBlockUserRequest request = IMTranBlockUserRequest.create(userIds);
        prepareRequest(request);
        transactionManager.send(request, listener, tag, true);
    }

    public void blockUsers(Object tag, List<Long> userIds, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        // A null or empty list returns at once, writing no marks and sending nothing.
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        // Every user is marked blocked locally before the single request for the whole list goes
        // out.
        UserDao dao = DatabaseHelper.getHelper().getUserDao();
        for (Long userId : userIds) {
            dao.markUserBlock(userId);
        }

        blockUsersRequest(tag, userIds, listener);
    }

    private void syncPendingBlocks() {
        // Users still marked for blocking are collected for one combined replay.
        List<Long> blockedUsers = DatabaseHelper.getHelper().getUserDao().getPreBlockUsers();
        if (null == blockedUsers || blockedUsers.size() <= 0) {
            return;
        }

        // All pending users go in one request, unlike deletes which send one per user. blockUsers
        // rewrites their marks first.
        blockUsers(null, blockedUsers, null);
    }

    private void unblockUsersRequest(Object tag, List<Long> userIds, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        IMTranUnblockUserRequest request = IMTranUnblockUserRequest.create(userIds);
        prepareRequest(request);
        transactionManager.send(request, listener, tag, true);
    }

    /**
     * Mirrors blockUsers: returns on a null or empty list, marks each user unblocked, then sends
     * one request for all.
     */
    public void unblockUsers(Object tag, List<Long> userIds, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        UserDao dao = DatabaseHelper.getHelper().getUserDao();
        for (Long userId : userIds) {
            dao.markUserUnblock(userId);
        }

        unblockUsersRequest(tag, userIds, listener);
    }

    private void syncPendingUnblocks() {
        // Users still marked for unblocking are collected for one combined replay.
        List<Long> unblockedUsers = DatabaseHelper.getHelper().getUserDao().getPreUnblockUsers();
        if (null == unblockedUsers || unblockedUsers.size() <= 0) {
            return;
        }

        // Sends one request for all pending users with no tag or listener, rewriting their unblock
        // marks first.
        unblockUsers(null, unblockedUsers, null);
    }

    /**
     * Runs on each session-connect broadcast: deletes first, then blocks, then unblocks, each
     * reading its own pending list from the user DAO.
     */
    protected void restorePendingOperations() {
        syncPendingDeletes();
        syncPendingBlocks();
        syncPendingUnblocks();
    }

    @Override
    protected void registerReceivers(Context context) {
        // Both actions share one filter on LocalBroadcastManager, so only broadcasts sent inside
        // this app process reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renmeren.kaoba.intent.action.PROXY_SVR_UPDATED");
        intentFilter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT");

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void unregisterReceivers(Context context) {
        // Removes the same receiver instance that registerReceivers added.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public void followPublicOP(Object tag, long userId, IMTransactionListener<ZHPublic.ZHFollowPublicOPResponse> listener) {
        // Follows a public account by id, using the follow request built by the creator.
        IMTranRequest<ZHAddContactRequest> request = ZHIMTransReqCreator.createFollowPublicOPRequest(userId);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void deleteFriend (Object tag, long userId, IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        // Unlike deleteContact, no local mark is written and the plain three-argument send is
        // used, so a failure here is not replayed on reconnect.
        IMTranRequest<ZHDeleteContactRequest> request = ZHIMTransReqCreator.createDeleteContactRequest(userId);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void fetchUserVcard (Object tag, long userId, IMTransactionListener<ZHGetUserVcardResponse> listener) {
        IMTranRequest<ZHGetUserVcardRequest> request = ZHIMTransReqCreator.createGetUserVcardRequest(userId);
        // The request is logged before prepareRequest runs, so the log shows it as the creator
        // built it.
        MLog.log("imdebug", request.toString());
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void clickPublicOPMenu(Object tag, long serviceUnitNumber, String menuid,
                                  IMTransactionListener<ZHStatusProto.ZHStatus> listener) {
        // Carries the service unit number and menu id to identify which menu entry was clicked.
        IMTranRequest<ZHClickPublicOPMenuRequest> request = ZHIMTransReqCreator.createClickPublicOPMenuRequest(serviceUnitNumber, menuid);
        // Logged before prepareRequest, as in fetchUserVcard.
        MLog.log("imdebug", request.toString());
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }


}
