/*
 * The negative button of the delete-contact dialog.
 */
package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;

class UserItemHolder$DeleteMenuListener$CancelListener implements DialogInterface.OnClickListener
{
    final UserItemHolder$DeleteMenuListener itemListener;

    UserItemHolder$DeleteMenuListener$CancelListener(UserItemHolder$DeleteMenuListener listener)
    {
        itemListener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Dismissing keeps the dialog cached in the holder, so the next long press shows it again.
        dialog.dismiss();
    }
}
