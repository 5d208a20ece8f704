/*
 * Builds intents for ChatSessionFragActivity and starts them: every open and share path goes
 * through chatIntent, which carries the session id and a group flag. Card sharing adds a request
 * source and the user id to that same intent so the chat screen can act on arrival. Bank sharing
 * turns an ExamLib into a forward-news message and sends it through IMProtocolUtils, picking the
 * group or user route by a local group lookup.
 */
package com.renmeren.kaoba.message.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renmeren.kaoba.app.Configuration;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.im.ChatSessionFragActivity;
import com.renmeren.kaoba.im.ChatSessionFragment;
import com.renmeren.kaoba.utils.UriMgr;
import com.dratera.improtocol.IMProtocolUtils;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;

/**
 * Opening chats and sharing into them.
 */
public class IMUIUtils {

    public static void openChat(Context context, long userId) {
        context.startActivity(chatIntent(context, userId, false));
    }

    public static void openChat(Context context, IMUser user) {
        openChat(context, user.getUser_id());
    }

    public static void openChat(Context context, IMMsgFeed feed) {
        // Unlike the id-only overload, the kind of session is taken from the feed's from_group
        // value instead of being fixed to one-to-one.
        context.startActivity(chatIntent(context, feed.getFriend_id(), feed.getFrom_group()));
    }

    public static void openGroupChat(Context context, long groupId) {
        context.startActivity(chatIntent(context, groupId, true));
    }

    /**
     * A user's page is the chat with that user.
     */
    public static void openUserPage(Context context, long userId) {
        // Ids of zero or below are ignored silently, so no chat opens for them.
        if (userId > 0) {
            openChat(context, userId);
        }
    }

    public static Intent chatIntent(Context context, long sessionId, boolean isGroup) {
        Intent intent = new Intent(context, ChatSessionFragActivity.class);
        intent.putExtra(ChatSessionFragActivity.EXTRA_SESSION_ID, sessionId);
        intent.putExtra(ChatSessionFragActivity.EXTRA_IS_GROUP, isGroup);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application or a service; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the chat with dest, which then asks to send userId's card there.
     */
    public static void shareCardToUser(Activity activity, IMUser dest, long userId) {
        // A null dest does nothing, and the card is always sent as a one-to-one share.
        if (dest != null) {
            shareCardToGroup(activity, dest.getUser_id(), userId, false);
        }
    }

    public static void shareCardToGroup(Activity activity, long destId, long userId, boolean isGroup) {
        Intent intent = chatIntent(activity, destId, isGroup);
        // The source marker and the "uid" extra travel with the ordinary chat intent; the chat
        // screen reads them to know which card is being shared.
        intent.putExtra(ChatSessionFragment.EXTRA_REQ_FROM, ChatSessionFragment.FROM_VCARD_SHARE);
        intent.putExtra("uid", userId);
        activity.startActivity(intent);
    }

    public static void sendCardToUser(Activity activity, IMUser dest, long userId) {
        shareCardToUser(activity, dest, userId);
    }

    public static void sendCardToGroup(Activity activity, long groupId, long userId) {
        shareCardToGroup(activity, groupId, userId, true);
    }

    public static String getLibShareUrl(long libId) {
        // For example, lib id 42 gives the base URL followed by "web/qbank/42"; the base is used
        // as returned, with no separator added.
        return Configuration.getBaseUrl() + "web/qbank/" + libId;
    }

    /**
     * A bank as a news item whose link opens the bank in the app.
     */
    public static ZHMessageForwardNews createForwardNews(ExamLib lib) {
        // Protobuf builders reject null strings, so a missing name becomes empty, and desc is set
        // only when present.
        ZHMessageForwardNews.Builder b = ZHMessageForwardNews.newBuilder()
                .setTitle(lib.name == null ? "" : lib.name)
                .setNewsUrl(UriMgr.getInstance().buildUri(lib.lib_id, UriMgr.bankVcardType));
        if (lib.desc != null) {
            b.setDesc(lib.desc);
        }
        return b.build();
    }

    public static ZHMessageForwardNews buildLibShareMessage(ExamLib lib) {
        return createForwardNews(lib);
    }

    public static void shareToContact(Activity activity, long destId, ZHMessageForwardNews news) {
        forwardNews(activity, destId, news);
    }

    /**
     * Sends the news to a user or, when destId is a known group, to that group.
     */
    public static void forwardNews(Activity activity, long destId, ZHMessageForwardNews news) {
        // A destination counts as a group only if the local group table has it; an id that is not
        // there is sent as a user message.
        boolean isGroup = DatabaseHelper.getHelper().getGroupDao().getGroupById(destId) != null;
        IMProtocolUtils.forwardNews(news, destId, isGroup, activity, null);
        // The toast is shown as soon as the forward call returns.
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }
}
