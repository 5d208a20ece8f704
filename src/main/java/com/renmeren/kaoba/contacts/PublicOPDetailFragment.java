/*
 * Shows the detail settings of a public account, with a follow or unfollow button placed under the
 * setting rows. buildSettingRows always offers message and history rows, and adds notification and
 * pin toggles only when the shown user is a real friend. The follow button's label and its click
 * action both depend on isRealFriend, so they stay in step. Follow and unfollow show a waiting
 * dialog and then call the IM message module with listener objects bound to this fragment. A
 * contact picked through REQUEST_SELECT_CONTACT gets a card for friendUid, sent either to a group
 * or to a user.
 */
package com.renmeren.kaoba.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.webview.WebViewActivity;
import com.renmeren.kaoba.app.Configuration;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.message.chat.SettingRow;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.lib.util.DensityUtil;

import java.util.ArrayList;

public class PublicOPDetailFragment extends SystemUserSettingsFragment {

    /**
     * Row id caught in onSettingAction; every other row id is passed on to the parent.
     */
    protected static final int ROW_VIEW_HISTORY = 2000;
    protected static final String VIEW_HISTORY_LABEL = "查看历史消息";
    private static final String TAG = "PublicOPDetailFragment";
    private Button followButton;
    /**
     * Request code checked in onActivityResult before the selected contact's extras are read.
     */
    static final int REQUEST_SELECT_CONTACT = 201;
    /**
     * Created on first need in addSettingRows and then reused on later calls.
     */
    Dialog cardDialog;

    @Override
    protected void showUser(IMUser user) {
        // Rows are rebuilt first, so the toggle rows match the user's follow state before the
        // button is restyled.
        refreshRows();
        if (user != null)
            super.showUser(user);
        // followButton must already exist, so onRowsAttached has to run before this method.
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        followButton.setTextColor(getActivity().getResources().getColor(R.color.light_blue));
        followButton.setBackgroundResource(R.drawable.button_second_op_sel);
        // With a null user the button is styled but keeps whatever label it had before.
        if (user != null)
        {
            if (user.isRealFriend()) {
                followButton.setText("取消关注");
            } else {
                followButton.setText("加关注");
            }
        }
    }

    @Override
    public void onRowsAttached(View rowContainer) {
        followButton = new Button(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are 10dp on the left, top and right and 0 at the bottom, so the button sits just
        // below the rows.
        layoutParams.setMargins(DensityUtil.dip2px(10), DensityUtil.dip2px(10),
                DensityUtil.dip2px(10), 0);
        followButton.setGravity(Gravity.CENTER);
        // Adds the button to the inherited container, not to the rowContainer argument, after the
        // rows already in it.
        container.addView(followButton, layoutParams);
        followButton.setClickable(true);
        followButton.setOnClickListener(this);
    }

    @Override
    public ArrayList<ArrayList<SettingRow>> buildSettingRows() {
        ArrayList<ArrayList<SettingRow>> groups = new ArrayList<ArrayList<SettingRow>>();
        // first group
        // data group
        ArrayList<SettingRow> dataGroup = new ArrayList<SettingRow>();
        dataGroup.add(SettingRow.createIconRow(ACTION_VIEW_MESSAGE,
                "查看消息", R.drawable.common_icon_arrow));
        dataGroup.add(SettingRow.createIconRow(ROW_VIEW_HISTORY,
                VIEW_HISTORY_LABEL, R.drawable.common_icon_arrow)); // 查看历史消息
        // Only followed accounts get the notify and pin toggles, so a null or unfollowed user
        // yields a group of two rows.
        if (user != null && user.isRealFriend()) {
            dataGroup.add(SettingRow.createCheckRow(ACTION_NEW_MESSAGE_NOTIFY,
                    "新消息通知"));
            dataGroup.add(SettingRow.createCheckRow(ACTION_PIN_CHAT, PIN_CHAT_TEXT));
        }
        groups.add(dataGroup);

        return groups;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view go to the parent's handler.
        if (v.equals(followButton)) {
            if (user.isRealFriend()) {
                unfollow();
            } else {
                follow(user.getUser_id(), null);
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onSettingAction(int rowId) {
        if (rowId == ROW_VIEW_HISTORY) {
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            // For example, an account id of 42 and a current user id of 7 give baseUrl +
            // "web/ws_org/user_msghistory/42/7/".
            i.putExtra("extra.url", Configuration.baseUrl
                    + "web/ws_org/user_msghistory/" + user.getUser_id() + "/"
                    + AppPreference.getInstance().getUserId() + "/");
            getActivity().startActivity(i);
        } else {
            super.onSettingAction(rowId);
        }
    }

    // APIs
    private void follow(long userId, String from) {
        // The waiting dialog opens before the asynchronous request, and the listener gets a
        // reference to this fragment.
        getActivity().showDialog(UserHandleHelper.DIALOG_WAITING);
        IMClient.getInstance().getMessageModule()
                .followPublicOP(getActivity(), userId, new PublicOPDetailFragment$FollowListener(this));
    }

    private void unfollow() {
        getActivity().showDialog(UserHandleHelper.DIALOG_WAITING);
        // Unlike follow, this passes null instead of the activity as the first argument.
        IMClient.getInstance().getMessageModule()
                .deleteFriend(null, user.getUser_id(), new PublicOPDetailFragment$UnfollowListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        // Only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_CONTACT:
                    boolean selected_is_group = returnData.getBooleanExtra("selected_is_group", false);
                    // -1 is the default when no id came back, and in that case nothing is sent.
                    long selected_id = returnData.getLongExtra("selected_id", -1);
                    IMUser user = null;
                    if (selected_id != -1) {
                        if (selected_is_group) {
                            // group message card to share
                            IMUIUtils.sendCardToGroup(getActivity(), selected_id, friendUid);
                        } else {
                            UserDao userDAO = DatabaseHelper.getHelper().getUserDao();
                            user = userDAO.getUserById(selected_id);
                            // The card describes friendUid, the fragment's own contact, and the
                            // database user is only the recipient.
                            IMUIUtils.sendCardToUser(getActivity(), user, friendUid);
                        }
                    }
                    break;
            }
        }
    }

    public void addSettingRows() {

        // The dialog is built once, with a single send-card button and a cancel label, then shown
        // again on each call.
        if (cardDialog == null) {
            ArrayList<String> btnList = new ArrayList();
            btnList.add("发送该名片");
            cardDialog = DialogUtil.createActionDialog(getActivity(),
                    "", "取消", null, btnList,
                    new PublicOPDetailFragment$CardDialogListener(this));
        }
        cardDialog.show();
    }

}
