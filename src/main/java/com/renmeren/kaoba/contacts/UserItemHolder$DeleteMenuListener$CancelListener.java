package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;

class UserItemHolder$1$1 implements DialogInterface.OnClickListener
{
    final UserItemHolder$1 itemListener;

    UserItemHolder$1$1(UserItemHolder$1 listener)
    {
        itemListener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
