package com.renmeren.kaoba.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renmeren.kaoba.Consts;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.dialog.AddFriendRequestDialog;
import com.renmeren.kaoba.im.IMClient;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;

public class AddFriendsHelper extends UserHandleHelper {
    public AddFriendsHelper(Activity act, long userId) {
        super(act, userId);
    }

    AddFriendRequestDialog requestDialog;

    /**
     * The dialog is built once and reused, so its callback and input field stay the same across
     * repeated calls.
     */
    public void showRequestDialog() {
        if (requestDialog == null) {
            requestDialog = new AddFriendRequestDialog(activity,
                    R.style.custom_dialog_high_level_style, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                            // On confirm, msg.obj is read as the request text String.
                            case Consts.MSG_ID_OK:
                                String request = (String) msg.obj;
                                sendFriendRequest(userId, request);
                                break;
                            case Consts.MSG_ID_CANCEL:
                                hideKeyboard();
                                break;
                            }
                            // Returning true marks every message as handled, including ids not
                            // listed.
                            return true;
                        }
                    });
        }
        requestDialog.show();
    }

    /**
     * Shows the activity's dialogId dialog until the IM transaction ends; success and failure both
     * dismiss it, hide the keyboard and close the request dialog.
     */
    public void sendFriendRequest(long target, String request) {
        activity.showDialog(dialogId);
        IMClient.getInstance().getMessageModule()
                .addContact(activity, target, request, new IMTransactionListener() {
                    @Override
                    public void onSuccess(IMTransaction jobId, Object result) {
                        activity.dismissDialog(dialogId);
                        hideKeyboard();
                        requestDialog.dismiss();
                        Toast.makeText(activity, "已发送好友请求", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(IMTransaction jobId) {
                        activity.dismissDialog(dialogId);
                        hideKeyboard();
                        requestDialog.dismiss();
                        Toast.makeText(activity, "发送好友请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the request dialog's input window token, so showRequestDialog must have run first.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(requestDialog.getMessageInput().getWindowToken(), 0);
    }
}
