package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;

import com.renmeren.kaoba.im.IMClient;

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
        // The delete request and the local removal use the same user id. The local removal is
        // called right after the request.
        IMClient.getInstance().getMessageModule().deleteFriend(null, itemListener.holder.user.getUser_id(), null);
        IMClient.removeUser(itemListener.holder.user.getUser_id());
    }
}
