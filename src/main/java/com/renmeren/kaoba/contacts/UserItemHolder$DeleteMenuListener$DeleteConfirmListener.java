/*
 * The positive button of the delete-contact dialog, which starts the delete for the row's current
 * user.
 */
package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;

class UserItemHolder$DeleteMenuListener$DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final UserItemHolder$DeleteMenuListener itemListener;

    UserItemHolder$DeleteMenuListener$DeleteConfirmListener(UserItemHolder$DeleteMenuListener listener)
    {
        itemListener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The activity and the user id are read when the button is clicked, from the holder's
        // current binding.
        dialog.dismiss();
        // MenuHelper removes the contact locally only after the server's success; a failure
        // keeps it and shows the error.
        new MenuHelper(itemListener.holder.fragment.getActivity(), itemListener.holder.user.getUser_id()).deleteFriend();
    }
}
