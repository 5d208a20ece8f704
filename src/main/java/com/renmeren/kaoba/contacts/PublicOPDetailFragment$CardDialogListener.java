/*
 * Handles clicks in the fragment's card dialog. The positive button closes the dialog, and the
 * first list item hands over to the contact picker.
 */
package com.renmeren.kaoba.contacts;

import android.content.DialogInterface;
import android.content.Intent;

import com.renmeren.kaoba.message.chat.MsgSelectContactsFragActivity;

class PublicOPDetailFragment$CardDialogListener implements android.content.DialogInterface.OnClickListener
{

    final PublicOPDetailFragment owner;

    PublicOPDetailFragment$CardDialogListener(PublicOPDetailFragment publicopdetailfragment)
    {
        owner = publicopdetailfragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The close button only closes the dialog. Item 0 closes it and opens the contact picker.
        switch (which)
        {

        // BUTTON_POSITIVE is a negative constant, so it cannot collide with list item index 0.
        case DialogInterface.BUTTON_POSITIVE:
            owner.cardDialog.dismiss();
            break;

        case 0:
            owner.cardDialog.dismiss();
            Intent intent = new Intent(owner.getActivity(), MsgSelectContactsFragActivity.class);
            intent.putExtra("select_from", 1);
            // The request starts from the activity, so the result arrives at the activity's
            // onActivityResult under REQUEST_SELECT_CONTACT.
            owner.getActivity().startActivityForResult(intent, PublicOPDetailFragment.REQUEST_SELECT_CONTACT);
            break;

        }
    }
}
