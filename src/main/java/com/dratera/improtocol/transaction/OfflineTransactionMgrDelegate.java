/*
 * Stores the user vcards that offline transactions return and tells data observers about the
 * change. handleTransaction first requires the user DAO. Then, by type, it inserts a single
 * fetched vcard, each matched card that has a uid, or the vcard of an invited friend, and notifies
 * observers of that user's URI or of all users. Failed offline transactions change nothing.
 */
package com.dratera.improtocol.transaction;

import android.net.Uri;

import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.proto.ZHPBUserVCardProto.ZHPBUserVCard;
import com.dratera.improtocol.proto.ZHUserVCardProto.ZHUserVCard;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardResponseProto.ZHGetUserVcardResponse;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.proto.offline.ZHMatchBookResponseProto.ZHMatchBookResponse;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.data.DataResolver;

public class OfflineTransactionMgrDelegate extends BaseTransactionMgrDelegate {
    private static final String TAG = "OfflineTransactionMgrDelegate";

    public OfflineTransactionMgrDelegate(IMService service) {
        super(service);
    }

    @Override
    public void handleTransaction(IMTransaction tran, int type) {
        UserDao userDao = DatabaseHelper.getHelper(IMService.context).getUserDao();
        // Without a user DAO, no type is handled.
        if (userDao == null) {
            return;
        }

        switch (type) {
            case ZHIMTransReqCreator.TYPE_USER_VCARD:
                // Only this case checks for a missing transaction or response; the other cases
                // assume both are present.
                if (tran == null || tran.response == null) {
                    return;
                }
                ZHGetUserVcardResponse vcardResponse = (ZHGetUserVcardResponse) tran.response.body;
                ZHUserVCard vcard = vcardResponse.getCard();
                // Checked before insert, because after it the lookup would find the user just
                // inserted.
                boolean unknown = userDao.getUserById(vcard.getUid()) == null;
                userDao.insert(vcard);
                // the messages of a sender unknown until now get their feed entry, as a new group's do
                if (unknown) {
                    for (IMMessage message : DatabaseHelper.getHelper().getMsgDao().allMessageFromFriend(vcard.getUid(), false)) {
                        DatabaseHelper.getHelper().getMsgFeedDao().insert(message, message.getTimestamp(), false, false);
                    }
                }

                Uri vcardUri = IMUri.getUserUri(vcard.getUid());
                DataResolver.getInstance().notifyObservers(vcardUri, null);
                break;
            case ZHIMTransReqCreator.TYPE_MATCH_BOOK:
                ZHMatchBookResponse matchResponse = (ZHMatchBookResponse) tran.response.body;
                if (matchResponse != null) {
                    for (ZHPBUserVCard card : matchResponse.getUsersList()) {
                        // Cards without a uid are skipped.
                        if (card.hasUid()) {
                            userDao.insert(card);
                        }
                    }
                    // Sent once after the loop, even when no card was inserted.
                    DataResolver.getInstance().notifyObservers(IMUri.URI_USER_ALL, null);
                }
                break;
            case ZHIMTransReqCreator.TYPE_INVITE_FRIEND: {
                ZHInviteFriendResponse inviteResponse = (ZHInviteFriendResponse) tran.response.body;
                ZHPBUserVCard userVcard = inviteResponse.getVcard();
                userDao.insert(userVcard);

                Uri uri = IMUri.getUserUri(userVcard.getUid());
                // Unlike the other cases, observers receive an IMChange built with 0 instead of
                // null.
                IMChange change = new IMChange(0);
                DataResolver.getInstance().notifyObservers(uri, change);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onTransactionFailed(IMTransaction tran, int type) {
    }
}
