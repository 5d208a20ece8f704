/*
 * Controls a loading overlay for one picture message. updateProgress looks up the attachment's
 * download in ZHLoadManager's cache manager. While the download waits or loads, the overlay shows
 * a loading text and registers loadObserver for finish and fail events. When the observer hears
 * about this download, it unregisters, stores the path of a finished file and calls updateProgress
 * again. That call then reports success or failure to the OnDownloadListener.
 */
package com.renmeren.kaoba.im;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.load.Load;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;

/**
 * The loading cover of a picture in the image viewer (rl_loading): shows how the picture's
 * download goes, and tells its listener when the picture is there or failed.
 */
public class DownloadPreview {

    /**
     * onSuccess receives the message whose attachment now has a local file; onFailure carries
     * nothing.
     */
    public interface OnDownloadListener {
        void onSuccess(IMMessage message);

        void onFailure();
    }

    /** the type shown once loading has stopped, with or without the picture */
    public static final int TYPE_STOPPED = 5;

    private final View view;
    private final TextView statusText;
    private final OnDownloadListener listener;
    /**
     * Set by setMessage or updateProgress, and read by loadObserver to learn which download token
     * to wait for. While it is null, the observer ignores every event.
     */
    private IMMessage message;
    private int type;

    /** The end of the picture's download: a finished file becomes the attachment's local file. */
    private final DataObserver loadObserver = new DataObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(Uri uri, Object data) {
            IMAttachment att = message == null ? null : message.getAttachMent();
            // Events for other downloads are ignored, so the one registered observer can sit on
            // the shared cache manager while other loads finish.
            if (att != null && att.getDownload_token() != null && ((Load) data).token == att.getDownload_token()) {
                // The observer unregisters before updateProgress runs. updateProgress registers it
                // again only if the load still counts as waiting or loading.
                ZHLoadManager.getInstance().getCacheManager().unregisterObserver(this);
                if (((Load) data).status == Load.STATUS_FINISHED) {
                    att.setLocalFileName(((Load) data).getLocalPath());
                    // The path is also written to the attachment DAO, so later reads of the
                    // attachment find the file.
                    DatabaseHelper.getHelper().getAttachmentDao().update(att);
                }
                updateProgress(message);
            }
        }
    };

    public DownloadPreview(View view, OnDownloadListener listener) {
        this.view = view;
        this.listener = listener;
        this.statusText = (TextView) view.findViewById(R.id.loading_text);
    }

    public void setType(int type) {
        this.type = type;
        // Only TYPE_STOPPED changes the text; any other type is just stored.
        if (type == TYPE_STOPPED) {
            statusText.setText(R.string.chat_image_load_stopped);
        }
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    /**
     * Shows the state of the message's download: loading, or stopped, in which case the listener
     * hears whether the picture is there.
     */
    public void updateProgress(IMMessage message) {
        this.message = message;
        IMAttachment att = message.getAttachMent();
        // No attachment or no token gives a null load, which is treated like a load still in
        // progress.
        Load load = att == null || att.getDownload_token() == null ? null
                : ZHLoadManager.getInstance().getCacheManager().getLoadInfo(att.getDownload_token());
        if (load == null || load.status == Load.STATUS_WAITING || load.status == Load.STATUS_LOADING) {
            statusText.setText(R.string.chat_image_loading);
            ZHLoadManager.getInstance().getCacheManager().addObserver(loadObserver, LoadResolver.EVENT_FINISH);
            ZHLoadManager.getInstance().getCacheManager().addObserver(loadObserver, LoadResolver.EVENT_FAIL);
        } else if (load.status == Load.STATUS_FINISHED && att.getLocalFileName() != null) {
            // Reached only when the load has finished and the attachment has a local file name. A
            // finished load without a local file name goes to the stopped case instead.
            listener.onSuccess(message);
        } else {
            setType(TYPE_STOPPED);
            listener.onFailure();
        }
    }
}
