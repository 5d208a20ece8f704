/*
 * Turns transactions into the framed bytes sent to the server, and turns the frames read back into
 * response objects. packRequests writes one frame per request through writeFrame. parseMessages
 * reads frames until the data ends and picks the body parser by frame type from bodies. For pushed
 * messages it then picks the payload parser by message type from payloads. The private constructor
 * of the single instance fills both tables once, and they are only read afterwards.
 */
package com.dratera.improtocol.transaction;

import android.util.SparseArray;

import com.dratera.improtocol.module.IMTranNewMessageNotify;
import com.dratera.improtocol.proto.ZHEventUnreadCountProto.ZHEventUnreadCount;
import com.dratera.improtocol.proto.ZHMessageBlogCommonProto.ZHMessageBlogCommon;
import com.dratera.improtocol.proto.ZHMessageBlogCountHintProto.ZHMessageBlogCountHint;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageFriendProto.ZHMessageFriend;
import com.dratera.improtocol.proto.ZHMessageFriendaddProto.ZHMessageFriendadd;
import com.dratera.improtocol.proto.ZHMessageFriendaddRepProto.ZHMessageFriendaddRep;
import com.dratera.improtocol.proto.ZHMessageGroupAuthProto.ZHMessageGroupAuth;
import com.dratera.improtocol.proto.ZHMessageLbsProto.ZHMessageLbs;
import com.dratera.improtocol.proto.ZHMessageMultiNewsProto.ZHMessageMultiNews;
import com.dratera.improtocol.proto.ZHMessageNewsProto.ZHMessageNews;
import com.dratera.improtocol.proto.ZHMessageOperationProto.ZHMessageOperation;
import com.dratera.improtocol.proto.ZHMessagePicProto.ZHMessagePic;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageTextProto.ZHMessageText;
import com.dratera.improtocol.proto.ZHMessageTribeFeedProto.ZHMessageTribeFeed;
import com.dratera.improtocol.proto.ZHMessageURLVoiceProto.ZHMessageURLVoice;
import com.dratera.improtocol.proto.ZHMessageVcardProto.ZHMessageVcard;
import com.dratera.improtocol.proto.ZHMessageVideoProto.ZHMessageVideo;
import com.dratera.improtocol.proto.ZHMessageVoiceProto.ZHMessageVoice;
import com.dratera.improtocol.proto.common.ZHStatusProto.ZHStatus;
import com.dratera.improtocol.proto.friend.ZHGetBlockListResponseProto.ZHGetBlockListResponse;
import com.dratera.improtocol.proto.friend.ZHGetContactListResponseProto.ZHGetContactListResponse;
import com.dratera.improtocol.proto.friend.ZHGetPublicOPListResponseProto.ZHGetPublicOPListResponse;
import com.dratera.improtocol.proto.friend.ZHSyncDoubleFansListResponseProto.ZHSyncDoubleFansListResponse;
import com.dratera.improtocol.proto.group.ZHCheckGroupListResponseProto.ZHCheckGroupListResponse;
import com.dratera.improtocol.proto.group.ZHGroupBulletinNotificationProto.ZHGroupBulletinNotification;
import com.dratera.improtocol.proto.group.ZHGroupKickoffNotifyProto.ZHGroupKickoffNotify;
import com.dratera.improtocol.proto.group.ZHGroupMemberCRCCheckProto.ZHGroupMemberCRCCheck;
import com.dratera.improtocol.proto.group.ZHGroupMemberChangeNotificationProto.ZHGroupMemberChangeNotification;
import com.dratera.improtocol.proto.group.ZHGroupProChangedNotificationProto.ZHGroupProChangedNotification;
import com.dratera.improtocol.proto.group.ZHGroupTribeChangedNotificationProto.ZHGroupTribeChangedNotification;
import com.dratera.improtocol.proto.message.ZHSendMessageResponseProto.ZHSendMessageResponse;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardResponseProto.ZHGetUserVcardResponse;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.proto.offline.ZHMatchBookResponseProto.ZHMatchBookResponse;
import com.dratera.improtocol.proto.pub.ZHPublic;
import com.dratera.improtocol.services.IMService;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The framing of transactions. A body is a run of frames, each:
 * type (short), transaction id (int, 0 for a push), user id (long), code (int, 0 = ok),
 * text (modified UTF-8: the session token in a request, the error in a reply), body length (int)
 * and the protobuf body. Replies take the type of their request; pushes carry their push type.
 */
