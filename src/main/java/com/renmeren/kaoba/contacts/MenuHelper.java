/*
 * Builds and handles the action menu for one user's profile: showMenu loads the user from the
 * local database, assembles a label list from which sharing apps are installed and the user's
 * friend and block state, and dispatches the chosen label to a Weixin, QQ or Qzone share, a block
 * or unblock, a delete confirmation, or a pick of a chat to forward the user's card to. That pick
 * returns through handleActivityResult with request code 106, which the hosting activity must pass
 * on. The three constructors differ in the share data they fill in; userId 0 means no stored user
 * and relies on the share fields.
 */
package com.renmeren.kaoba.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.message.chat.SelectForwardDestFragActivity;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.utils.QQShareUtils;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.common.ZHStatusProto;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper extends UserHandleHelper {
    public MenuHelper(Activity act, long userId) {
        super(act, userId);
    }

    /**
     * Used when the share text is known up front; the share fields stay null until showMenu copies
     * them from a stored user.
     */
    public MenuHelper(Activity act, long userId, String shareContent) {
        super(act, userId);
        this.shareContent = shareContent;
    }

    /**
     * Passes userId 0, so showMenu keeps these share fields, skips the friend and block items, and
     * Weixin shares use them with shareIconRes.
     */
    public MenuHelper(Activity act, String nickName, String title, String avatarUrl) {
        super(act, 0);
        this.shareNickname = nickName;
        this.shareTitle = title;
        this.shareAvatarUrl = avatarUrl;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    /**
     * Returns true for a successful result with request code 106 even when no destination id came
     * back; any other code or a non-OK result returns false so the caller can handle it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 106:
                boolean isGroup = data.getBooleanExtra("selected_dest_is_group", false);
                // -1 is the default when the extra is missing, and then nothing is shared.
                long destId = data.getLongExtra("selected_dest_id", -1);

                if (destId != -1) {
                    if (isGroup) {
                        // A group is addressed by id, a single user by the record loaded from the
                        // local database for destId.
                        IMUIUtils.shareCardToGroup(activity, destId, userId, true);
                    } else {
                        IMUser destUser = DatabaseHelper.getHelper().getUserDao()
                                .getUserById(destId);
                        IMUIUtils.shareCardToUser(activity, destUser, userId);
                    }
                }
                return true;

            default:
                return false;
            }
        }

        return false;
    }

    /**
     * Both are set on each showMenu call; the click handlers and confirmDelete read targetUser,
     * which is null when the user is not stored.
     */
    Dialog menuDialog;
    IMUser targetUser;

    private static final String LABEL_WEIXIN_FRIEND = "分享给微信朋友";
    private static final String LABEL_WEIXIN_TIMELINE = "分享到微信朋友圈";
    private static final String LABEL_SHARE_TO_FRIEND = "分享给好友";
    private static final String LABEL_DELETE_FRIEND = "删除好友";
    private static final String LABEL_BLOCK = "加入黑名单";
    private static final String LABEL_UNBLOCK = "移出黑名单";
    private static final String LABEL_QQ_FRIEND = "分享给QQ好友";
    private static final String LABEL_QZONE = "分享到QQ空间";

    /**
     * Share fields; shareIconRes is the drawable the Weixin share uses when it shares these fields
     * rather than a stored user.
     */
    String shareContent = null;
    int shareIconRes = R.drawable.person_default_avartar;
    String shareNickname;
    String shareTitle;
    String shareAvatarUrl;

    public void showMenu() {
        // Reloaded on every call so the menu reflects the current friend and block state.
        targetUser = DatabaseHelper.getHelper(activity.getApplicationContext()).getUserDao()
                .getUserById(userId);
        // A stored user shares its own nickname, title and avatar.
        if (userId != 0 && targetUser != null) {
            shareNickname = targetUser.getNickname();
            shareTitle = targetUser.getTitle();
            shareAvatarUrl = targetUser.getAvatar_url();
        }
        final ArrayList<String> menuItems = new ArrayList<String>();

        // Sharing to a friend is always listed first; the other items follow in a fixed order,
        // each only when its condition holds.
        menuItems.add(LABEL_SHARE_TO_FRIEND);

        if (KBApplication.getInstance().isWeixinInstalled()) {
            menuItems.add(LABEL_WEIXIN_FRIEND);
            // Timeline sharing needs the installed Weixin to report a supported API value at or
            // above this threshold.
            if (KBApplication.getInstance().getWeixinSupportApi() >= 553779201) {
                menuItems.add(LABEL_WEIXIN_TIMELINE);
            }
        }

        if (QQShareUtils.getInstance(activity.getApplicationContext()).isAppInstalled("com.tencent.mobileqq")) {
            menuItems.add(LABEL_QQ_FRIEND);
        }

        if (QQShareUtils.getInstance(activity.getApplicationContext()).isAppInstalled("com.qzone")) {
            menuItems.add(LABEL_QZONE);
        }

        // Friend and block items appear only for a real user other than the logged-in one, and
        // exactly one of block or unblock is added.
        if (userId != 0 && userId != PreferenceUtil.getUserId()) {
            if (targetUser != null && targetUser.isRealFriend()) {
                menuItems.add(LABEL_DELETE_FRIEND);
            }

            // A user counts as blocked only while not also marked pre-unblocked, the same test
            // confirmBlock uses to choose unblocking.
            if (targetUser != null && targetUser.isBlocked() && !targetUser.isPreUnblocked()) {
                menuItems.add(LABEL_UNBLOCK);
            } else {
                menuItems.add(LABEL_BLOCK);
            }
        }

        menuDialog = DialogUtil.createActionDialog(activity, "", "取消", null, menuItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A which of BUTTON_POSITIVE only closes the menu; other values are
                        // treated as indexes into menuItems.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            menuDialog.dismiss();
                            return;
                        }

                        menuDialog.dismiss();

                        // The index is mapped back through menuItems, so it must match the order
                        // the labels were added above.
                        String label = findMenuItem(menuItems, which);
                        if (label.equalsIgnoreCase(LABEL_WEIXIN_FRIEND)) {
                            // Weixin shares are skipped without notice when there is no share
                            // text.
                            if (!StringUtil.isNullOrEmpty(shareContent)) {
                                KBApplication.getInstance().prepareWeixinShare(shareContent);

                                // userId 0, or a user not stored, shares the share fields; otherwise
                                // it shares the stored user's profile with the default avatar drawable.
                                if (userId == 0 || targetUser == null) {
                                    KBApplication.getInstance().shareToWeixinFriend(shareNickname, shareTitle,
                                            shareAvatarUrl, shareContent, shareIconRes);
                                } else {
                                    KBApplication.getInstance().shareToWeixinFriend(targetUser.getNickname(),
                                            targetUser.getTitle(), targetUser.getAvatar_url(),
                                            shareContent, R.drawable.person_default_avartar);
                                }
                            }
                        } else if (label.equalsIgnoreCase(LABEL_WEIXIN_TIMELINE)) {
                            if (!StringUtil.isNullOrEmpty(shareContent)) {
                                if (userId == 0 || targetUser == null) {
                                    KBApplication.getInstance().shareToWeixinTimeline(shareNickname, shareTitle,
                                            shareAvatarUrl, shareContent, shareIconRes);
                                } else {
                                    KBApplication.getInstance().shareToWeixinTimeline(targetUser.getNickname(),
                                            targetUser.getTitle(), targetUser.getAvatar_url(),
                                            shareContent, R.drawable.person_default_avartar);
                                }
                            }
                        } else if (label.equalsIgnoreCase(LABEL_SHARE_TO_FRIEND)) {
                            // Request code 106 ties this launch to handleActivityResult.
                            Intent intent = new Intent(activity, SelectForwardDestFragActivity.class);
                            activity.startActivityForResult(intent, 106);
                        } else if (label.equalsIgnoreCase(LABEL_DELETE_FRIEND)) {
                            confirmDelete();
                        } else if (label.equalsIgnoreCase(LABEL_BLOCK)) {
                            confirmBlock();
                        } else if (label.equalsIgnoreCase(LABEL_UNBLOCK)) {
                            // Unblock also goes through confirmBlock, which unblocks straight away
                            // without the confirmation dialog when the user is blocked.
                            confirmBlock();
                        } else if (label.equalsIgnoreCase(LABEL_QQ_FRIEND)) {
                            // QQ and Qzone always share the share fields, which showMenu has
                            // filled from the stored user when one exists.
                            QQShareUtils.getInstance(activity).shareToQQ(activity, shareNickname, shareTitle, shareContent,
                                    shareAvatarUrl);
                        } else if (label.equalsIgnoreCase(LABEL_QZONE)) {
                            QQShareUtils.getInstance(activity).shareToQzone(activity, shareNickname, shareTitle, shareContent,
                                    shareAvatarUrl);
                        }
                    }
                });

        menuDialog.show();
    }

    /**
     * Returns the constant label equal, ignoring case, to the item at pos in strs, so the caller
     * can compare against known labels; an item matching none yields null.
     */
    final String findMenuItem(ArrayList<String> strs, int pos) {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add(LABEL_WEIXIN_FRIEND);
        labels.add(LABEL_WEIXIN_TIMELINE);
        labels.add(LABEL_SHARE_TO_FRIEND);
        labels.add(LABEL_DELETE_FRIEND);
        labels.add(LABEL_UNBLOCK);
        labels.add(LABEL_BLOCK);
        labels.add(LABEL_QQ_FRIEND);
        labels.add(LABEL_QZONE);

        for (String s : labels) {
            if (strs.get(pos).equalsIgnoreCase(s)) {
                return s;
            }
        }
        return null;
    }

    private Dialog blockDialog;

    /**
     * Builds the confirmation dialog once and reuses it; a blocked user is unblocked at once,
     * anyone else sees the confirmation, whose positive button blocks.
     */
    final void confirmBlock() {
        if (blockDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            blockDialog = builder
                    .setMessage("加入黑名单，你将不再收到对方的信息，对方也不会收到任何提示")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockUser();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();
                        }
                    }).create();
            // Touches outside the dialog do not close it, so only the two buttons end it.
            blockDialog.setCanceledOnTouchOutside(false);
        }

        if (targetUser != null && targetUser.isBlocked() && !targetUser.isPreUnblocked()) {
            unblockUser();
        } else {
            blockDialog.show();
        }
    }

    final void blockUser() {
        List<Long> blockList = new ArrayList<Long>();
        blockList.add(userId);
        // Sends a one-element id list with no context or listener, so the menu gets no result
        // back.
        IMClient.getInstance().getMessageModule().blockUsers(null, blockList, null);
    }

    private void unblockUser() {
        List<Long> blockList = new ArrayList<Long>();
        blockList.add(userId);
        IMClient.getInstance().getMessageModule().unblockUsers(null, blockList, null);
    }

    private Dialog deleteDialog;

    final void confirmDelete() {
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The nickname is read from targetUser, so this relies on showMenu having loaded a
            // stored user, which it checks before listing the delete item.
            String msg = "将联系人\"" + targetUser.getNickname() + "\"删除，同时删除与该联系人的聊天记录";
            deleteDialog = builder.setMessage(msg).setPositiveButton("删除联系人", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteFriend();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }
            }).create();
            deleteDialog.setCanceledOnTouchOutside(false);
        }
        // Shown on each call; deleting happens only through the positive button.
        deleteDialog.show();
    }

    /**
     * Removes the user locally once the server has deleted it; a failure keeps the user and shows
     * the error.
     */
    final void deleteFriend() {
        IMClient.getInstance().getMessageModule().deleteFriend(null, userId, new IMTransactionListener<ZHStatusProto.ZHStatus>() {
            @Override
            public void onSuccess(IMTransaction transaction, ZHStatusProto.ZHStatus status) {
                IMClient.removeUser(userId);
            }

            @Override
            public void onFailure(IMTransaction transaction) {
                DialogUtil.showTransactionToast(transaction, null, activity);
            }
        });
    }
}
