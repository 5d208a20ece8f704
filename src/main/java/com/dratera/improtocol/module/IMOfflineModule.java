/*
 * User cards, invitations by phone number and public-account menus, sent over HTTP to the
 * configured server rather than through the message transport. Each request is built, stamped with
 * the user id by prepareRequest and sent with the caller's tag and listener. One receiver serves
 * two broadcasts: a card request for a given user, and a new session, which fetches the logged-in
 * user's own card.
 */
package com.dratera.improtocol.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMServerConfig;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardRequestProto.ZHGetUserVcardRequest;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardResponseProto.ZHGetUserVcardResponse;
import com.dratera.improtocol.proto.offline.ZHInviteFriendRequestProto.ZHInviteFriendRequest;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHGetPublicOPMenuResponse;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.IMHttpTransactionManager;
import com.dratera.improtocol.transaction.IMTranReq;
import com.dratera.improtocol.transaction.IMTranRequest;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.improtocol.transaction.OfflineTransactionMgrDelegate;
import com.dratera.improtocol.transaction.ZHIMTransReqCreator;

/**
 * User cards, invitations by phone number and the menus of public accounts; the cards returned
 * are stored by its delegate. A message from an unknown user asks here for the user's card, and a
 * new session for the logged-in user's own.
 */
public class IMOfflineModule extends IMBaseModule {

    /**
     * A GET_USER_VCARD intent names the user in "uid"; SESSION_DID_CONNECT has no such extra, so
     * the current user id is used.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // a new session fetches the user's own card
            fetchUserVcard(null, intent.getLongExtra("uid", AppPreference.getInstance().getUserId()), null);
        }
    };

    public IMOfflineModule(Context context, IMService service) {
        super(context, service);
        // The server id and URL come from the server config when the module is built; later
        // changes to the config do not reach this manager.
        serverId = IMServerConfig.getInstance().getServerId();
        transactionManager = new IMHttpTransactionManager(new OfflineTransactionMgrDelegate(service),
                IMServerConfig.getInstance().getUrl());
    }

    public void fetchUserVcard(Object tag, long userId, IMTransactionListener<ZHGetUserVcardResponse> listener) {
        IMTranRequest<ZHGetUserVcardRequest> request = ZHIMTransReqCreator.createGetUserVcardRequest(userId);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void inviteFriend(Object tag, String nickname, String phone, IMTransactionListener<ZHInviteFriendResponse> listener) {
        IMTranRequest<ZHInviteFriendRequest> request = ZHIMTransReqCreator.createInviteFriendRequest(nickname, phone);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void fetchPublicMenus(Object tag, IMTransactionListener<ZHGetPublicOPMenuResponse> listener) {
        // The request carries only its type; no body is attached.
        IMTranReq request = new IMTranReq(ZHIMTransReqCreator.TYPE_PUBLIC_MENUS);
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    @Override
    protected void registerReceivers(Context context) {
        // One filter covers both actions, so a single receiver handles them.
        IntentFilter filter = new IntentFilter("com.renmeren.kaoba.intent.action.GET_USER_VCARD");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    protected void unregisterReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
