/*
 * Builds keys that name messages and their attachment files, and makes thumbnails no larger than
 * THUMB_SIZE pixels on the longer side. It also stores and sends forwarded news. Every key helper
 * returns a fresh buildChatKey result, so two calls never share a name within a process. The
 * forward methods first write the message to the local store in the sending state. They then hand
 * it to the group manager or the message module, passing the caller's Activity as the tag.
 */
package com.dratera.improtocol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.module.IMMessageModule;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.message.ZHSendMessageResponseProto.ZHSendMessageResponse;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.IMTransactionListener;

import java.util.concurrent.atomic.AtomicInteger;

public class IMProtocolUtils {
    private static final int THUMB_SIZE = 200;
    /**
     * Shared by every key of the process, so two keys made in the same millisecond still differ.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * A key no other message of this sender has: sender, receiver, the time and a counter.
     */
    public static String buildChatKey(long senderId, long friendId) {
        // Example: sender 5 and friend 9 give "5_9_<milliseconds>_1" on the first call and "..._2"
        // on the next.
        return senderId + "_" + friendId + "_" + System.currentTimeMillis() + "_" + sequence.incrementAndGet();
    }

    /**
     * Names a voice attachment until its message has an id.
     */
    public static String getHashcode(long userId, long friendId) {
        return buildChatKey(userId, friendId);
    }

    /**
     * The name a received picture or video is known by (its attachment's hash code).
     */
    public static String buildLocalFileName(long senderId, long friendId) {
        return buildChatKey(senderId, friendId);
    }

    /**
     * The name a picture or video is copied under into the upload folder before it is sent (its
     * attachment's hash code).
     */
    public static String buildAttachmentPath(long senderId, long friendId) {
        return buildChatKey(senderId, friendId);
    }

    /**
     * The picture scaled to fit a THUMB_SIZE square; without a bitmap it is read from imagePath.
     */
    public static Bitmap createImageThumb(Bitmap bitmap, String imagePath) {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // The first pass reads only the size, and the sample size divides it toward
            // THUMB_SIZE. Example 1600x1200: 1600/200 = 8, so the picture decodes at about
            // 200x150. A picture under 400 pixels gives 1 and decodes at full size. The decoder
            // may round the value down to a power of two, so the result can come out larger; scale
            // trims it.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        return scale(bitmap);
    }

    /**
     * The given frame, or the first frame of the video, scaled like a picture thumb.
     */
    public static Bitmap createVideoThumb(Bitmap bitmap, String videoPath) {
        if (bitmap == null) {
            // MINI_KIND asks the platform for a small frame, which still goes through scale.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return scale(bitmap);
    }

    private static Bitmap scale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= THUMB_SIZE) {
            return bitmap;
        }
        // Both sides shrink by the same factor, so the aspect ratio stays. Example 800x400: longer
        // is 800, width 800*200/800 = 200, height 400*200/800 = 100. max(1, ...) keeps a thin
        // picture such as 4000x10 from getting height 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width * THUMB_SIZE / longer),
                Math.max(1, height * THUMB_SIZE / longer), true);
    }

    /**
     * Stores a forwarded news (type 327685) in the chat and sends it.
     */
    public static IMMessage forwardNews(ZHMessageForwardNews news, long friendId, boolean isGroup,
                                        Activity activity, IMTransactionListener<ZHSendMessageResponse> listener) {
        return send(news, 327685, friendId, isGroup, activity, listener);
    }

    /**
     * Stores and sends a news item (type 262148); a given source becomes its publisher.
     */
    public static IMMessage forwardNewsWithSource(ZHMessageForwardNews news, ZHUserVCardLite source, long friendId,
                                                  boolean isGroup, Activity activity,
                                                  IMTransactionListener<ZHSendMessageResponse> listener) {
        if (source != null) {
            // A copy is built with the publisher set; the caller's news object is left unchanged.
            news = ZHMessageForwardNews.newBuilder(news).setPublisher(source).build();
        }
        return send(news, 262148, friendId, isGroup, activity, listener);
    }

    private static IMMessage send(ZHMessageForwardNews news, int msgType, long friendId, boolean isGroup,
                                  Object tag, IMTransactionListener<ZHSendMessageResponse> listener) {
        // The row is written before the send, keyed by a new chat key, with the logged-in user as
        // sender and state MSG_STATE_SENDING.
        IMMessage message = DatabaseHelper.getHelper().getMsgDao().insertMessage(
                buildChatKey(AppPreference.getInstance().getUserId(), friendId), news, msgType, null, friendId,
                AppPreference.getInstance().getUserId(), IMMessage.MSG_STATE_SENDING, -1L, isGroup, true);
        // Group chats go to the group manager and one-to-one chats to the message module; both are
        // IMMessageModule.
        IMMessageModule module = isGroup ? IMService.instance.getGroupManager() : IMService.instance.getMessageModule();
        module.sendForwardMessage(message, news, tag, listener);
        return message;
    }
}
