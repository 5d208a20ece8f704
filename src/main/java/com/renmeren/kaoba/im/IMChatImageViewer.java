/*
 * Full-screen gallery activity that pages through the picture messages of one friend or group
 * chat, taken from the message store by the ids passed in the intent. onCreate subscribes
 * loadObserver to the cache load manager, fills ChatAdapter, selects the message whose id was
 * passed, and wires the top bar buttons. Each gallery selection in onItemSelected updates
 * currentMessage, starts or resumes a download when the picture has no local file, and caches the
 * selected view's Holder. loadObserver then matches finished or failed loads against
 * currentMessage and updates that Holder. The static loadingLargePic flag makes bindHolder show
 * the download preview instead of decoding the local file while a large picture is being fetched.
 */
package com.renmeren.kaoba.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeren.kaoba.R;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.AttachmentDao;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.MessageDao;
import com.dratera.improtocol.load.LoadManager;
import com.dratera.lib.bitmap.FileManager;
import com.dratera.lib.bitmap.ImageCache;
import com.dratera.lib.bitmap.ImageResizer;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.load.CacheLoadResolver;
import com.dratera.lib.load.DownLoadResolver;
import com.dratera.lib.load.Load;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.MLog;
import com.dratera.lib.util.StringUtil;
import com.dratera.lib.view.ImageViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class IMChatImageViewer extends BaseImageViewer<IMMessage> {

    /**
     * Intent extra that selects the save button's behaviour; only SAVE_MODE makes the button save.
     */
    public static final String KEY_BTN_INDEX = "btn_index";

    public static final int SAVE_MODE = 100;

    private static final String TAG = "civ";

    public static final String KEY_CHAT_IMAGE_MESSAGES = "chat_image_messages";
    public static final String KEY_MAX_INDEX = "max_index";
    public static final String KEY_CUR_INDEX = "cur_index";
    public static final String KEY_FRI_ID = "fri_id";
    public static final String KEY_FROME_GROUP = "frome_group";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_CHAT_IMAGE_INDEX = "chat_image_index";

    /**
     * Static so the static ChatAdapter and Holder can read and clear it. loadLargePicture sets it;
     * onItemSelected, Holder.onSuccess and Holder.onFailure clear it.
     */
    static boolean loadingLargePic = false;

    /**
     * Holder of the view selected in the gallery, refreshed on every selection; loadObserver and
     * loadLargePicture draw into it.
     */
    Holder currentHolder = null;
    IMMessage displayedMessage = null;

    /**
     * Message shown in the selected gallery item; loadObserver compares each load's id with its
     * attachment's time.
     */
    IMMessage currentMessage;

    // view
    private RelativeLayout topBar;
    private RelativeLayout downloadBar;
    private TextView indexText;
    private TextView leftButton;
    private TextView saveButton;
    private TextView rightButton;

    private boolean barsVisible = true;

    int btnIndex = 0;

    private int currentIndex = 0;
    private int maxIndex = 0;

    private Bitmap currentBitmap;

    /**
     * Receives cache manager progress, finish and fail events on the main thread. Events count
     * only if the resolver is a download or cache resolver, the load has a local path and its id
     * equals the current attachment's time. Failures are shown only for a CacheLoadResolver, and
     * successes only for resolvers that are not a DownLoadResolver.
     */
    private final DataObserver loadObserver = new DataObserver(new Handler()) {
        @Override
        public void onChange(android.net.Uri uri, Object what) {
            DataResolver where = ZHLoadManager.getInstance().getResolver(uri);
            if (!LoadManager.isDownloadLoads(where) && !LoadManager.isCacheLoads(where)) {
                return;
            }

            Load load = (Load) what;
            if (TextUtils.isEmpty(load.getLocalPath())) {
                return;
            }

            if (load.getId() == currentMessage.getAttachMent().getTime()) {
                // we are interested in this
                if (LoadManager.isFailure(load.getStatus())) {
                    // failed, set a error picture
                    if (where instanceof CacheLoadResolver) {
                        currentHolder.downloadPreview.setType(DownloadPreview.TYPE_STOPPED);
                        currentHolder.onFailure();
                    }
                } else if (LoadManager.isSucess(load.getStatus())) {
                    // success, refresh list view
                    if (!(where instanceof DownLoadResolver)) {
                        currentHolder.downloadPreview.hide();
                        currentHolder.onSuccess(currentMessage);
                    }
                }
            }
        }
    };

    @Override
    protected BaseAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same observer is added once for each of the three event types; onDestroy removes it
        // with a single unregisterObserver call.
        ZHLoadManager.getInstance().getCacheManager()
                .addObserver(loadObserver, LoadResolver.EVENT_PROGRESS);
        ZHLoadManager
                .getInstance()
                .getCacheManager()
                .addObserver(loadObserver,
                        LoadResolver.EVENT_FINISH);
        ZHLoadManager.getInstance().getCacheManager()
                .addObserver(loadObserver, LoadResolver.EVENT_FAIL);

        MessageDao messageDao = DatabaseHelper.getHelper().getMsgDao();

        boolean fromGroup = getIntent().getBooleanExtra(KEY_FROME_GROUP, false);
        long friId = getIntent().getLongExtra(KEY_FRI_ID, -1);
        // Without a friend or group id the method returns before any data, bars or buttons are set
        // up.
        if (friId < 0) {
            return;
        }
        ArrayList<IMMessage> messages;

        messages = (ArrayList<IMMessage>) messageDao.getPicMessages(friId,
                fromGroup, 0);

        if (null == messages) {
            finish();
            return;
        } else {
            // currentMessage must be set before setBarsVisible below, which reads its attachment.
            long id = getIntent().getLongExtra(KEY_MESSAGE_ID, 0);
            currentMessage = messageDao.getMessageById(id);
            btnIndex = getIntent().getIntExtra(KEY_BTN_INDEX, 0);
            currentIndex = 0;

            // Finds the gallery position of the passed message id. With several matches the last
            // one wins, and with none the gallery opens at 0. For example, if the id matches the
            // item at index 3 of 7, the gallery opens there and the counter shows "4 / 7".
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsg_id() == id) {
                    currentIndex = i;
                }
            }

            maxIndex = messages.size();

            ((IMChatImageViewer.ChatAdapter) adapter)
                    .setData(messages);
            gallery.setSelection(currentIndex);
            adapter.notifyDataSetChanged();

            topBar = (RelativeLayout) findViewById(R.id.rl_image_top);
            downloadBar = (RelativeLayout) findViewById(R.id.rl_image_download);

            setBarsVisible(barsVisible);

            indexText = (TextView) findViewById(R.id.image_indextext);

            leftButton = (TextView) findViewById(R.id.image_back);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMChatImageViewer.this.finish();
                }
            });

            saveButton = (TextView) findViewById(R.id.iv_save_image);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving happens only in SAVE_MODE and only when the image cache holds the
                    // attachment's remote URL. The attachment is looked up by the selected
                    // message's id.
                    switch (btnIndex) {
                        case (SAVE_MODE):

                            IMMessage currentMessage = ((IMChatImageViewer.ChatAdapter) adapter)
                                    .getItem(gallery
                                            .getSelectedItemPosition());
                            IMAttachment attachment = DatabaseHelper.getHelper()
                                    .getAttachmentDao()
                                    .getAttachmentById(currentMessage.getMsg_id());
                            if (ImageCache.getInstance().isCached(
                                    (attachment
                                            .getRemote_url()))) {
                                saveImage();
                            }
                            break;
                        default:
                            break;
                    }

                }
            });

            rightButton = (TextView) findViewById(R.id.image_detail);

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            updateSaveButton();
            updateIndexText(currentIndex);

        }
    }

    /**
     * Left empty; all setup happens in onCreate after super.onCreate.
     */
    @Override
    protected void continueCreate(Bundle savedInstanceState) {

    }

    /**
     * In SAVE_MODE the button gets its label; in any other mode it is hidden but still takes up
     * its layout space.
     */
    public void updateSaveButton() {

        switch (btnIndex) {
            case (SAVE_MODE):
                if (saveButton != null) {
                    saveButton.setText("\u4fdd\u5b58");
                }
                break;
            default:
                saveButton.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Runs before recycleBitmap and super.onDestroy, so no further load events reach a holder
        // while the activity is shutting down.
        ZHLoadManager.getInstance().getCacheManager().unregisterObserver(loadObserver);

        recycleBitmap();

        super.onDestroy();
    }

    /**
     * Shows a one-based position over the total. Position 0 with 5 messages gives "1 / 5". A
     * negative position, an empty list or a position of maxIndex or more leaves the text
     * unchanged.
     */
    public void updateIndexText(int position) {
        if (position >= 0 && maxIndex > 0 && position < maxIndex) {
            indexText.setText((position + 1) + " / " + maxIndex);
        }
    }

    /**
     * Fetches the full-size picture from the attachment's source URL into the current holder. It
     * returns early when there is no attachment or when the cache manager reports the attachment's
     * load as waiting.
     */
    final void loadLargePicture() {
        AttachmentDao dao = DatabaseHelper.getHelper()
                .getAttachmentDao();
        IMAttachment attach = currentMessage.getAttachMent();
        if (attach == null) {
            return;
        }
        if (ZHLoadManager.getInstance().getCacheManager().getDownloadStatus(attach.getTime()) == Load.STATUS_WAITING) {
            return;
        }
        // Set before rebinding so bindHolder shows the download preview instead of the old decoded
        // image.
        loadingLargePic = true;
        currentHolder.clearImage();

        // An existing large-picture token is resumed. Otherwise a new task saves to a random UUID
        // .jpg under the "chat" path, and its token is stored on the attachment and persisted, so
        // a later call resumes that task.
        if (attach.getLargePicToken() > 0) {
            ZHLoadManager.getInstance().getCacheManager()
                    .resume(this, attach.getLargePicToken());
        } else {
            String name = String.format("%s.%s", UUID.randomUUID()
                    .toString(), "jpg");// 这里，"jpg"是图片类型
            String path = FileManager.getFilePath("chat", name);

            long token = ZHLoadManager.getInstance().getCacheManager().addTask(this, -1,
                            attach.getPicSrcUrl(), path, null,
                            currentMessage.getFriend_id());
            attach.setLargePicToken(token);
            attach.update(attach);
            dao.update(attach);
        }

        ((IMChatImageViewer.ChatAdapter) adapter).bindHolder(currentHolder,
                displayedMessage);
        downloadBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the cached file of the selected picture into a "We+" folder under the file manager's
     * root, with a random UUID name so earlier saves are never overwritten. It does nothing when
     * external storage is not mounted or the image cache has no path for the remote URL.
     */
    final void saveImage() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (adapter == null) {
                return;
            }
            IMMessage currentMessage = ((IMChatImageViewer.ChatAdapter) adapter)
                    .getItem(gallery.getSelectedItemPosition());
            IMAttachment attachment = DatabaseHelper.getHelper()
                    .getAttachmentDao()
                    .getAttachmentById(currentMessage.getMsg_id());
            String cachePath = ImageCache.getInstance().getCachePath(attachment.getRemote_url());

            if (StringUtil.isNullOrEmpty(cachePath)) {
                return;
            }
            String localPath = FileManager.getRootPath() + File.separator
                    + "We+";
            File dir = new File(localPath);
            // Creates the target folder on first save; mkdirs does nothing when it already exists.
            dir.mkdirs();
            File targetFile = new File(dir, UUID.randomUUID() + ".jpg");
            File fromFile = new File(cachePath);
            FileManager.copyFile(fromFile, targetFile);

            Toast.makeText(this,
                    "\u5df2\u6210\u529f\u4fdd\u5b58\u81f3  " + targetFile.getAbsolutePath()
                    , Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,
                    "\u8bf7\u63d2\u5165SD\u5361"
                    , Toast.LENGTH_LONG).show();
        }

    }

    private void recycleBitmap() {
        // Skips a null or already recycled bitmap before recycling it.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            System.gc();
        }
    }

    @Override
    public void toggleBars() {
        setBarsVisible(!barsVisible);
    }

    /**
     * Hiding hides both bars. Showing always shows the top bar, but shows the download bar only
     * when the current attachment has a local file name and a source URL and its load is not
     * waiting. Requires currentMessage to be set.
     */
    private void setBarsVisible(boolean visible) {
        barsVisible = visible;
        if (!visible) {
            topBar.setVisibility(View.INVISIBLE);
            downloadBar.setVisibility(View.INVISIBLE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            IMAttachment attach = currentMessage.getAttachMent();

            if (attach == null || attach.getLocalFileName() == null
                    || attach.getPicSrcUrl() == null) {
                downloadBar.setVisibility(View.INVISIBLE);
            } else {
                if (ZHLoadManager.getInstance().getCacheManager()
                        .getDownloadStatus(attach.getTime()) != Load.STATUS_WAITING) {
                    downloadBar.setVisibility(View.VISIBLE);
                } else {
                    downloadBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected int titleType() {
        return 0;
    }

    /**
     * Called through getAdapter; the adapter starts with no data and onCreate fills it with
     * setData.
     */
    protected BaseIMGalleryAdapter<IMMessage> createAdapter() {
        return new IMChatImageViewer.ChatAdapter(this, null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // currentMessage is updated before setBarsVisible, so the download bar reflects the newly
        // selected picture.
        currentMessage = ((IMChatImageViewer.ChatAdapter) adapter).getItem(position);

        setBarsVisible(barsVisible);
        // Cleared so a picture reached by paging binds its local file normally, even if a
        // large-picture load was started on another item.
        loadingLargePic = false;
        AttachmentDao dao = DatabaseHelper.getHelper()
                .getAttachmentDao();
        IMAttachment attach = currentMessage.getAttachMent();
        // Auto-download runs only for pictures with no local file. A stored download token is
        // resumed instead of starting a second task for the same picture.
        if (attach != null && attach.getLocalFileName() == null) {
            // only when pic not downloaded yet will auto start download

            if (attach.getDownload_token() > 0) {
                // already start a download task
                ZHLoadManager.getInstance().getCacheManager().resume(this,
                        attach.getDownload_token());
            } else {
                // pick a new token and start a download task
                String name = String.format("%s.%s", UUID.randomUUID().toString(), "jpg");// 这里，"jpg"是图片类型
                String path = FileManager.getFilePath("chat", name);

                // The new task downloads the remote URL to a random UUID .jpg path. Its token is
                // stored on the attachment and saved through the DAO, so reselecting the item
                // resumes that task.
                long token = ZHLoadManager.getInstance().getCacheManager().addTask(this,
                        -1, attach.getRemote_url(), path, null, currentMessage.getFriend_id());
                attach.setDownload_token(token);
                attach.update(attach);
                dao.update(attach);
            }
        }

        // cache currentView
        currentHolder = (Holder) gallery.getSelectedView().getTag();
        displayedMessage = currentMessage;
        updateIndexText(position);
    }

    // ///////////////////////////////////////////////////////////
    // HOLDER & ADAPTER //
    // ///////////////////////////////////////////////////////////
    private static class ChatAdapter extends BaseIMGalleryAdapter<IMMessage> {

        public ChatAdapter(Context context, ArrayList<IMMessage> list) {
            super(context, list);
        }

        /**
         * Inflates a new item view only when none is recycled, and attaches its Holder as the tag
         * once at that point. Recycled views reuse their Holder and are rebound to the new item.
         */
        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {

            IMMessage item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.im_chat_image_item, null);

                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
                MLog.debug("ssss", "create new view");
            }

            Holder holder = (Holder) convertView.getTag();
            bindHolder(holder, item);

            return convertView;
        }

        /**
         * When a local file exists and no large picture is loading, decodes it scaled to the
         * screen width and hides the preview; a decode exception shows the default drawable
         * instead. Otherwise the preview is shown with the message and its current progress.
         */
        protected void bindHolder(Holder holder,
                IMMessage item) {
            IMAttachment attach = item.getAttachMent();
            if (attach.getLocalFileName() != null && !loadingLargePic) {
                holder.downloadPreview.hide();
                try {
                    Bitmap bitmap = ImageResizer.decodeBitmap(
                            attach.getLocalFileName(),
                            DensityUtil.getScreenWidth()
                            );
                    holder.imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    holder.imageView
                            .setImageResource(R.drawable.defaut_bitmap);
                }
            } else {
                holder.downloadPreview.show();
                holder.downloadPreview.setMessage(item);
                holder.downloadPreview.updateProgress(item);
            }
        }

        /**
         * Clears the old bitmap first so a stale picture does not stay visible if the rebind shows
         * the download preview.
         */
        @Override
        protected void refreshItemView(View view, int position) {
            Holder holder = (Holder) view.getTag();
            holder.imageView.setImageBitmap(null);
            bindHolder(holder,
                    getItem(position));
        }

    }

    /**
     * Per-item view holder that also listens to its DownloadPreview, so download results update
     * the same image view.
     */
    static final class Holder
            implements DownloadPreview.OnDownloadListener {
        public ImageViewEx imageView;
        public DownloadPreview downloadPreview;

        /**
         * The loading overlay gets a black background and is wrapped in a DownloadPreview that
         * reports back to this holder.
         */
        Holder(View view) {
            imageView = (ImageViewEx) view.findViewById(R.id.image);
            View loadingView = view.findViewById(R.id.rl_loading);
            loadingView.setBackgroundColor(Color.BLACK);
            downloadPreview = new DownloadPreview(loadingView, this);
            clearImage();
        }

        final void clearImage() {
            imageView.setImageBitmap(null);
        }

        /**
         * Clears loadingLargePic and, if the attachment now has a local file, hides and stops the
         * preview and decodes the file at screen width. A decode exception falls back to the
         * default drawable.
         */
        @Override
        public void onSuccess(IMMessage message) {
            IMAttachment attach = message.getAttachMent();

            loadingLargePic = false;
            if (attach.getLocalFileName() != null) {
                downloadPreview.hide();

                downloadPreview.setType(DownloadPreview.TYPE_STOPPED);

                try {
                    Bitmap bitmap = ImageResizer.decodeBitmap(
                            attach.getLocalFileName(),
                            DensityUtil.getScreenWidth()
                    );
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    imageView.setImageResource(R.drawable.defaut_bitmap);
                }
            }
        }

        /**
         * Clears loadingLargePic so later binds decode local files again, and shows the default
         * drawable.
         */
        @Override
        public void onFailure() {
            loadingLargePic = false;
            imageView.setImageResource(R.drawable.defaut_bitmap);
        }
    }

}