public class IMDispatcher {
    /**
     * Built eagerly when the class loads, so both tables are complete before any thread can call
     * parseMessages.
     */
    private static final IMDispatcher instance = new IMDispatcher();

    /** Body of each reply or push, by transaction type. */
    private final SparseArray<Parser<? extends GeneratedMessage>> bodies = new SparseArray<Parser<? extends GeneratedMessage>>();
    /** Payload of a pushed message, by message type. */
    private final SparseArray<Parser<? extends GeneratedMessage>> payloads = new SparseArray<Parser<? extends GeneratedMessage>>();

    public static IMDispatcher getInstance() {
        return instance;
    }

    /**
     * Several types share one parser: both send types map to ZHSendMessageResponse, the eight
     * types in the loop below map to ZHStatus, and three push types map to ZHMessage. The literal
     * keys above 32767, such as 65286, are unsigned values, which matches the masked lookup in
     * parseMessages.
     */
    private IMDispatcher() {
        bodies.put(ZHIMTransReqCreator.TYPE_SEND_MESSAGE, ZHSendMessageResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_SEND_GROUP_MESSAGE, ZHSendMessageResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_CONTACT_LIST, ZHGetContactListResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_SYNC_DOUBLE_FANS, ZHSyncDoubleFansListResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_BLOCK_LIST, ZHGetBlockListResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_PUBLIC_OP_LIST, ZHGetPublicOPListResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_FOLLOW_PUBLIC_OP, ZHPublic.ZHFollowPublicOPResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_PUBLIC_MENUS, ZHPublic.ZHGetPublicOPMenuResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_CHECK_GROUP_LIST, ZHCheckGroupListResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_USER_VCARD, ZHGetUserVcardResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_INVITE_FRIEND, ZHInviteFriendResponse.parser());
        bodies.put(ZHIMTransReqCreator.TYPE_MATCH_BOOK, ZHMatchBookResponse.parser());
        for (int type : new int[]{ZHIMTransReqCreator.TYPE_ADD_CONTACT, ZHIMTransReqCreator.TYPE_ACCEPT_FRIENDSHIP,
                ZHIMTransReqCreator.TYPE_DELETE_CONTACT, ZHIMTransReqCreator.TYPE_BLOCK, ZHIMTransReqCreator.TYPE_UNBLOCK,
                ZHIMTransReqCreator.TYPE_CLICK_PUBLIC_MENU, ZHIMTransReqCreator.TYPE_REQUEST, ZHIMTransReqCreator.TYPE_BATCH}) {
            bodies.put(type, ZHStatus.parser());
        }
        bodies.put(545, ZHGroupMemberChangeNotification.parser());
        bodies.put(547, ZHGroupMemberCRCCheck.parser());
        bodies.put(548, ZHGroupProChangedNotification.parser());
        bodies.put(549, ZHGroupKickoffNotify.parser());
        bodies.put(550, ZHGroupTribeChangedNotification.parser());
        bodies.put(554, ZHGroupBulletinNotification.parser());
        bodies.put(65286, ZHEventUnreadCount.parser());
        // These three types, when they arrive with transaction id 0, become IMTranNewMessageNotify
        // in parseMessages, and the ZHMessage body is then parsed a second time through payloads.
        bodies.put(1025, ZHMessage.parser());
        bodies.put(65284, ZHMessage.parser());
        bodies.put(546, ZHMessage.parser());

        // Keyed by ZHMessage.getMessageType(). Some parsers serve two message types, as
        // ZHMessageNews and ZHMessageForwardNews each do here.
        payloads.put(65537, ZHMessageText.parser());
        payloads.put(65538, ZHMessageVcard.parser());
        payloads.put(131073, ZHMessagePic.parser());
        payloads.put(131074, ZHMessageURLVoice.parser());
        payloads.put(131075, ZHMessageVideo.parser());
        payloads.put(131076, ZHMessageLbs.parser());
        payloads.put(131077, ZHMessageVoice.parser());
        payloads.put(131079, ZHMessageEmotion.parser());
        payloads.put(196609, ZHMessageFriend.parser());
        payloads.put(196610, ZHMessageFriendadd.parser());
        payloads.put(196611, ZHMessageFriendaddRep.parser());
        payloads.put(196614, ZHMessageGroupAuth.parser());
        payloads.put(196615, ZHMessageOperation.parser());
        payloads.put(262145, ZHMessageNews.parser());
        payloads.put(327683, ZHMessageNews.parser());
        payloads.put(262147, ZHMessageMultiNews.parser());
        payloads.put(262148, ZHMessageForwardNews.parser());
        payloads.put(327685, ZHMessageForwardNews.parser());
        payloads.put(327681, ZHMessageBlogCommon.parser());
        payloads.put(327682, ZHMessageBlogCountHint.parser());
        payloads.put(327684, ZHMessageTribeFeed.parser());
    }

