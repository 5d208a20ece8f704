/*
 * Runs one chat conversation. It pages stored messages for sessionId into a pull-to-refresh list,
 * and writes each outgoing text, image, video, audio, location, card, emotion or forwarded message
 * as a database row before handing it to an IM module or upload helper. It also drives the bottom
 * input controller, an optional public-account menu and confirmation dialogs. sessionId and
 * isGroup come from the setters or saved state and key queries, inserts and observers, so they
 * must be set before onCreate. Observers are registered in onCreateView and removed in
 * onDestroyView. The resize and touch listeners read package-level fields such as
 * bottomController, listView, adapter and collapseHandler.
 */
package com.renmeren.kaoba.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.KVCacheUtil;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dto.IMFragPullAbsList;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.message.chat.ChatViewUtil;
import com.renmeren.kaoba.message.chat.ISessController;
import com.renmeren.kaoba.message.chat.SendUtil;
import com.renmeren.kaoba.message.chat.SessBottomController;
import com.renmeren.kaoba.utils.UriMgr;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMProtocolUtils;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.fetcher.IMUserFetcher;
import com.dratera.improtocol.data.helper.AttachmentDao;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.data.helper.MessageDao;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.module.IMMessageModule;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion.Builder;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHPublicOPMenu;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHPublicOPSubMenu;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.bitmap.FileManager;
import com.dratera.lib.bitmap.ImageResizer;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.pulltorefresh.PullToRefreshListView;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.ScreenTool;
import com.dratera.lib.util.StringUtil;
import com.dratera.lib.util.Tools;
import com.dratera.lib.view.ResizeView;
import com.dratera.lib.view.SwipeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ChatSessionFragment extends IMFragPullAbsList<Long, IMMessage, ListView> implements
        TextWatcher, ImSessAdapter$OnAdapterListener {
    /**
     * Keys for the state kept across recreation; EXTRA_REQ_FROM serves both as the intent extra
     * read in onCreate and as a saved-state key.
     */
    private static final String GROUP_KEY = "group";
    private static final String PANEL_KEY = "panel";
    /**
     * Paired with adapter.getCount() as the position in setSelectionFromTop, here and in the
     * resize listener, to move the list to its last rows.
     */
    static final int SELECTION_OFFSET = -10000;
    /**
     * The what value of messages queued on collapseHandler; the touch listener posts it with a
     * 2000 ms delay and removes it on other touch events.
     */
    static final int MSG_COLLAPSE_PANEL = 10000;
    /**
     * Compared with sessionId in shouldShowInputPanel: A hides the input panel outside the test
     * environment, B inside it.
     */
    private static final long OFFICIAL_CHAT_ID_A = 7926335344172099251L;
    private static final long OFFICIAL_CHAT_ID_B = 7926335344172072967L;
    private View rootView = null;
    protected IMUser chatUser = null;
    protected IMUser shareUser = null;
    ZHMessageForwardNews groupVcard = null;

    /**
     * Request codes for started activities. onActivityResult acts on four of them (101, 103, 104,
     * 301), and REQUEST_SEND_CARD also serves as an action code for handleMenuAction.
     */
    public static final int REQUEST_CAPTURE_PHOTO = 101;
    public static final int REQUEST_CAPTURE_VIDEO = 102;
    public static final int REQUEST_PICK_IMAGE = 103;
    public static final int REQUEST_PICK_VIDEO = 104;
    public static final int REQUEST_PICK_AUDIO = 105;
    public static final int REQUEST_PICK_LOCATION = 107;
    public static final int REQUEST_SEND_CARD = 106;
    public static final int REQUEST_PICK_FILE = 108;
    public static final int REQUEST_PICK_VCARD = 109;
    public static final int REQUEST_SELECT_DESTINATION = 301;
    /**
     * Values of requestFrom. The intent default of 0 matches none of them, so a plain launch adds
     * no send-card step.
     */
    public static final int FROM_VCARD_SHARE = 201;
    public static final int FROM_NONE = 202;
    public static final int FROM_GROUP_VCARD = 203;

    public static final String EXTRA_REQ_FROM = "req_from";
    public static final String TMP_VIDEO_FILE_NAME = "chat_tmpvideo.mp4";
    /**
     * Name of the file in the "chat" directory that the REQUEST_CAPTURE_PHOTO result reads back
     * and sends.
     */
    public static final String TMP_IMAGE_FILE_NAME = "chatjpg.jpg";

    /**
     * loadHistoryMessages asks for one row more than this (11) to learn whether older messages
     * remain.
     */
    private static final int HISTORY_PAGE_SIZE = 10;
    private static final String KEY_SESSION_ID = "sid";

    /**
     * Created only in onCreateView when the panel is wanted and stays null otherwise; onResume,
     * onPause, collapseInputPanel and dismissInputPanel check for that.
     */
    SessBottomController bottomController;
    /**
     * Holds a listener given before bottomController exists; onCreateView hands it over when the
     * controller is built.
     */
    private SwipeView.InterceptListener interceptListener;

    /**
     * Built in adapterToDisplay; findMessageById, loadHistoryMessages and forwarding through
     * REQUEST_SELECT_DESTINATION assume it is set.
     */
    protected ImSessAdapter adapter;
    /**
     * One of the FROM_ values, or 0 when the intent had none; saved and restored with the instance
     * state.
     */
    protected int requestFrom;
    protected IMMessage selectedMessage;
    protected IMMessage editingMessage;
    /**
     * Set by applyMessageProperty and attached to every text sent through sendText; nothing in
     * this class clears it.
     */
    protected ZHMessageProperty messageProperty;

    PullToRefreshListView pullRefreshView;
    ListView listView;

    /**
     * Both dialogs are built on first use and reused; each show replaces only the message.
     */
    private Dialog resendDialog;
    private Dialog sendCardDialog;
    /**
     * Second path watched by messageObserver, set in registerObservers.
     */
    String chatAllPath;
    /**
     * Non-null only when the host activity implements the invite interface.
     */
    ChatSessionFragment$OnInviteListener inviteListener;
    private ChatSessionFragment$ChatTouchListener touchListener;
    private ChatSessionFragment$ChatResizeListener resizeListener;
    /**
     * setMenuVisible keeps exactly one of panelPlaceholder and menuContainer visible.
     */
    View panelPlaceholder;
    LinearLayout menuContainer;
    private ImageView menuToggle;

    // keep updated with current session
    protected long sessionId = -1;
    /**
     * Marks the open session as a group; sends to this session pass it on to pick the group module
     * and flag the rows.
     */
    boolean isGroup = false;

    // whether panel is visible or not
    private boolean panelVisible = true;

    /**
     * Action code stored by showConfirmDialog before the dialog appears; -1 until then.
     */
    int pendingAction = -1;

    /**
     * Parsed in onCreate from the KV cache. When non-null, onCreateView shows and fills the menu
     * row and gives the input panel a 45dp offset.
     */
    private ZHPublicOPMenu publicMenu = null;

    /**
     * Keeps the host as invite listener only if it implements that interface; other hosts leave it
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChatSessionFragment$OnInviteListener) {
            inviteListener = (ChatSessionFragment$OnInviteListener) activity;
        }
    }

    /**
     * groupVcard is not saved, so after recreation a FROM_GROUP_VCARD launch has no card to
     * confirm or forward.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_SESSION_ID, sessionId);
        outState.putBoolean(GROUP_KEY, isGroup);
        outState.putBoolean(PANEL_KEY, panelVisible);
        outState.putInt(EXTRA_REQ_FROM, requestFrom);
    }

    /**
     * Saved state wins over the setters and the intent; only a fresh start reads requestFrom and
     * the group card from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong(KEY_SESSION_ID);
            isGroup = savedInstanceState.getBoolean(GROUP_KEY);
            panelVisible = savedInstanceState.getBoolean(PANEL_KEY);
            requestFrom = savedInstanceState.getInt(EXTRA_REQ_FROM);
        }
        else {
            requestFrom = getActivity().getIntent().getIntExtra(EXTRA_REQ_FROM, 0);
            groupVcard = (ZHMessageForwardNews) getActivity()
                    .getIntent().getSerializableExtra("group_vcard");
        }

        // 特殊会话需要定期刷新
        if (isServiceSession(sessionId)) {
            refreshSessionIfStale();
        }

        try {
            // The cache key is the session id as a decimal string, so session 42 reads key "42". A
            // missing entry or unparsable bytes leave publicMenu null and the menu hidden.
            byte[] bytes = KVCacheUtil.getBytes(sessionId + "");
            if (bytes != null) {
                publicMenu = ZHPublicOPMenu.parseFrom(bytes);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bottomController != null) {
            bottomController.hideSoftInput();
        }
    }

    /**
     * Called from onCreate for the service session. The welcome request carries the session id and
     * the cache key and reports to a callback bound to this fragment.
     */
    private void refreshSessionIfStale() {
        long timestamp = PreferenceUtil.getAssistantTime();

        // 距上次刷新超过8小时才重新请求
        if (System.currentTimeMillis() - timestamp > 28800000L) {
            KBEngineFactory.getEngineApi().sendWelcomeForAssistant(
                    getActivity(),
                    sessionId,
                    cacheKey(), new ChatSessionFragment$WelcomeRefreshCallback(this)
            );
        }
    }

    private boolean isServiceSession(long sessionId) {
        return this.sessionId == 7998392938210035588L;
    }

    @Override
    public void onStart() {
        super.onStart();

        IMClient.getInstance().clearNotifications(sessionId);
        DatabaseHelper.getHelper().getMsgFeedDao().setFeedUnreadMsg(0, sessionId);
    }

    @Override
    public void onStop() {
        IMClient.getInstance().reconnect();
        super.onStop();
    }

    protected void insertMention(String mention, boolean isGroup) {
        if (!StringUtil.isNullOrEmpty(mention)) {
            bottomController.requestInputFocus();
            if (isGroup) {
                bottomController.appendText("@" + mention + " ");
            }
            else {
                bottomController.appendText(mention + " ");
            }
        }
    }

    /**
     * Copies the recording into the chat directory under a random UUID name, so the message does
     * not depend on the source file. Returns false when the source is missing, the copy fails, or
     * userId is not positive. The row is always written with type 131077, including forwards of
     * 131074 messages, and filed as a group message when isGroup is set.
     */
    protected boolean sendAudio(long userId, boolean isGroup, String amrFileName, long time) {
        File srcFile = new File(amrFileName);
        if (srcFile.exists()) {
            File destFile = FileManager.getDir("chat");
            String amrPath = destFile.getAbsolutePath() + File.separator
                    + UUID.randomUUID().toString() + ".amr";
            boolean fileSaved = FileManager.copyFile(srcFile, new File(amrPath));
            if (fileSaved && userId > 0) {
                IMMessage msg = DatabaseHelper
                        .getHelper()
                        .getMsgDao()
                        .insertAudioMessage(UUID.randomUUID().toString(), userId, amrPath, time, 1,
                                true, isGroup, 131077);
                SendUtil.startUploadTask(getActivity(), msg);
                return true;
            }
        }

        return false;
    }

    /**
     * Must be called before onCreate, which reads the public menu by this id; onCreateView then
     * uses it for the user fetch, the observers and the input panel.
     */
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setPanelVisible(boolean visible) {
        this.panelVisible = visible;
    }

    /**
     * Needs chatUser to be loaded; its nickname becomes the menu header.
     */
    protected void fillContextMenu(ContextMenu menu) {
        menu.setHeaderTitle(chatUser.getNickname());
    }

    /**
     * hasSession checks the open session, not userId, so when forwarding, the destination id is
     * used only for the row. The row gets a random UUID, type 65537 and the current
     * messageProperty, which may be null.
     */
    void sendText(long userId, boolean isGroup, String text) {
        if (hasSession()) {
            IMMessage msg = DatabaseHelper.getHelper().getMsgDao()
                    .insertMessage(UUID.randomUUID().toString(), userId, 65537, text,
                            isGroup, 1, null, true);
            msg.setZHProperty(messageProperty);
            getMessageModule(isGroup).sendTextMessage(msg, getActivity(), null);
        }
    }

    private boolean sendImage(long userId, boolean isGroup, String imagePath) {
        // Works on a downscaled, rotated JPEG copy, so the source image file is not the one
        // uploaded.
        String compressedPath = saveCompressedImage(imagePath);
        if (compressedPath != null) {
            Bitmap bitmap = ImageResizer.decodeBitmap(compressedPath,
                    200000 * 1000);
            // A null decode shows a toast, and nothing is written.
            if (bitmap == null) {
                Toast.makeText(getActivity(), "图片过大", Toast.LENGTH_LONG).show();
                return false;
            }

            // 先拿到消息对象
            if (!hasSession()) {
                return false;
            }
            // The message row is inserted before its attachment because the attachment is keyed by
            // the new message id.
            MessageDao msgDao = DatabaseHelper.getHelper().getMsgDao();

            // insert message
            IMMessage msgInserted = msgDao
                    .insertMessage(UUID.randomUUID().toString(), userId,
                            131073, isGroup, 1);
            AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The thumbnail is encoded at JPEG quality 100 and stored as bytes with the
            // attachment.
            Bitmap bm = IMProtocolUtils.createImageThumb(bitmap, compressedPath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bao); // 压缩
            byte[] thumb = bao.toByteArray();

            // The message id was just created, so an attachment already stored under it means the
            // id is taken. The new row and that attachment are then deleted, and false is
            // returned.
            IMAttachment attachment = attachmentDao.getAttachmentById(msgInserted.getMsg_id());
            if (attachment == null) {
                attachment = attachmentDao.insert(
                        msgInserted.getMsg_id(),
                        compressedPath,
                        null,
                        IMProtocolUtils.buildAttachmentPath(msgInserted
                                .getSender_id(), msgInserted.getFriend_id()), thumb);

                // start send
                SendUtil.uploadAttachmentAsync(getActivity(), msgInserted);
                // Upload starts only after both the message and attachment rows exist.
                return true;
            } else {
                msgDao.deleteMessageById(msgInserted.getMsg_id());
                attachmentDao.deleteAttachmentById(msgInserted.getMsg_id());
                return false;
            }
        }
        return false;
    }

    private boolean sendVideo(long userId, boolean isGroup, String videoPath, long duration) {
        if (videoPath != null) {
            File f = new File(videoPath);

            // File.length() is in bytes, so anything over 20,000,000 bytes is refused before
            // copying; a missing file reports 0 and passes this check.
            if (f.length() > 20000L * 1000) {
                Toast.makeText(getActivity(), "选择视频过大", Toast.LENGTH_LONG).show();
                return false;
            }

            // A video the platform cannot thumbnail falls back to a bundled drawable, so the
            // attachment still gets a thumbnail image.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(KBApplication.resources,
                        R.drawable.add_attach_capture_video);
            }

            // The upload path is built from the signed-in user id and the destination id; the file
            // at the returned copy path is the one attached and uploaded.
            String uploadVideoPath = IMProtocolUtils.buildAttachmentPath(
                    AppPreference.getInstance().getUserId(), userId);
            String copiedVideoPath = SendUtil.copyToUploadDir(videoPath, uploadVideoPath);
            // A failed copy gives no path, and nothing is sent.
            if (copiedVideoPath == null) {
                return false;
            }
            File video = new File(copiedVideoPath);

            if (!video.exists()) {
                return false;
            }

            if (!hasSession()) {
                return false;
            }

            // insert message
            IMMessage msgInserted = DatabaseHelper
                    .getHelper()
                    .getMsgDao()
                    .insertMessage(UUID.randomUUID().toString(), userId, 131075,
                            isGroup, 1);
            AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Video thumbnails are encoded at JPEG quality 60, lower than the 100 used for images.
            Bitmap bm = IMProtocolUtils.createVideoThumb(bitmap, copiedVideoPath);
            bm.compress(Bitmap.CompressFormat.JPEG, 60, bao); // 压缩
            byte[] thumb = bao.toByteArray();

            IMAttachment attachment = attachmentDao.insert(
                    msgInserted.getMsg_id(),
                    copiedVideoPath,
                    null,
                    uploadVideoPath, thumb);

            // Size and duration are filled in after the insert and written back through the DAO
            // before the upload starts.
            attachment.setSize((int) video.length());
            attachment.setTime(duration);
            attachment.update(attachment);

            attachmentDao.update(attachment);

            // start send
            SendUtil.uploadAttachmentWithParent(getActivity(), msgInserted, duration);
            return true;
        }
        return false;
    }

    /**
     * lat and lng are micro-degrees; dividing by 1E6 stores degrees, so 39904200 becomes 39.9042.
     * Returns false without a session.
     */
    private boolean sendLocation(long userId, boolean isGroup, int lat, int lng, String desc) {
        boolean result = false;

        if (hasSession()) {
            IMMessage msgInserted = DatabaseHelper.getHelper().getMsgDao()
                    .insertMessage(UUID.randomUUID().toString(), userId, 131076,
                            isGroup, 1);
            DatabaseHelper.getHelper().getAttachmentDao()
                    .insert(msgInserted.getMsg_id(), lat / 1E6, lng / 1E6, desc);

            getMessageModule(isGroup).sendLocationMessage(msgInserted, getActivity(),
                    null);
            result = true;
        }
        return result;
    }

    /**
     * Recommends shareUser, which onActivityCreated loads from the "uid" extra; it must be
     * non-null when a session exists.
     */
    private void sendUserCard(long userId) {
        if (hasSession()) {
            sendRecommendation(shareUser, shareUser.getUser_id(), userId, isGroup);
        }
    }

    /**
     * The recommended user comes from the card carried by the original message, so forwarding a
     * card re-sends that person's card.
     */
    private boolean sendVcardMessage(IMMessage msg, long userId, boolean isGroup) {
        boolean result = false;
        if (hasSession()) {
            IMUser user = msg.getVcardUser();
            sendRecommendation(user, user.getUser_id(), userId, isGroup);
            result = true;
        }
        return result;
    }

    private void sendRecommendation(IMUser user, long uid, long userId, boolean isGroup) {
        // Row of type 65538 with the signed-in user as sender, the recommended user's uid, and the
        // recommendation text as body; callers check the session first.
        IMMessage msg = DatabaseHelper.getHelper().getMsgDao()
                .insertMessage(UUID.randomUUID().toString(), userId, AppPreference.getInstance().getUserId(),
                        65538, buildRecommendText(user), isGroup, 1, -1,
                        uid, true);

        getMessageModule(isGroup).sendVcardMessage(msg, getActivity(), user, null);
    }

    /**
     * Sends to the open session only. The optional names are set only when non-null, because
     * protobuf setters reject null.
     */
    void sendEmotion(String name, String emotionName, String pkgName) {
        MessageDao msgDao = DatabaseHelper.getHelper().getMsgDao();

        ZHMessageEmotion.Builder builder = ZHMessageEmotion.newBuilder()
                .setType(0).setName(name);
        if (emotionName != null) {
            builder.setEmotionName(emotionName);
        }
        if (pkgName != null) {
            builder.setPkgName(pkgName);
        }

        ZHMessageEmotion emotion = builder.build();

        IMMessage msg = msgDao.insertMessage(UUID.randomUUID().toString(), emotion, true, sessionId,
                AppPreference.getInstance().getUserId(), 1, -1, isGroup, true);
        getMessageModule(isGroup).sendEmotionMessage(msg, emotion, getActivity(), null);
    }

    /**
     * Text stored as the card message body, with the recommended user's nickname filled in.
     */
    protected String buildRecommendText(IMUser user) {
        return String.format("你推荐了%s", user.getNickname());
    }

    public IMUser getChatUser() {
        return chatUser;
    }

    public long getSessionId() {
        return sessionId;
    }

    protected IMMessageModule getMessageModule(boolean isGroup) {
        return isGroup ? IMClient.getInstance().getGroupModule() : IMClient.getInstance()
                .getMessageModule();
    }

    /**
     * Searches from the end of the list backwards and returns the first match, or null. A message
     * without an id is skipped before the comparison unboxes it.
     */
    IMMessage findMessageById(long id) {
        if (adapter.getCount() > 0) {
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                IMMessage msg = adapter.getItem(i);
                if (msg.getMsg_id() != null && msg.getMsg_id() == id) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * Gives the adapter the touch listener, which collapses the input panel on item clicks and
     * touches. Service mode is turned on only in the service session, and only when the signed-in
     * user is a service account.
     */
    @Override
    protected BaseListAdapter<IMMessage> adapterToDisplay(AbsListView listView) {
        adapter = new ImSessAdapter(getActivity(), handler, listView, this);

        touchListener = new ChatSessionFragment$ChatTouchListener(this);
        adapter.setTouchListener(touchListener);

        adapter.setChatUser(chatUser);

        IMUser user = DatabaseHelper.getHelper().getUserDao()
                .getUserById(AppPreference.getInstance().getUserId());
        if (isServiceSession(sessionId) && user.isService()) {
            adapter.setServiceMode(true);
        }
        return adapter;
    }

    @Override
    public void setInputText(String text) {
        bottomController.setText(text);
    }

    /**
     * Shows the property's nickname as the mention and keeps the property for later text sends.
     */
    @Override
    public void applyMessageProperty(ZHMessageProperty property) {
        bottomController.setMentionName(property.getNickname());
        this.messageProperty = property;
    }

    /**
     * A negative position, meaning the message is not in the adapter, leaves the scroll unchanged.
     */
    @Override
    public void scrollToMessage(IMMessage msg) {
        int index = adapter.getPosition(msg);
        if (index >= 0) {
            internalView.setSelection(index);
        }
    }

    @Override
    protected void resetPull() {
        pullProxy.reset();
    }

    @Override
    protected int layoutResource() {
        return R.layout.chat_session_view;
    }

    /**
     * Fetches the chat user only when it is not yet loaded, then titles the host with its
     * nickname. The host must be a ChatSessionFragActivity, or the cast fails.
     */
    protected void loadChatUser(Activity act) {
        if (chatUser == null) {
            IMUserFetcher fetcher = new IMUserFetcher(handler, null, sessionId);
            chatUser = fetcher.fetchData(null, null);
        }

        if (chatUser != null) {
            ((ChatSessionFragActivity) act).setTitle(chatUser.getNickname());
        }
    }

    /**
     * The keyboard is hidden for every result. Only RESULT_OK results are acted on, and any other
     * request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bottomController != null) {
            bottomController.hideSoftInput();
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera output is read from the fixed temporary file rather than from the result
                // intent.
                case REQUEST_CAPTURE_PHOTO:
                    if (resultCode == Activity.RESULT_OK) {
                        String path = FileManager.getFilePath("chat", TMP_IMAGE_FILE_NAME);
                        sendImage(sessionId, isGroup, path);
                    }
                    break;
                // The picked uri is resolved through MediaStore to a file path in column 0, which
                // sendImage needs.
                case REQUEST_PICK_IMAGE: {
                    // Get the Uri of the selected file
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            Cursor cursor = getActivity().getContentResolver().query(
                                    uri,
                                    new String[]{
                                            MediaStore.Images.Media.DATA,
                                            MediaStore.Images.Media.SIZE
                                    },
                                    null,
                                    null,
                                    null
                            );
                            // Column 0 is the DATA path. A null cursor throws into the catch
                            // below, and an empty one is closed; either way nothing is sent.
                            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                            cursor.close();
                            if (path != null) {
                                sendImage(sessionId, isGroup, path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case REQUEST_PICK_VIDEO: {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            Uri uri = data.getData();
                            Cursor cursor = getActivity().getContentResolver().query(
                                    uri,
                                    new String[]{
                                            MediaStore.Video.Media.DATA,
                                            MediaStore.Video.Media.DURATION
                                    },
                                    null,
                                    null,
                                    null
                            );
                            boolean found = cursor.moveToFirst();
                            // An empty cursor gives no path, which sendVideo refuses.
                            String path = found ? cursor.getString(0) : null;
                            // DURATION is in milliseconds and is cut to whole seconds, so 65400
                            // gives 65.
                            int duration = found ? (int) (cursor.getLong(1) / 1000) : 0;
                            cursor.close();
                            sendVideo(sessionId, isGroup, path, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case REQUEST_SELECT_DESTINATION: {
                    // 从转发消息进来的
                    boolean isGroup = data
                            .getBooleanExtra(
                                    "selected_dest_is_group",
                                    false);
                    // The -1 default fails the check below, so a result without a destination
                    // forwards nothing.
                    long userId = data
                            .getLongExtra("selected_dest_id", -1);

                    if (userId > 0) {
                        forwardMessage(adapter.forwardingMessage, userId, isGroup);
                    }
                    break;
                }
            }
        }
    }

    /**
     * chatUser is loaded first so the title and the draft can use it. Observers are registered
     * here and removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadChatUser(getActivity());
        registerObservers();

        // rootView comes from the base class; initRefreshView and the lookups below need it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(Color.WHITE);
        initRefreshView();

        panelPlaceholder = rootView.findViewById(R.id.chat_empty_view);
        menuContainer = (LinearLayout)rootView.findViewById(R.id.chat_sess_menu_container);
        menuToggle = (ImageView)rootView.findViewById(R.id.toggle_btn);

        if (publicMenu != null) {
            setMenuVisible(true);

            menuToggle.setOnClickListener(new ChatSessionFragment$MenuToggleListener(this));

            buildPublicMenu();
        }
        else {
            menuToggle.setVisibility(View.GONE);
            menuContainer.setVisibility(View.GONE);
        }

        // The panel appears only if the caller kept it visible and the session is not the official
        // chat. The offset is 45dp when the menu row is shown, otherwise 0.
        if (panelVisible && shouldShowInputPanel()) {
            int offset = publicMenu != null ? DensityUtil.dip2px(45) : 0;
            bottomController = new SessBottomController(getActivity(), rootView, handler,
                    sessController, sessionId, isGroup, offset);
            bottomController.setInterceptListener(interceptListener);

            // loadDraft clears the stored draft, so a saved draft is restored once; after that it
            // lives in the input box until onPause saves it as the activity finishes.
            String draft = loadDraft();
            if (!StringUtil.isNullOrEmpty(draft)) {
                CharSequence seq = ChatViewUtil.getInstance(getActivity()).formatText(draft, null, 0);
                bottomController.setDraft(seq);
            }
            // The watcher callbacks in this class are empty.
            bottomController.addTextWatcher(this);
        }
        else {
            // With no controller, the whole bottom area is hidden.
            View bottomCase = rootView.findViewById(R.id.sess_bottom_case);
            bottomCase.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void setMenuVisible(boolean visible) {
        if (visible) {
            menuContainer.setVisibility(View.VISIBLE);
            panelPlaceholder.setVisibility(View.GONE);
        }
        else {
            menuContainer.setVisibility(View.GONE);
            panelPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the row from scratch on each call, one item per submenu; weight 1.0 on each makes
     * the items share the width equally.
     */
    private void buildPublicMenu() {
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.removeAllViews();

        for (int i = 0; i < publicMenu.getSubMenusList().size(); i++) {
            final ZHPublicOPSubMenu subMenu = publicMenu.getSubMenusList().get(i);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout menu = (RelativeLayout) inflater.inflate(R.layout.layout_public_menu_item,
                    null);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            menu.setLayoutParams(para);

            TextView name = (TextView)menu.findViewById(R.id.public_menu_item_title);
            ImageView arrowImage = (ImageView)menu.findViewById(R.id.public_menu_item_image);

            name.setText(subMenu.getName());
            // INVISIBLE rather than GONE keeps the arrow's space in items without children.
            if (subMenu.getSubMenusCount() > 0) {
                arrowImage.setVisibility(View.VISIBLE);
            }
            else {
                arrowImage.setVisibility(View.INVISIBLE);
            }

            // Each item's click listener is bound to its own submenu, which is why subMenu is
            // final.
            menu.setOnClickListener(new ChatSessionFragment$SubMenuClickListener(this, subMenu));

            menuContainer.addView(menu);
        }
    }

    /**
     * Type 0 opens the url with the chat nickname as title, or a fixed placeholder when chatUser
     * is null. Type 1 reports the key to the server with this menu's public id. Other types do
     * nothing.
     */
    public void handlePublicMenuAction(int msgType, String url, String key) {
        switch (msgType) {
            case 0:
                String title = "未知";
                if (chatUser != null) {
                    title = chatUser.getNickname();
                }
                UriMgr.getInstance().openUri(getActivity(), url, title);
                break;
            case 1:
                IMClient.getInstance().getMessageModule().clickPublicOPMenu(this,
                        publicMenu.getPublicOPId(), key, new ChatSessionFragment$MenuActionResultListener(this));
                break;
        }
    }

    /**
     * Before the controller exists, the listener is stored for onCreateView; afterwards it goes
     * straight to the controller and is not stored.
     */
    public void setInterceptListener(SwipeView.InterceptListener listener) {
        if (bottomController != null) {
            bottomController.setInterceptListener(listener);
        }
        else {
            interceptListener = listener;
        }
    }

    /**
     * The official chat id depends on the environment: in test, B hides the panel; elsewhere, A
     * does. Every other session shows it.
     */
    private boolean shouldShowInputPanel() {
        if (StaticWrapper.isTestEnvironment() && sessionId == OFFICIAL_CHAT_ID_B) {
            return false;
        }
        else if (!StaticWrapper.isTestEnvironment() && sessionId == OFFICIAL_CHAT_ID_A) {
            return false;
        }
        return true;
    }

    /**
     * The draft is saved only when the activity is finishing and the text is non-empty; playback
     * stops on every pause.
     */
    @Override
    public void onPause() {
        if (getActivity().isFinishing() && bottomController != null) {
            String draft = bottomController.getText();
            if (!StringUtil.isNullOrEmpty(draft)) {
                saveDraft(draft);
            }
        }
        if (adapter != null) {
            adapter.stopPlayback();
        }

        super.onPause();
    }

    /**
     * Observers are removed before the view goes, matching their registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        unregisterObservers();
        if (bottomController != null) {
            bottomController.release();
        }

        super.onDestroyView();
    }

    /**
     * The dialog cannot be dismissed by touching outside, so the user must confirm or cancel.
     */
    private void showSendCardDialog(String msg) {
        if (sendCardDialog == null) {
            sendCardDialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton("确定", new ChatSessionFragment$SendCardConfirmListener(this))
                    .setNegativeButton("取消", new ChatSessionFragment$SendCardCancelListener(this)).create();
            sendCardDialog.setCanceledOnTouchOutside(false);
        }

        ((AlertDialog) sendCardDialog).setMessage(msg);
        sendCardDialog.show();
    }

    /**
     * pendingAction is recorded before the dialog shows; the dialog is not dismissed by an outside
     * touch.
     */
    private void showConfirmDialog(String msg, int action) {
        pendingAction = action;
        if (resendDialog == null) {
            resendDialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton("确定", new ChatSessionFragment$ConfirmOkListener(this))
                    .setNegativeButton("取消", new ChatSessionFragment$ConfirmCancelListener(this)).create();
            resendDialog.setCanceledOnTouchOutside(false);
        }

        ((AlertDialog) resendDialog).setMessage(msg);

        resendDialog.show();
    }

    /**
     * Sends what the launch asked for. A share-card launch recommends shareUser to this session. A
     * group-card launch forwards groupVcard once and then clears it, so a second call forwards
     * nothing.
     */
    final void performPendingAction() {
        if (requestFrom == FROM_NONE) {

        }
        else if (requestFrom == FROM_VCARD_SHARE) {
            sendUserCard(sessionId);
        }

        if (requestFrom == FROM_GROUP_VCARD && groupVcard != null) {
            IMProtocolUtils.forwardNews(groupVcard, sessionId, isGroup,
                    getActivity(), null);
            groupVcard = null;
        }
    }

    /**
     * Only REQUEST_SEND_CARD has an action; other codes are ignored.
     */
    void handleMenuAction(int action) {
        switch (action) {
            case REQUEST_SEND_CARD:
                sendUserCard(sessionId);
                break;
        }
    }

    /**
     * Needs the adapter. With messages on screen it asks for rows older than the first one's id,
     * otherwise for the latest rows.
     */
    final void loadHistoryMessages() {
        IMMessage top = adapter.getFirstMessage();
        List<IMMessage> result;
        if (top != null) {
            long topId = top.getMsg_id();

            result = DatabaseHelper
                    .getHelper()
                    .getMsgDao()
                    .getHistoryMessages(sessionId, isGroup,
                            HISTORY_PAGE_SIZE + 1, topId);
        } else {
            result = DatabaseHelper
                    .getHelper()
                    .getMsgDao()
                    .getHistoryMessages(sessionId, isGroup,
                            HISTORY_PAGE_SIZE + 1);
        }
        if (result != null) {
            // Eleven rows mean at least one more page exists: load-more stays on, and row 0 is
            // dropped so 10 are prepended. Seven rows turn load-more off, and all 7 are prepended.
            if (result.size() > HISTORY_PAGE_SIZE) {
                pullProxy.enableLoadMore();
                result.remove(0);
            } else {
                pullProxy.disableLoadMore();
            }
            adapter.prependMessages(result);
        }
    }

    /**
     * Writes a downscaled JPEG of the image, rotated by ScreenTool.rotateBitmap, to
     * files/bigimage/ under a random name. Returns its path, or "" when writing fails.
     */
    private String saveCompressedImage(String path) {
        // The first decode reads only the size, so the sample size can be chosen before any pixels
        // are loaded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int longEdge = opts.outWidth > opts.outHeight ? opts.outWidth
                : opts.outHeight;
        // A long edge up to 900 keeps full size, 901 to 1800 halves it, and above that it is
        // divided by about edge/700: 4000 gives round(5.71) = 6, and 2000 gives round(2.86) = 3.
        if (longEdge > 900 && longEdge <= 1800) {
            opts.inSampleSize = 2;
        } else if (longEdge > 1800) {
            opts.inSampleSize = (int) (Math.round(longEdge / 700.0));
        } else {
            opts.inSampleSize = 1;
        }
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which JPEG does not keep
        // anyway.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;

        Bitmap bigBitmap = BitmapFactory.decodeFile(path, opts);
        Bitmap rotatedBitmap = null;
        // When rotation returns a new bitmap, the original is recycled at once to free its memory;
        // otherwise the decoded bitmap is used as is.
        if ((rotatedBitmap = ScreenTool.rotateBitmap(path,
                bigBitmap)) != null) {
            if (!bigBitmap.isRecycled()) {
                bigBitmap.recycle();
                System.gc();
            }
        } else {
            rotatedBitmap = bigBitmap;
        }

        String savedPath = "";
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            String dirPath = getActivity().getFilesDir().toString()
                    + "/bigimage/";
            // JPEG at quality 80 is what ends up on disk.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            String fileName = UUID.randomUUID().toString() + ".jpg";
            boolean writeFile = Tools.writeFile(dirPath,
                    fileName, baos.toByteArray());

            if (writeFile) {
                savedPath = dirPath + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The bitmap is needed only for encoding, so it is recycled once the write has succeeded
        // or failed.
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
            System.gc();
        }
        return savedPath;
    }

    /**
     * Built with the fragment; the touch listener uses it to queue and cancel MSG_COLLAPSE_PANEL.
     */
    final Handler collapseHandler = new ChatSessionFragment$CollapseHandler(this);

    /**
     * Loads the first history page and jumps to the newest message. For card launches, it then
     * asks the user to confirm sending the card.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pullView.setBackgroundDrawable(null);
        internalView.setBackgroundDrawable(null);

        loadHistoryMessages();

        if (adapter.getCount() > 0) {
            listView.setSelectionFromTop(adapter.getCount(), SELECTION_OFFSET);
        }

        if (requestFrom == FROM_NONE) {
        } else if (requestFrom == FROM_VCARD_SHARE) {
            // The card to share comes from the "uid" extra; -1 or an unknown user skips the
            // dialog.
            long shareUserId = getActivity().getIntent().getLongExtra("uid", -1);
            UserDao userDao = DatabaseHelper.getHelper().getUserDao();
            if (shareUserId != -1) {
                shareUser = userDao.getUserById(shareUserId);
            }
            if (shareUser != null) {
                showSendCardDialog("确定发送" + shareUser.getNickname() + "的名片到当前聊天？");
            }
        } else if (requestFrom == FROM_GROUP_VCARD) {
            if (groupVcard != null) {
                showSendCardDialog("确定发送" + groupVcard.getTitle() + "的名片到当前聊天？");
            }
        }
    }

    private void initRefreshView() {
        pullRefreshView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        listView = (ListView) pullRefreshView.getRefreshableView();
        listView.setSelector(R.drawable.layer_abs_listview_selector_transparent);
        pullRefreshView.setPullLabel("拉取历史纪录");
        pullRefreshView.setReleaseLabel("松开立刻拉取");
        pullRefreshView.setRefreshingLabel("正在拉取历史纪录");
        // Pulling down loads older history; touch, scroll and fling listeners are attached to the
        // list as well.
        pullRefreshView.setOnRefreshListener(new ChatSessionFragment$HistoryRefreshListener(this));

        pullRefreshView.setOnFlingListener(new ChatSessionFragment$CloseOnFlingListener(this));

        listView.setOnTouchListener(new ChatSessionFragment$ListTouchListener(this));

        listView.setOnScrollListener(new ChatSessionFragment$ListScrollListener(this));

        // The same listener serves as the ResizeView callback and as a global layout listener.
        // onResize records whether the keyboard opened, and the layout pass that follows reads
        // that flag to keep the list at its end.
        resizeListener = new ChatSessionFragment$ChatResizeListener(this);
        ResizeView resizeView = (ResizeView)rootView.findViewById(R.id.chat_resize_view);
        resizeView.setListener(resizeListener);
        resizeView.getViewTreeObserver().addOnGlobalLayoutListener(resizeListener);
    }

    /**
     * Hides both the controller's panel and the soft keyboard; without a controller nothing
     * happens.
     */
    public void collapseInputPanel() {
        if (bottomController != null) {
            bottomController.hidePanel();
            bottomController.hideSoftInput();//隐藏软键盘
        }
    }

    /**
     * True when the last row is visible and its bottom edge is within the list. A last child
     * ending at 1210 in a 1200px list is cut off and gives false. With no list or adapter it
     * reports true.
     */
    final boolean isAtBottom() {
        boolean atBottom = true;
        if (listView != null && adapter != null) {
            int lastItemAtScreen = listView.getLastVisiblePosition();
            int lastDataIndex = listView.getCount() - 1;
            View lastChild = listView.getChildAt(listView.getChildCount() - 1);
            int lastBottom = lastChild.getBottom();
            int listBottom = listView.getHeight();

            atBottom = lastItemAtScreen == lastDataIndex && lastBottom <= listBottom;
        }
        return atBottom;
    }

    /**
     * Only positive ids count; the initial -1 means no session has been set.
     */
    protected boolean hasSession() {
        return sessionId > 0;
    }

    /**
     * messageObserver watches two paths for this session. uploadObserver gets start, progress,
     * fail and finish from both upload managers, plus two TCP upload URI patterns. loadObserver
     * gets the same four events from the download manager.
     */
    protected void registerObservers() {
        DataResolver.getInstance().registerObserver(IMUri.getMessageChatIdPath(sessionId),
                messageObserver);

        ZHLoadManager.getInstance().getUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_START);
        ZHLoadManager.getInstance().getUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_PROGRESS);
        ZHLoadManager.getInstance().getUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_FAIL);
        ZHLoadManager.getInstance().getUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_FINISH);

        ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_START);
        ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_PROGRESS);
        ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_FAIL);
        ZHLoadManager.getInstance().getDownloadManager().addObserver(loadObserver, LoadResolver.EVENT_FINISH);

        ZHLoadManager.getInstance().getMediaUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_START);
        ZHLoadManager.getInstance().getMediaUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_PROGRESS);
        ZHLoadManager.getInstance().getMediaUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_FINISH);
        ZHLoadManager.getInstance().getMediaUploadManager().addObserver(uploadObserver, LoadResolver.EVENT_FAIL);
        DataResolver.getInstance().registerUriObserver("com.dratera.com", "upload/tcp/finish/#",
                uploadObserver);
        DataResolver.getInstance().registerUriObserver("com.dratera.com", "upload/tcp/fail/#",
                uploadObserver);

        chatAllPath = IMUri.getMessageChatIdAllPath(sessionId);
        DataResolver.getInstance().registerObserver(chatAllPath,
                messageObserver);
    }

    /**
     * Undoes registerObservers; called from onDestroyView.
     */
    protected void unregisterObservers() {
        DataResolver.getInstance().unregisterObserver(messageObserver);
        DataResolver.getInstance().unregisterObserver(uploadObserver);
        ZHLoadManager.getInstance().getUploadManager().unregisterObserver(uploadObserver);
        ZHLoadManager.getInstance().getDownloadManager().unregisterObserver(loadObserver);
        ZHLoadManager.getInstance().getMediaUploadManager().unregisterObserver(uploadObserver);
    }

    /**
     * Stores the draft in chatUser's last message field without notifying observers; chatUser must
     * be loaded.
     */
    protected void saveDraft(String draft) {
        chatUser.setLast_msg(draft);
        DatabaseHelper.getHelper().getUserDao()
                .updateUserNoNotify(chatUser);
    }

    /**
     * Returns the stored draft and clears it in the database, so it is restored once; returns ""
     * when there is no chat user.
     */
    protected String loadDraft() {
        String draft = "";
        if (chatUser != null) {
            draft = chatUser.getLast_msg();

            if (!StringUtil.isNullOrEmpty(draft)) {
                chatUser.setLast_msg(null);
                DatabaseHelper.getHelper().getUserDao()
                        .updateUserNoNotify(chatUser);
            }
        }
        return draft;
    }

    /**
     * Returns the controller's hideSoftInput result, or false without a controller.
     */
    public Boolean dismissInputPanel() {
        return bottomController != null ? bottomController.hideSoftInput() : false;
    }

    /**
     * resizeListener exists only after initRefreshView has run in onCreateView.
     */
    public boolean isKeyboardOpen() {
        return resizeListener.keyboardOpen;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Forwards by type code. Every branch except plain text checks hasSession itself, and text
     * goes through sendText, which checks it. Success leads to the toast below.
     */
    private void forwardMessage(IMMessage msg, long userId, boolean isGroup) {
        boolean success = false;
        if (msg != null) {
            switch (msg.getMsg_type()) {
                case 131073:
                    if (hasSession()) {
                        success = sendImage(userId, isGroup, msg.getLatestAttachMent()
                                .getLocalFileName());
                    }
                    break;
                case 65537:
                    sendText(userId, isGroup, msg.getMsg_body());
                    success = true;
                    break;
                case 131075:
                    if (hasSession()) {
                        success = sendVideo(userId, isGroup, msg.getLatestAttachMent()
                                        .getLocalFileName(),
                                msg.getLatestAttachMent().getTime());
                    }
                    break;
                case 131074:
                    if (hasSession()) {
                        success = sendAudio(userId, isGroup, msg.getLatestAttachMent()
                                        .getLocalFileName(),
                                msg.getLatestAttachMent().getTime());
                    }
                    break;
                case 131077:
                    if (hasSession()) {
                        success = sendAudio(userId, isGroup,
                                msg.getLatestAttachMent().getLocalFileName(), msg
                                        .getLatestAttachMent().getTime());
                    }
                    break;
                case 131076:
                    if (hasSession()) {
                        IMAttachment att = msg.getLatestAttachMent();
                        // Degrees are scaled to micro-degrees and truncated for sendLocation,
                        // which divides back: 39.90421 becomes 39904210 and returns as 39.90421.
                        // Digits past the sixth decimal are lost.
                        success = sendLocation(userId, isGroup,
                                (int) (att.getLatitude() * 1E6),
                                (int) (att.getLogintude() * 1E6), att.getDesc());
                    }
                    break;
                // A message without a news payload leaves success false.
                case 262148: {
                    if (hasSession()) {
                        ZHMessageForwardNews vcard = msg.getNews();
                        if (vcard != null) {
                            IMProtocolUtils.forwardNewsWithSource(vcard, null, userId, isGroup,
                                    getActivity(), null);
                            success = true;
                        }
                    }
                    break;
                }
                // Copies only the body and the remote url into a new row and attachment; no send
                // or upload call follows in this branch.
                case 327684: {
                    if (hasSession()) {
                        AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
                        IMMessage newMsg = DatabaseHelper
                                .getHelper()
                                .getMsgDao()
                                .insertMessage(UUID.randomUUID().toString(), userId,
                                        AppPreference.getInstance().getUserId(),
                                        327684, msg.getMsg_body(), isGroup, 0,
                                        -1, null, true);

                        IMAttachment att = new IMAttachment();
                        att.setRemote_url(msg.getLatestAttachMent().getRemote_url());
                        att.setMsg_id(newMsg.getMsg_id());
                        attachmentDao.insert(att);
                        success = true;
                    }
                    break;
                }
                case 65538: {
                    if (hasSession()) {
                        success = sendVcardMessage(msg, userId, isGroup);
                    }
                    break;
                }
                case 327685: {
                    if (hasSession()) {
                        ZHMessageForwardNews gnews = msg.getNews();
                        if (gnews != null) {
                            IMProtocolUtils.forwardNews(gnews, userId, isGroup,
                                    getActivity(), null);
                            success = true;
                        }
                    }
                    break;
                }
                // When the sender's user type is 99, the news is rebuilt with a publisher card
                // holding the sender's uid and nickname before forwarding.
                case 262145: {
                    if (hasSession()) {
                        ZHMessageForwardNews news = msg.getNews();
                        IMUser user = DatabaseHelper
                                .getHelper()
                                .getUserDao()
                                .getUserById(msg.getSender_id());

                        if (news != null && user != null && user.getUserType() == 99) {
                            ZHUserVCardLite publisherVCard = ZHUserVCardLite.newBuilder()
                                    .setUid(user.getUser_id()).setNickname(user.getNickname())
                                    .build();
                            news = ZHMessageForwardNews.newBuilder(news).setPublisher(publisherVCard).build();
                        }

                        if (news != null) {
                            IMProtocolUtils.forwardNewsWithSource(news, null, userId, isGroup,
                                    getActivity(), null);
                            success = true;
                        }
                    }
                    break;
                }
            }
        }

        // The toast shows only for a successful forward to a chat other than the open one.
        if (success && sessionId != userId) {
            // 只有发给其他人才需要提示
            DialogUtil.showAltToast(getActivity(), "分享成功");
        }
    }

    /**
     * These are built with the fragment, so they exist when onCreateView passes sessController to
     * the bottom controller and registers the observers.
     */
    private final ISessController sessController = new ChatSessionFragment$ChatSessController(this);

    private final DataObserver messageObserver = new ChatSessionFragment$MessageObserver(this, handler);

    private final DataObserver uploadObserver = new ChatSessionFragment$UploadObserver(this, handler);

    private final DataObserver loadObserver = new ChatSessionFragment$DownloadObserver(this, handler);
}
