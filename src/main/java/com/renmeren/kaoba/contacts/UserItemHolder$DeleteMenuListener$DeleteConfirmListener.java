package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;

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
        // MenuHelper removes the contact locally only after the server's success; a failure
        // keeps it and shows the error.
        new MenuHelper(itemListener.holder.fragment.getActivity(), itemListener.holder.user.getUser_id()).deleteFriend();
    }
}
