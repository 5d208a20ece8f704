package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;

import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.im.IMClient;
import com.dratera.improtocol.proto.common.ZHStatusProto;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;

class UserItemHolder$1$2 implements DialogInterface.OnClickListener
{
    final UserItemHolder$1 itemListener;

    UserItemHolder$1$2(UserItemHolder$1 listener)
    {
        itemListener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The delete request and the local removal use the same user id. The local removal waits
        // for the server's success; a failure keeps the contact and shows the error.
        final long userId = itemListener.holder.user.getUser_id();
        IMClient.getInstance().getMessageModule().deleteFriend(null, userId, new IMTransactionListener<ZHStatusProto.ZHStatus>() {
            @Override
            public void onSuccess(IMTransaction transaction, ZHStatusProto.ZHStatus status) {
                IMClient.removeUser(userId);
            }

            @Override
            public void onFailure(IMTransaction transaction) {
                DialogUtil.showTransactionToast(transaction, null, itemListener.holder.context);
            }
        });
    }
}
