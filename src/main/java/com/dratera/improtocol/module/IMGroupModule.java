/*
 * Group chat built on the message module: sends use the group send type, and the delegate passes
 * group sends and failures to the one-to-one message handling under the plain send type. Group
 * list replies are stored in the group table instead. The list is checked when a session starts,
 * against the stored groups' hash, and fetched again whenever a GET_GROUP_PROPERTY broadcast
 * arrives.
 */
package com.dratera.improtocol.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.group.ZHCheckGroupListResponseProto.ZHCheckGroupListResponse;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.BaseTransactionMgrDelegate;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.improtocol.transaction.MessageTransactionMgrDelegate;
import com.dratera.improtocol.transaction.ZHIMTransReqCreator;

/**
 * Group chat: messages are sent as group messages, and the groups of the user are kept in step
 * with the server when a session connects or a group is found unknown or out of date.
 */
public class IMGroupModule extends IMMessageModule {

    /**
     * Takes the group id from the "gid" extra, or 0 when it is missing.
     */
    private final BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshGroup(null, null, intent.getLongExtra("gid", 0));
        }
    };

    public IMGroupModule(Context context, IMService service) {
        super(context, service);
    }

    @Override
    protected short getTransactionType() {
        return ZHIMTransReqCreator.TYPE_SEND_GROUP_MESSAGE;
    }

    /**
     * A sent group message is stored like a one-to-one one; the group list reply updates the
     * stored groups.
     */
    @Override
    protected BaseTransactionMgrDelegate createTransactionDelegate() {
        return new MessageTransactionMgrDelegate(getService()) {
            @Override
            public void handleTransaction(IMTransaction tran, int type) {
                // Group list replies are stored here and returned early, so the message handling
                // never sees this type.
                if (type == ZHIMTransReqCreator.TYPE_CHECK_GROUP_LIST) {
                    ZHCheckGroupListResponse response = (ZHCheckGroupListResponse) tran.response.body;
                    if (response != null) {
                        DatabaseHelper.getHelper().getGroupDao().sync(response.getGroupsList());
                    }
                    return;
                }
                // Group sends are handed on as plain sends, so a sent group message is stored by
                // the same code as a one-to-one message.
                super.handleTransaction(tran, type == ZHIMTransReqCreator.TYPE_SEND_GROUP_MESSAGE
                        ? ZHIMTransReqCreator.TYPE_SEND_MESSAGE : type);
            }

            @Override
            public void onTransactionFailed(IMTransaction tran, int type) {
                // Failures are mapped the same way, so a failed group send is handled like a
                // failed one-to-one send.
                super.onTransactionFailed(tran, type == ZHIMTransReqCreator.TYPE_SEND_GROUP_MESSAGE
                        ? ZHIMTransReqCreator.TYPE_SEND_MESSAGE : type);
            }
        };
    }

    /**
     * Fetches the user's groups again with their members; the group asked for comes with them.
     */
    public void refreshGroup(Object tag, IMTransactionListener<ZHCheckGroupListResponse> listener, long groupId) {
        // Always passes an empty hash, whereas restorePendingOperations passes the stored groups'
        // hash.
        checkGroupList(tag, "", listener);
    }

    /** On a new session the groups are checked against the server instead. */
    @Override
    protected void restorePendingOperations() {
        String hash = DatabaseHelper.getHelper().getGroupDao().groupsHashCode();
        // A missing hash is sent as an empty string.
        checkGroupList(null, hash == null ? "" : hash, null);
    }

    @Override
    protected void registerReceivers(Context context) {
        // The parent's receivers are registered first, so this module still gets the message
        // module's broadcasts.
        super.registerReceivers(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(groupReceiver,
                new IntentFilter("com.renmeren.kaoba.intent.action.GET_GROUP_PROPERTY"));
    }

    @Override
    protected void unregisterReceivers(Context context) {
        super.unregisterReceivers(context);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(groupReceiver);
    }
}
