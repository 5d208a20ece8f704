/*
 * Handles the server's answer to an unfollow request. It closes the waiting dialog and toasts
 * either the server's description or a generic message. It does not change the stored user.
 */
package com.renmeren.kaoba.contacts;

import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.improtocol.proto.common.ZHStatusProto;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;

class PublicOPDetailFragment$UnfollowListener extends IMTransactionListener<ZHStatusProto.ZHStatus>
{
    final PublicOPDetailFragment owner;

    PublicOPDetailFragment$UnfollowListener(PublicOPDetailFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onSuccess(IMTransaction transaction, ZHStatusProto.ZHStatus status)
    {
        // Mirrors the follow listener: the dialog is closed before any result handling, on success
        // and failure alike.
        if (owner.getActivity() != null) owner.getActivity().removeDialog(UserHandleHelper.DIALOG_WAITING);
        if (status != null)
        {
            // Status code 0 is success and shows the server's description. Any other code, or a
            // null status, gets the generic transaction toast.
            if (status.getStatusCode() == 0)
            {
                // The alternate toast gets the server-provided description as its text.
                DialogUtil.showTransactionAltToast(transaction, status.getDescription(), owner.getActivity());
            } else
            {
                DialogUtil.showTransactionToast(transaction, null, owner.getActivity());
            }
        } else
        {
            DialogUtil.showTransactionToast(transaction, null, owner.getActivity());
        }
    }

    @Override
    public void onFailure(IMTransaction transaction)
    {
        if (owner.getActivity() != null) owner.getActivity().removeDialog(UserHandleHelper.DIALOG_WAITING);
        // Transport failures follow the same path as a non-zero status.
        DialogUtil.showTransactionToast(transaction, null, owner.getActivity());
    }


}