    /**
     * Writes one frame. A null text is written as an empty string and a null body as length 0 with
     * no bytes, so the reader always finds every field. Example: type 1282 with a 3-character
     * ASCII text and a 10-byte body takes 2 + 4 + 8 + 4 + (2 + 3) + 4 + 10 = 37 bytes. writeShort
     * keeps only the low 16 bits, so 65284 goes out as the bytes FF 04.
     */
    public static void writeFrame(DataOutputStream out, int type, int transactionId, long userId, int code,
                                  String text, byte[] body) throws IOException {
        out.writeShort(type);
        out.writeInt(transactionId);
        out.writeLong(userId);
        out.writeInt(code);
        out.writeUTF(text == null ? "" : text);
        out.writeInt(body == null ? 0 : body.length);
        if (body != null) {
            out.write(body);
        }
    }

    /**
     * One body with a frame per transaction, each carrying the session's token.
     */
    public byte[] packRequests(List<IMTransaction> transactions) {
        // With no running service the token is null, and each frame then carries an empty text.
        String token = IMService.instance == null ? null : IMService.instance.getSession().getToken();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (IMTransaction tran : transactions) {
                IMTranReq req = tran.request;
                // Requests always go out with code 0. Frames follow the order of the list, and
                // each id was set when the transaction was queued.
                writeFrame(out, req.transactionType, req.transactionId, req.userId, 0, token, req.getBody());
            }
            out.flush();
        } catch (IOException e) {
            // writing to memory does not fail
        }
        // Frames sit back to back with no count in front of them, which is why parseMessages reads
        // until the data runs out.
        return bytes.toByteArray();
    }

    public ArrayList<IMTranResponse> parseMessages(byte[] data) throws IOException {
        ArrayList<IMTranResponse> responses = new ArrayList<IMTranResponse>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // On a byte-array stream, available() is the number of unread bytes, so the loop ends
        // exactly at the end of the data. A truncated frame throws EOFException, and the frames
        // already read are then lost along with the list.
        while (in.available() > 0) {
            // The type is read unsigned: the bytes FF 04 read as the short -252, and masking gives
            // 65284.
            int type = in.readShort() & 0xffff;
            int transactionId = in.readInt();
            long userId = in.readLong();
            int code = in.readInt();
            // readUTF first reads the 2-byte length that writeUTF put before the text.
            String text = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);

            // Only a push (id 0) of one of these types becomes a new-message notice; a reply with
            // the same type stays a plain response.
            IMTranResponse response = (type == 1025 || type == 65284 || type == 546) && transactionId == 0
                    ? new IMTranNewMessageNotify() : new IMTranResponse();
            // The type is cast back to short for storage and IMTranResponse.getType() masks it
            // again, so 65284 is held as -252 and reported as 65284.
            response.transactionType = (short) type;
            response.transactionId = transactionId;
            response.userId = userId;
            response.code = code;
            response.errorMessage = text;
            Parser<? extends GeneratedMessage> parser = bodies.get(type);
            // An error frame, or a type without a parser, leaves body null. A malformed body makes
            // parseFrom throw InvalidProtocolBufferException, which ends the whole parse.
            if (code == 0 && parser != null) {
                response.body = parser.parseFrom(body);
            }
            if (response instanceof IMTranNewMessageNotify && response.body != null) {
                ZHMessage message = (ZHMessage) response.body;
                // A message type missing from payloads leaves payload null, but the notice is
                // still returned.
                Parser<? extends GeneratedMessage> payload = payloads.get(message.getMessageType());
                if (payload != null) {
                    ((IMTranNewMessageNotify) response).payload = payload.parseFrom(message.getBody());
                }
            }
            responses.add(response);
        }
        return responses;
    }
}
