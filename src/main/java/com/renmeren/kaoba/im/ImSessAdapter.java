/*
 * Binds IMMessage rows for a chat list on top of BaseListAdapter, whose data list it fills and
 * whose inflater it uses. getView picks one of two row layouts by message type, then fills time,
 * side, content and state in that order. It also wires taps, long presses and the resend mark to
 * each row. Taps go through openMessage, which starts viewers, plays voice through a single
 * MediaPlayer or opens links. Forward results return to the host activity, and mentions and scroll
 * requests go to the OnAdapterListener.
 */
package com.renmeren.kaoba.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.message.chat.BigEmotionParser;
import com.renmeren.kaoba.message.chat.ChatViewUtil;
import com.renmeren.kaoba.message.chat.SelectForwardDestFragActivity;
import com.renmeren.kaoba.message.chat.SendUtil;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.utils.UriMgr;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;
import com.dratera.improtocol.proto.common.ZHStatusProto.ZHStatus;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.list.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one chat, oldest first. A row shows the sender's avatar on its side, the
 * message by its type, and for outgoing messages the sending state; a failed one is resent by
 * tapping its mark. A long press offers copy (text) and forward; a long press on a group member's
 * avatar mentions the member. A friend request has its own row, with the control that accepts it.
 */
public class ImSessAdapter extends BaseListAdapter<IMMessage> {

    /** a time line is shown above a message more than this after the one before it */
    private static final long TIME_GAP_MILLIS = 5 * 60 * 1000L;

    /**
     * Starts viewers and the forward picker, so the picker's result returns to this activity.
     */
    private final Activity activity;
    private final ImSessAdapter$OnAdapterListener adapterListener;
    /**
     * Set on every bubble. If it also implements ImSessAdapter$OnChatItemClickListener, it is told
     * of taps as well.
     */
    private View.OnTouchListener touchListener;
    /**
     * Fallback sender for incoming one-to-one messages that carry no sender.
     */
    private IMUser chatUser;
    private boolean serviceMode;
    /**
     * Only one MediaPlayer exists at a time. playing is the message it plays, which lets a second
     * tap on that message stop playback.
     */
    private MediaPlayer player;
    private IMMessage playing;

    /** the message chosen to forward, read back when the destination is picked */
    public IMMessage forwardingMessage;

    public ImSessAdapter(Activity activity, Handler handler, AbsListView listView,
            ImSessAdapter$OnAdapterListener listener) {
        super(handler, listView);
        this.activity = activity;
        this.adapterListener = listener;
        this.data = new ArrayList<IMMessage>();
    }

    public void setTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setChatUser(IMUser user) {
        this.chatUser = user;
    }

    /** in service mode every incoming message shows its sender's name */
    public void setServiceMode(boolean serviceMode) {
        this.serviceMode = serviceMode;
    }

    /**
     * This is the live list, not a copy. MessageObserver removes rows from it directly and calls
     * notifyDataSetChanged itself.
     */
    public List<IMMessage> getMessages() {
        return data;
    }

    public int getPosition(IMMessage msg) {
        return data.indexOf(msg);
    }

    public IMMessage getFirstMessage() {
        return data.isEmpty() ? null : data.get(0);
    }

    public IMMessage getLastMessage() {
        return data.isEmpty() ? null : data.get(data.size() - 1);
    }

    /** older messages, oldest first, go before the loaded ones */
    public void prependMessages(List<IMMessage> msgs) {
        if (msgs != null) {
            // Unlike appendMessages, this does not skip ids that are already loaded.
            data.addAll(0, msgs);
            notifyDataSetChanged();
        }
    }

    public void appendMessages(List<IMMessage> msgs) {
        if (msgs != null) {
            for (IMMessage m : msgs) {
                // Every added row is seen by later checks, so duplicate ids within msgs are
                // dropped too.
                if (!containsId(m.getMsg_id())) {
                    data.add(m);
                }
            }
            notifyDataSetChanged();
        }
    }

