/*
 * Builds every store uri under the authority DataResolver names, and sorts incoming uris with
 * getMatchCode. The constant uris are built when the class is first loaded, so
 * DataResolver.authority must already be set by then. MsgFeedDao notifies single feed uris for one
 * entry and URI_MSGFEED_ALL when several entries go at once.
 */
package com.dratera.improtocol.data.helper;

import android.net.Uri;

import com.dratera.lib.data.DataResolver;

import java.util.List;

/**
 * The uris the IM store notifies under, and the paths observers register. A chat's messages are
 * message/<chat id>/<message id>, its clearing message/<chat id>/all; a feed is msgfeed/<id>.
 */
public class IMUri {
    public static final Uri URI_MESSAGE_ALL = uri("messages");
    public static final Uri URI_USER_ALL = uri("users");
    public static final Uri URI_MSGFEED_ALL = uri("msgfeeds");

    private static Uri uri(String path) {
        return Uri.parse("content://" + DataResolver.authority + "/" + path);
    }

    public static Uri getMessageUri(long msgId) {
        return uri("message/" + msgId);
    }

    public static Uri getMessageUri(long msgId, long friendId) {
        return uri("message/" + friendId + "/" + msgId);
    }

    public static String getMessageChatIdPath(long friendId) {
        // Ends in # in place of a message id; the uris it is meant to match are the ones
        // getMessageUri(msgId, friendId) builds.
        return "message/" + friendId + "/#";
    }

    public static String getMessageChatIdAllPath(long friendId) {
        return "message/" + friendId + "/all";
    }

    public static Uri getMessageChatIdAllUri(long friendId) {
        return uri(getMessageChatIdAllPath(friendId));
    }

    /**
     * 1 for a message of a chat (message/<chat id>/<message id>), -1 for any other uri.
     */
    public static int getMatchCode(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Example: message/9/15 gives 1; message/9/all gives -1 because "all" is not digits;
        // message/15 gives -1 because it has only two segments.
        if (segments.size() == 3 && "message".equals(segments.get(0)) && segments.get(1).matches("\\d+")
                && segments.get(2).matches("\\d+")) {
            return 1;
        }
        return -1;
    }

    public static Uri getUserUri(long uid) {
        return uri(getUriIdPath(uid));
    }

    public static String getUriIdPath(long uid) {
        return "user/" + uid;
    }

    public static Uri getGroupUri(long groupId) {
        return uri("group/" + groupId);
    }

    public static Uri getAvatarUri(long id) {
        return uri("avartal/" + id);
    }

    public static Uri getMsgFeedUri(long friendId) {
        return uri("msgfeed/" + friendId);
    }
}
