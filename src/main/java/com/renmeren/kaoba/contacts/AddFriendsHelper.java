/*
 * Lets the user send a friend request to the user whose id the helper was built with:
 * showRequestDialog opens a dialog whose confirm button sends its text through the IM message
 * module, and either reply from that module closes the progress dialog, hides the keyboard, closes
 * the request dialog and shows a toast. The activity and userId come from UserHandleHelper, and
 * the request dialog is created once and reused on later calls.
 */
package com.renmeren.kaoba.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.dialog.AddFriendRequestDialog;
import com.renmeren.kaoba.im.IMClient;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;

public class AddFriendsHelper extends UserHandleHelper {
    public AddFriendsHelper(Activity act, long userId) {
        super(act, userId);
    }

    /**
     * Created lazily by showRequestDialog; sendFriendRequest and hideKeyboard dereference it, so
     * they expect showRequestDialog to have run first.
     */
    AddFriendRequestDialog requestDialog;

    public void showRequestDialog() {
        if (requestDialog == null) {
            requestDialog = new AddFriendRequestDialog(activity,
                    R.style.custom_dialog_high_level_style, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            // On confirm, the dialog's input is the request text.
                            case DialogInterface.BUTTON_POSITIVE:
                                String request = requestDialog.getMessage();
                                sendFriendRequest(userId, request);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                hideKeyboard();
                                break;
                            }
                        }
                    });
        }
        requestDialog.show();
    }

    public void sendFriendRequest(long target, String request) {
        // Shows the activity's managed dialog for dialogId while the request is in flight; both
        // callbacks dismiss it.
        activity.showDialog(dialogId);
        IMClient.getInstance().getMessageModule()
                .addContact(activity, target, request, new IMTransactionListener() {
                    @Override
                    public void onSuccess(IMTransaction transaction, Object result) {
                        activity.dismissDialog(dialogId);
                        hideKeyboard();
                        requestDialog.dismiss();
                        Toast.makeText(activity, "已发送好友请求", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(IMTransaction transaction) {
                        activity.dismissDialog(dialogId);
                        hideKeyboard();
                        requestDialog.dismiss();
                        Toast.makeText(activity, "发送好友请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the dialog's input field, so the keyboard opened for that field
        // is the one hidden.
        imm.hideSoftInputFromWindow(requestDialog.getMessageInput().getWindowToken(), 0);
    }
}