    private boolean containsId(Long id) {
        for (IMMessage m : data) {
            // A row with a null id never matches, so messages without an id are always appended.
            if (m.getMsg_id() != null && m.getMsg_id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void clearMessages() {
        data.clear();
        notifyDataSetChanged();
    }

    public void removeMessage(IMMessage msg) {
        if (msg != null) {
            // There is no redraw here; callers call notifyDataSetChanged, as MessageObserver does.
            data.remove(msg);
        }
    }

    /**
     * Also called at the start of each play and when playback completes. A released MediaPlayer
     * cannot be reused, so the field is cleared.
     */
    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }

    @Override
    protected void recycleView(View view) {
        // Invitation rows have no Holder tag and are skipped. Message rows clear only the content
        // image; the other bindings stay until getView rebinds them.
        Holder holder = (Holder) view.getTag();
        if (holder != null) {
            holder.image.setImageBitmap(null);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: 0 for chat_row_message and 1 for chat_row_invition (type 196610). The list
        // recycles each layout only into rows of its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getMsg_type() == 196610 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // Invitation rows return before the Holder path, so none of the listeners below are
            // set on them.
            return getInvitationView(getItem(position), convertView, parent);
        }
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_row_message, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final IMMessage msg = getItem(position);
        bindTime(holder, position, msg);
        bindSide(holder, msg);
        bindContent(holder, msg);
        bindState(holder, msg);

        // Listeners are rebuilt on every bind so that they close over this row's msg. A recycled
        // row's old listeners would act on the message it showed before.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchListener instanceof ImSessAdapter$OnChatItemClickListener) {
                    ((ImSessAdapter$OnChatItemClickListener) touchListener).onChatItemClick();
                }
                openMessage(msg);
            }
        };
        holder.bubble.setOnClickListener(click);
        holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(msg);
                return true;
            }
        });
        holder.bubble.setOnTouchListener(touchListener);
        holder.failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend(msg);
            }
        });
        holder.avatarLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a group message whose sender has a known nickname becomes a mention.
                // Otherwise false lets the long press go on to other handlers.
                IMUser sender = msg.getSender();
                if (msg.getGroup_msg() && sender != null && sender.getNickname() != null) {
                    adapterListener.applyMessageProperty(ZHMessageProperty.newBuilder()
                            .setNickname(sender.getNickname()).build());
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /** The request's text and, until its sender is a friend, the control that accepts it. */
    private View getInvitationView(final IMMessage msg, View convertView, ViewGroup parent) {
        // A recycled view is used as it is. getItemViewType ensures it came from an invitation
        // row.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.chat_row_invition, parent, false);
        ((TextView) view.findViewById(R.id.chat_invitation_text)).setText(msg.getMsg_body());
        IMUser sender = msg.getVcardUser();
        View accept = view.findViewById(R.id.chat_invitation_accept);
        // With no vcard user, the accept control stays visible.
        accept.setVisibility(sender != null && sender.isRealFriend() ? View.GONE : View.VISIBLE);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptFriendship(msg.getVcard_id());
            }
        });
        return view;
    }

    void acceptFriendship(final long userId) {
        IMClient.getInstance().getMessageModule().acceptFriendship(activity, userId, new IMTransactionListener<ZHStatus>() {
            @Override
            public void onSuccess(IMTransaction transaction, ZHStatus status) {
                // On success the user is marked as a contact, and the redraw makes
                // getInvitationView read the sender again.
                DatabaseHelper.getHelper().getUserDao().markUserAsContact(true, userId);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(IMTransaction transaction) {
                Toast.makeText(activity, R.string.chat_invitation_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindTime(Holder holder, int position, IMMessage msg) {
        // The first row, and any row after a message with no timestamp, always shows the time.
        IMMessage before = position > 0 ? getItem(position - 1) : null;
        long time = msg.getTimestamp() == null ? 0 : msg.getTimestamp();
        // E.g. with the 300000 ms gap, a message 300000 ms after the one before hides its time
        // line, and one 300001 ms after shows it. A message with no timestamp counts as time 0.
        if (before == null || before.getTimestamp() == null || time - before.getTimestamp() > TIME_GAP_MILLIS) {
            holder.time.setVisibility(View.VISIBLE);
            // Month, day, hour and minute in the device's default locale, with no year.
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    private void bindSide(Holder holder, IMMessage msg) {
        // A null outgoing flag counts as incoming.
        boolean out = msg.getOutgoing() != null && msg.getOutgoing();
        ((LinearLayout) holder.row).setGravity(out ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
        holder.avatarLeft.setVisibility(out ? View.GONE : View.VISIBLE);
        holder.avatarRight.setVisibility(out ? View.VISIBLE : View.GONE);
        IMUser sender = msg.getSender();
        // Incoming one-to-one messages with no sender use chatUser; group messages never do.
        if (sender == null && !out && !msg.getGroup_msg()) {
            sender = chatUser;
        }
        ImageView avatar = out ? holder.avatarRight : holder.avatarLeft;
        // A URL rejected by isValidImageUrl shows avatar_default, which also replaces an avatar
        // left in a recycled row.
        if (sender != null && isValidImageUrl(sender.getAvatar_url())) {
            ImageWorkFactory.getImageWorker().loadImage(sender.getAvatar_url(), avatar, R.drawable.avatar_default);
        } else {
            avatar.setImageResource(R.drawable.avatar_default);
        }
        // Names show only on incoming rows, in group chats or in service mode, and only when a
        // sender is known, chatUser included.
        boolean showName = !out && (msg.getGroup_msg() || serviceMode) && sender != null;
        holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) {
            holder.name.setText(sender.getNickname());
        }
    }

    private void bindContent(Holder holder, IMMessage msg) {
        // The image is hidden and cleared, and the text is shown, so a recycled row keeps nothing
        // from its last message. Each case below turns the image back on itself.
        holder.image.setVisibility(View.GONE);
        holder.image.setImageBitmap(null);
        holder.text.setVisibility(View.VISIBLE);
        IMAttachment att = msg.getAttachMent();
        // A null type becomes 0, which falls to the default case.
        int type = msg.getMsg_type() == null ? 0 : msg.getMsg_type();
        switch (type) {
            case 65537:
                holder.text.setText(ChatViewUtil.getInstance(activity).formatText(msg.getMsg_body(), holder.text, 0));
                break;
            case 131079:
                holder.text.setText(msg.getEmotionEmoName());
                holder.image.setImageBitmap(BigEmotionParser.loadBitmap(activity, msg.getEmotionName(),
                        msg.getEmotionPkgName()));
                holder.image.setVisibility(View.VISIBLE);
                break;
            case 131073:
            case 131075:
                // The video text gets the attachment's time, or 0 when it is missing.
                holder.text.setText(type == 131073 ? activity.getString(R.string.chat_msg_picture)
                        : activity.getString(R.string.chat_msg_video, att == null || att.getTime() == null ? 0 : att.getTime()));
                // The stored thumbnail shows first; for a received picture, the next branch then
                // loads the remote image into the same view.
                if (att != null && att.getThumbnail() != null) {
                    byte[] thumb = att.getThumbnail();
                    holder.image.setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
                    holder.image.setVisibility(View.VISIBLE);
                }
                // A received picture then loads through the image cache, where the viewer saves it from.
                if (type == 131073 && att != null && att.getLocalFileName() == null && isValidImageUrl(att.getRemote_url())) {
                    holder.image.setVisibility(View.VISIBLE);
                    ImageWorkFactory.getImageWorker().loadImage(att.getRemote_url(), holder.image);
                }
                break;
            case 131074:
            case 131077:
                holder.text.setText(activity.getString(R.string.chat_msg_voice,
                        att == null || att.getTime() == null ? 0 : att.getTime()));
                break;
            case 131076:
                holder.text.setText(activity.getString(R.string.chat_msg_location, att == null || att.getDesc() == null ? "" : att.getDesc()));
                break;
            case 65538: {
                IMUser card = msg.getVcardUser();
                holder.text.setText(activity.getString(R.string.chat_msg_card,
                        card != null && card.getNickname() != null ? card.getNickname() : msg.getMsg_body()));
                break;
            }
            case 262145:
            case 262148:
            case 327685: {
                // The news is read only when there is an attachment. Without one, or when there is
                // no news, the row shows the message body.
                ZHMessageForwardNews news = att == null ? null : msg.getNews();
                holder.text.setText(news != null ? news.getTitle() : msg.getMsg_body());
                break;
            }
            default:
                // Types not listed show the body, or msg_notsupport_hint when there is no body.
                holder.text.setText(msg.getMsg_body() != null ? msg.getMsg_body()
                        : activity.getString(R.string.msg_notsupport_hint));
                break;
        }
    }

    private void bindState(Holder holder, IMMessage msg) {
        boolean out = msg.getOutgoing() != null && msg.getOutgoing();
        int state = msg.getState() == null ? 0 : msg.getState();
        // Progress and failure marks appear only on outgoing rows; a null state counts as 0.
        holder.progress.setVisibility(out && state == IMMessage.MSG_STATE_SENDING ? View.VISIBLE : View.GONE);
        holder.failed.setVisibility(out && state == IMMessage.MSG_STATE_ERROR ? View.VISIBLE : View.GONE);
    }

    /**
     * A failed upload continues from where it stopped; any other failed message is sent again.
     */
    void resend(IMMessage msg) {
        IMAttachment att = msg.getLatestAttachMent();
        // E.g. a media message whose attachment has upload token 7 and no remote URL resumes its
        // upload. With a remote URL set, or with token 0, the message goes to
        // SendUtil.resendMessage.
        if (msg.isMediaType() && att != null && att.getUpload_token() != null && att.getUpload_token() > 0
                && att.getRemote_url() == null) {
            SendUtil.retryAttachmentUpload(activity, msg);
        } else {
            SendUtil.resendMessage(activity, msg);
        }
        // The list redraws at once, and the host scrolls to the resent message.
        notifyDataSetChanged();
        adapterListener.scrollToMessage(msg);
    }

    private void openMessage(IMMessage msg) {
        int type = msg.getMsg_type() == null ? 0 : msg.getMsg_type();
        IMAttachment att = msg.getAttachMent();
        switch (type) {
            case 131073: {
                Intent intent = new Intent(activity, IMChatImageViewer.class);
                intent.putExtra(IMChatImageViewer.KEY_FRI_ID, msg.getFriend_id().longValue());
                intent.putExtra(IMChatImageViewer.KEY_FROME_GROUP, msg.getGroup_msg());
                intent.putExtra(IMChatImageViewer.KEY_MESSAGE_ID, msg.getMsg_id().longValue());
                intent.putExtra(IMChatImageViewer.KEY_BTN_INDEX, IMChatImageViewer.SAVE_MODE);
                activity.startActivity(intent);
                break;
            }
            case 131075:
                if (att != null) {
                    String src = att.getLocalFileName() != null ? "file://" + att.getLocalFileName() : att.getRemote_url();
                    if (src != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(src), "video/*");
                        // createChooser with a null title lets the user pick the player each time.
                        activity.startActivity(Intent.createChooser(intent, null));
                    }
                }
                break;
            case 131074:
            case 131077:
                play(msg, att);
                break;
            case 65538:
                if (msg.getVcard_id() != null) {
                    // A card opens a chat with the card's user id.
                    IMUIUtils.openChat(activity, msg.getVcard_id());
                }
                break;
            case 262145:
            case 262148:
            case 327685: {
                ZHMessageForwardNews news = att == null ? null : msg.getNews();
                if (news != null) {
                    UriMgr.getInstance().openUri(activity, news.getNewsUrl(), news.getTitle());
                }
                break;
            }
            default:
                break;
        }
    }

    private void play(IMMessage msg, IMAttachment att) {
        // Whether the tapped message is the one playing is read before stopPlayback clears
        // playing, so a second tap on it only stops playback.
        boolean same = msg == playing;
        stopPlayback();
        if (same || att == null) {
            return;
        }
        // A local file is preferred; otherwise the remote URL is passed to the player as it is.
        String src = att.getLocalFileName() != null ? att.getLocalFileName() : att.getRemote_url();
        if (src == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(src);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            // prepare() is synchronous, so start() follows only once the source is ready. Any
            // failure goes to the catch.
            player.prepare();
            player.start();
            // playing is set only after start succeeds, so a failed start leaves no message marked
            // as playing.
            playing = msg;
        } catch (Exception e) {
            // Any failure releases the player and clears playing, so the next tap starts afresh.
            stopPlayback();
        }
    }

    private void showMessageMenu(final IMMessage msg) {
        // Only type 65537 gets Copy, at index 0. Forward is then index 1; for every other type it
        // is index 0.
        final boolean text = msg.getMsg_type() != null && msg.getMsg_type() == 65537;
        String[] items = text ? new String[]{activity.getString(R.string.chat_menu_copy), activity.getString(R.string.chat_menu_forward)}
                : new String[]{activity.getString(R.string.chat_menu_forward)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every other choice forwards, whatever its index.
                if (text && which == 0) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip has a null label and the raw message body.
                    cm.setPrimaryClip(ClipData.newPlainText(null, msg.getMsg_body()));
                } else {
                    forward(msg);
                }
            }
        }).show();
    }

    /**
     * The destination comes back to the chat screen as ChatSessionFragment.REQUEST_SELECT_DESTINATION.
     */
    void forward(IMMessage msg) {
        // Only the last chosen message is kept. Choosing another before the picker returns
        // replaces it.
        forwardingMessage = msg;
        activity.startActivityForResult(new Intent(activity, SelectForwardDestFragActivity.class),
                ChatSessionFragment.REQUEST_SELECT_DESTINATION);
    }

    /**
     * Views of one chat_row_message row, looked up once when the row is inflated and kept in its
     * tag.
     */
    static class Holder {
        final View row;
        final TextView time;
        final ImageView avatarLeft;
        final ImageView avatarRight;
        final View bubble;
        final TextView name;
        final TextView text;
        final ImageView image;
        final View progress;
        final View failed;

        Holder(View v) {
            time = (TextView) v.findViewById(R.id.chat_row_time);
            // This view must be a LinearLayout, because bindSide casts it to set the gravity.
            row = v.findViewById(R.id.chat_row_body);
            avatarLeft = (ImageView) v.findViewById(R.id.chat_row_avatar_left);
            avatarRight = (ImageView) v.findViewById(R.id.chat_row_avatar_right);
            bubble = v.findViewById(R.id.chat_row_bubble);
            name = (TextView) v.findViewById(R.id.chat_row_name);
            text = (TextView) v.findViewById(R.id.chat_row_text);
            image = (ImageView) v.findViewById(R.id.chat_row_image);
            progress = v.findViewById(R.id.chat_row_progress);
            failed = v.findViewById(R.id.chat_row_failed);
        }
    }
}
