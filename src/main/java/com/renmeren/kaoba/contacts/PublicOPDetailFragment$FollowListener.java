/*
 * Handles the server's answer to a follow request for the fragment's public account. On a response
 * it marks the user as a friend, writes the user to the database and notifies observers of that
 * user's URI. It then caches any menu that came with the response and toasts the result. Every
 * outcome first removes the activity's waiting dialog.
 */
package com.renmeren.kaoba.contacts;

import com.renmeren.kaoba.datacache.KVCacheUtil;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.proto.pub.ZHPublic;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.util.MLog;

class PublicOPDetailFragment$FollowListener extends IMTransactionListener<ZHPublic.ZHFollowPublicOPResponse>
{
    /**
     * Read when the response arrives; after the fragment is detached getActivity() returns null,
     * so the dialog is not touched and no toast is shown.
     */
    final PublicOPDetailFragment owner;

    PublicOPDetailFragment$FollowListener(PublicOPDetailFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onSuccess(IMTransaction transaction, ZHPublic.ZHFollowPublicOPResponse response)
    {
        // The progress dialog is removed first so it closes on every outcome, including a null
        // response, which shows no toast.
        if (owner.getActivity() != null) owner.getActivity().removeDialog(UserHandleHelper.DIALOG_WAITING);
        if (response != null)
        {
            // The friend flag is set in memory before the database write, so it stays set even if
            // the write below fails.
            owner.user.setAsFriend();
            UserDao userDao = DatabaseHelper.getHelper().getUserDao();
            // Without a DAO the friend flag stays set in memory only. The menu is not cached, and
            // the failure toast is shown.
            if (userDao != null)
            {
                try
                {
                    // If update throws, the observer notification is skipped, but the menu caching
                    // and success toast below still run.
                    userDao.update(owner.user);
                    // Screens observing this user's URI reload after the write.
                    DataResolver.getInstance().notifyObservers(IMUri.getUserUri(owner.friendUid), null);
                }
                catch (Exception exception)
                {
                    MLog.e("PublicOPDetailFragment", exception.getMessage());
                }
                // cache the public account's menu sent with the response
                if (response.hasMenu() && response.getMenu() != null)
                {
                    // Cached under the public account id as a string, with the current time in
                    // milliseconds as the stamp.
                    KVCacheUtil.put(String.valueOf(response.getMenu().getPublicOPId()), response.getMenu().toByteArray(), System.currentTimeMillis());
                }
                // This success message is shown even when the update above threw.
                DialogUtil.showTransactionAltToast(transaction, "\u5173\u6ce8\u6210\u529f", owner.getActivity());
            } else
            {
                DialogUtil.showTransactionToast(transaction, "\u5173\u6ce8\u5931\u8d25", owner.getActivity());
            }
        }
    }

    @Override
    public void onFailure(IMTransaction transaction)
    {
        if (owner.getActivity() != null) owner.getActivity().removeDialog(UserHandleHelper.DIALOG_WAITING);
        // A null message leaves the text to DialogUtil, which also gets the transaction to decide
        // on.
        DialogUtil.showTransactionToast(transaction, null, owner.getActivity());
    }
}
