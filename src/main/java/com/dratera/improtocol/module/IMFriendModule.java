/*
 * Syncs the contact and block lists each time a session connects. A local broadcast receiver,
 * registered in start(), calls syncContacts(), which asks the message module for both lists. A
 * contact reply replaces the stored friends and tells the data observers that the user list
 * changed.
 */
package com.dratera.improtocol.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.proto.friend.ZHGetContactListResponseProto.ZHGetContactListResponse;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.data.DataResolver;

/**
 * Keeps the contact and block lists in step with the server whenever a session connects.
 */
public class IMFriendModule extends IMBaseModule {

    /**
     * Fired by SESSION_DID_CONNECT; the intent's extras are not read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncContacts();
        }
    };

    public IMFriendModule(Context context, IMService service) {
        super(context, service);
    }

    /** The contact list replaces the stored contacts; the block list is stored by its delegate. */
    public void syncContacts() {
        IMMessageModule messages = service.getMessageModule();
        // Sent with this module as the tag, so removeListener(this) on the message module drops
        // this listener.
        messages.fetchContactList(this, new IMTransactionListener<ZHGetContactListResponse>() {
            @Override
            public void onSuccess(IMTransaction transaction, ZHGetContactListResponse response) {
                if (response != null) {
                    // Every user stored with the friend relation is replaced by the list from the
                    // server, and observers of all users are told to reload.
                    DatabaseHelper.getHelper().getUserDao().replaceByRelation(response.getUserVcardLitesList(), IMUser.RELA_FRIEND);
                    DataResolver.getInstance().notifyObservers(IMUri.URI_USER_ALL, null);
                }
            }

            @Override
            public void onFailure(IMTransaction transaction) {
                // tried again on the next session
            }
        });
        // No listener is passed, so nothing here sees the reply.
        messages.fetchBlockList(this, null);
    }

    @Override
    protected void registerReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT"));
    }

    @Override
    protected void unregisterReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
