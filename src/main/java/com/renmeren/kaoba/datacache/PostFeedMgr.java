/*
 * Posts a feed to a bank's community in one or two network steps. With a picture, post uploads it
 * as a single block and posts the feed with the returned URL once the upload succeeds; without
 * one, it posts at once. After a successful post, observers on the feed URI hear EVENT_POSTED
 * before the caller's callback runs. Any failure goes straight to the callback. The instance comes
 * from ZHLoadManager's register, and notifyFeed builds the URIs that other code can also publish
 * on.
 */
package com.renmeren.kaoba.datacache;

import android.content.Context;
import android.net.Uri;

import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.async.Failure;
import com.dratera.lib.load.HttpNewUploadInfo;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.UploadFileRes;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.util.MD5;

import java.io.File;

/**
 * Posts feeds, uploading the picture first when there is one, and tells its observers: event
 * EVENT_POSTED with the new feed, EVENT_CHANGED with a changed feed or null when one went away.
 */
public class PostFeedMgr extends LoadResolver<HttpNewUploadInfo> {

    public static final int EVENT_POSTED = 1;
    public static final int EVENT_CHANGED = 6;

    public PostFeedMgr() {
        super("com.renmeren.postfeed", HttpNewUploadInfo.class);
    }

    /**
     * The manager registered with ZHLoadManager, registering it on first use.
     */
    public static PostFeedMgr getInstance() {
        return ZHLoadManager.getInstance().register(PostFeedMgr.class);
    }

    public void post(final Context context, final long qbankId, final String content, String photoPath,
            final TaskCallback<GroupFeed, Failure, Object> callback) {
        // With no picture, the upload is skipped and the feed is posted with a null photo.
        if (photoPath == null) {
            postFeed(context, qbankId, content, null, callback);
            return;
        }
        File file = new File(photoPath);
        HttpNewUploadInfo info = new HttpNewUploadInfo();
        info.filePath = photoPath;
        info.size = file.length();
        // The whole file goes as one block: blockSize equals the file size and totalBlocks is 1.
        info.blockSize = (int) file.length();
        info.totalBlocks = 1;
        // ext is the text after the last dot; with no dot, lastIndexOf gives -1 and the whole path
        // is used.
        info.ext = photoPath.substring(photoPath.lastIndexOf('.') + 1);
        // Seconds, not milliseconds.
        info.time = System.currentTimeMillis() / 1000;
        // names the upload: the server puts its blocks together under it
        info.hashcode = MD5.getMD5(photoPath + info.time);
        StaticWrapper.getLoadApi().uploadFile(context, info, new TaskCallback<UploadFileRes, Failure, Object>() {
            @Override
            public void onSuccess(UploadFileRes result) {
                // The upload's URL becomes the feed's photo, and the feed is posted only after the
                // upload succeeds.
                postFeed(context, qbankId, content, result.url, callback);
            }

            @Override
            public void onFailure(Failure failure) {
                // An upload failure ends the post and no feed is sent.
                callback.onFailure(failure);
            }
        });
    }

    private void postFeed(Context context, long qbankId, String content, String photo,
            final TaskCallback<GroupFeed, Failure, Object> callback) {
        KBEngineFactory.getFindApi().postFeed(context, qbankId, content, photo, null,
                new TaskCallback<GroupFeed, Failure, Object>() {
                    @Override
                    public void onSuccess(GroupFeed feed) {
                        // Observers hear about the new feed before the caller's callback runs.
                        notifyFeed(EVENT_POSTED, feed.id, feed);
                        callback.onSuccess(feed);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        callback.onFailure(failure);
                    }
                });
    }

    public void notifyFeed(int event, long feedId, GroupFeed feed) {
        notifyObservers(Uri.parse("content://" + authority + "/" + event + "/" + feedId), feed);
    }
}
