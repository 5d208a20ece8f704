/*
 * Applies the results of message and block-list transactions to the local database.
 * handleTransaction acts by type: it marks a sent message finished, clears a contact flag, stores
 * the server's block list, or finishes local block and unblock changes. onTransactionFailed
 * handles only failed sends, through handleSendResult. handleSendResult reads the message id from
 * the request's userData and the recipient from the send request proto, and updateMessageResult
 * turns the error code into a message state and an optional hint message.
 */
package com.dratera.improtocol.transaction;

import com.dratera.improtocol.R;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.data.helper.MessageDao;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.proto.friend.ZHBlockUserRequestProto.ZHBlockUserRequest;
import com.dratera.improtocol.proto.friend.ZHGetBlockListResponseProto.ZHGetBlockListResponse;
import com.dratera.improtocol.proto.friend.ZHUnblockUserRequestProto.ZHUnblockUserRequest;
import com.dratera.improtocol.proto.message.ZHSendMessageRequestProto.ZHSendMessageRequest;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.util.StringUtil;

import java.util.List;

public class MessageTransactionMgrDelegate extends BaseTransactionMgrDelegate {
    private static final String TAG = "MsgDelegate";

    public MessageTransactionMgrDelegate(IMService service) {
        super(service);
    }

    @Override
    public void handleTransaction(IMTransaction tran, int type) {
        switch (type) {
            case ZHIMTransReqCreator.TYPE_SEND_MESSAGE:
                // userData must hold the message id as a Long; a null value or another type throws
                // here.
                long msgId = (Long) tran.request.userData;
                MessageDao msgDao = DatabaseHelper.getHelper().getMsgDao();
                msgDao.updateMessageState(msgId, IMMessage.MSG_STATE_FINISHED);
                break;

            case ZHIMTransReqCreator.TYPE_DELETE_CONTACT:
                // The cast assumes the request for this type is always an
                // IMTranDeleteContactRequest.
                IMTranDeleteContactRequest tranDelUser = (IMTranDeleteContactRequest) tran.request;
                if (tranDelUser != null) {
                    DatabaseHelper.getHelper().getUserDao().markUserAsContact(false, tranDelUser.getUserId());
                }
                break;

            case ZHIMTransReqCreator.TYPE_BLOCK_LIST:
                // The whole list is passed to updateBlock, then observers of URI_USER_ALL are
                // notified once; a null body changes nothing.
                ZHGetBlockListResponse response = (ZHGetBlockListResponse) tran.response.body;
                if (response != null) {
                    UserDao dao = DatabaseHelper.getHelper().getUserDao();
                    if (dao != null) {
                        dao.updateBlock(response.getUserVcardLitesList());
                        DataResolver.getInstance().notifyObservers(IMUri.URI_USER_ALL, null);
                    }
                }
                break;
            case ZHIMTransReqCreator.TYPE_BLOCK:
                IMTranBlockUserRequest tranBlock = (IMTranBlockUserRequest) tran.request;
                if (tranBlock != null) {
                    UserDao userDao = DatabaseHelper.getHelper().getUserDao();
                    // The ids come from the request that was sent, not from the response, so
                    // finishUserBlock runs for each id the request named.
                    ZHBlockUserRequest blockRequest = tranBlock.getRequestProto();
                    List<Long> users = blockRequest.getUserIdsList();
                    for (Long uid : users) {
                        userDao.finishUserBlock(uid);
                    }
                }
                break;

            case ZHIMTransReqCreator.TYPE_UNBLOCK:
                IMTranUnblockUserRequest tranUnblock = (IMTranUnblockUserRequest) tran.request;
                if (tranUnblock != null) {
                    UserDao userDao = DatabaseHelper.getHelper().getUserDao();
                    // Mirrors the block case: each id in the sent unblock request gets
                    // finishUserUnblock.
                    ZHUnblockUserRequest unblockRequest = tranUnblock.getRequestProto();
                    List<Long> users = unblockRequest.getUserIdsList();
                    for (Long uid : users) {
                        userDao.finishUserUnblock(uid);
                    }
                }
                break;
        }
    }

    @Override
    public void onTransactionFailed(IMTransaction tran, int type) {
        switch (type) {
            // No other type has failure handling here.
            case ZHIMTransReqCreator.TYPE_SEND_MESSAGE:
                handleSendResult(tran);
                break;
            default:
                break;
        }
    }

    /**
     * Static. It needs userData to be the Long message id and the request proto to be a
     * ZHSendMessageRequest, whose recipient becomes toUserId.
     */
    public static void handleSendResult(IMTransaction tran) {
        long msgId = (Long) tran.request.userData;
        IMTranRequest tranRequest = (IMTranRequest) tran.request;
        updateMessageResult(msgId, tran.getErrorCode(), tran.getErrorMessage(),
                ((ZHSendMessageRequest) tranRequest.getRequestProto()).getMessage().getTo());
    }

    /**
     * Maps the error code to a state. -1 marks the message as an error with no hint. 206 and 208
     * mark it finished but insert a promotion message for toUserId. Any other code marks it as an
     * error and inserts reason as a promotion message when reason is non-empty. Example: code 500
     * with reason "x" gives the error state plus a promotion message "x".
     */
    public static void updateMessageResult(long msgId, int code, String reason, long toUserId) {
        MessageDao msgDao = DatabaseHelper.getHelper().getMsgDao();
        switch (code) {
            case -1:
                msgDao.updateMessageState(msgId, IMMessage.MSG_STATE_ERROR);
                break;

            case 206:
                msgDao.updateMessageState(msgId, IMMessage.MSG_STATE_FINISHED);
                // The hint text is read from the msg_blocked_hint resource through
                // IMService.context, which must be set.
                msgDao.insertPromotionMessage(null, toUserId, IMService.context.getString(R.string.msg_blocked_hint), false);
                break;

            case 208:
                msgDao.updateMessageState(msgId, IMMessage.MSG_STATE_FINISHED);
                msgDao.insertNoContactPromotionMessage(null, toUserId, false);
                break;
            default:
                msgDao.updateMessageState(msgId, IMMessage.MSG_STATE_ERROR);
                if (!StringUtil.isNullOrEmpty(reason)) {
                    msgDao.insertPromotionMessage(null, toUserId, reason, false);
                }
                break;
        }
    }
}
