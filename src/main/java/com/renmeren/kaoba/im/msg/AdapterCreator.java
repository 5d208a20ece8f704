/*
 * Builds the list adapter for conversation feeds: getAdapter passes the stored type to a
 * FeedAdapter, and FeedAdapter.getView fills one row per IMMsgFeed. feedName and summary are
 * static helpers shared by the adapter. feedName gives both the row title and the text the filter
 * matches against, so a search only finds what the row shows. summary turns the feed's last
 * message into one line. The type int is the only state, and it decides whether group names carry
 * a member count.
 */
package com.renmeren.kaoba.im.msg;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.message.chat.ChatViewUtil;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.list.BaseListFilterAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the adapter of a conversation list (rows of layout msg_list_item: avatar, name, last
 * message, time, unread count and pinned mark). Kept in saved state, so it only holds its type.
 */
public class AdapterCreator implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the messages tab */
    public static final int TYPE_MESSAGES = 1;
    /** the group square: group names show their member count */
    public static final int TYPE_SQUARE = 2;

    /**
     * Only TYPE_SQUARE is ever tested, so any value other than TYPE_SQUARE behaves like
     * TYPE_MESSAGES.
     */
    private final int type;

    public AdapterCreator(int type) {
        this.type = type;
    }

    /**
     * A new adapter is made on every call, and no reference to it is kept here.
     */
    public BaseListFilterAdapter<IMMsgFeed> getAdapter(Context context, Handler handler, AbsListView view) {
        return new FeedAdapter(context, handler, view, type);
    }

    /**
     * A group with no name, a null name or an empty name shows group_default_name. In TYPE_SQUARE
     * a group of 5 members reads "Name(5)", while a count of 0 or 1 adds nothing. A friend id of
     * -1 shows the msg_feed_friends string. Otherwise the row shows the nickname, or the id as
     * text when the user or the nickname is null (id 42 shows "42"). An empty nickname is returned
     * as it is.
     */
    static String feedName(Context context, IMMsgFeed feed, int type) {
        if (feed.getFrom_group()) {
            IMGroup group = feed.getGroup();
            String name = group == null || group.getGroup_name() == null || group.getGroup_name().length() == 0
                    ? context.getString(R.string.group_default_name) : group.getGroup_name();
            if (type == TYPE_SQUARE && group != null && group.getMemberCount() > 1) {
                name = name + "(" + group.getMemberCount() + ")";
            }
            return name;
        }
        if (feed.getFriend_id() == -1L) {
            return context.getString(R.string.msg_feed_friends);
        }
        IMUser user = feed.getUser();
        return user == null || user.getNickname() == null ? String.valueOf(feed.getFriend_id()) : user.getNickname();
    }

    /**
     * The last message in a line: its text, or what kind of message it is.
     */
    static CharSequence summary(Context context, IMMessage msg) {
        if (msg == null) {
            return "";
        }
        // A null type counts as 0, which falls to the default branch and shows the raw body.
        int t = msg.getMsg_type() == null ? 0 : msg.getMsg_type();
        switch (t) {
            case 65537:
                // The body goes through ChatViewUtil.formatText, so the result may be styled text
                // rather than a plain String.
                return ChatViewUtil.getInstance(context).formatText(msg.getMsg_body(), null, 0);
            case 131073:
                return context.getString(R.string.chat_msg_picture);
            case 131075:
            case 131074:
            case 131077:
            case 131076: {
                IMAttachment att = msg.getAttachMent();
                // A missing attachment or a missing time gives 0, and that 0 is still formatted
                // into the video and voice strings.
                long time = att == null || att.getTime() == null ? 0 : att.getTime();
                if (t == 131075) {
                    return context.getString(R.string.chat_msg_video, time);
                } else if (t == 131076) {
                    // The location line uses the attachment's description, or an empty string, and
                    // ignores the time.
                    return context.getString(R.string.chat_msg_location, att == null || att.getDesc() == null ? "" : att.getDesc());
                }
                // Types 131074 and 131077 both end here and use the voice string.
                return context.getString(R.string.chat_msg_voice, time);
            }
            case 131079:
                // The emo name is put in square brackets; through string concatenation, a null
                // name reads "[null]".
                return "[" + msg.getEmotionEmoName() + "]";
            default:
                // Any other type shows the body as plain text, and a null body shows an empty
                // string.
                return msg.getMsg_body() == null ? "" : msg.getMsg_body();
        }
    }

    /**
     * Holds its own context and type so that filtering and row binding apply the same naming rules
     * as feedName.
     */
    static class FeedAdapter extends BaseListFilterAdapter<IMMsgFeed> {
        private final Context context;
        private final int type;

        FeedAdapter(Context context, Handler handler, AbsListView view, int type) {
            super(handler, view);
            this.context = context;
            this.type = type;
        }

        @Override
        protected boolean matchFilter(IMMsgFeed item, String text) {
            // The match is a case-sensitive substring test on the shown name. An empty text
            // matches every feed, because every string contains "".
            return feedName(context, item, type).contains(text);
        }

        @Override
        protected void recycleView(View view) {
            // Clears the avatar bitmap of a row that is being recycled. Views without a Holder tag
            // are left as they are.
            Holder holder = (Holder) view.getTag();
            if (holder != null) {
                holder.avatar.setImageBitmap(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated with attachToRoot false, because the list adds the row itself.
            // Its child views are looked up once and stored in a Holder tag, and reused rows read
            // that Holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_list_item, parent, false);
                holder = new Holder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.msg_feed_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.msg_feed_name);
                holder.content = (TextView) convertView.findViewById(R.id.msg_feed_content);
                holder.time = (TextView) convertView.findViewById(R.id.msg_feed_time);
                holder.unread = (TextView) convertView.findViewById(R.id.msg_feed_unread);
                holder.top = convertView.findViewById(R.id.msg_feed_top);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            IMMsgFeed feed = getItem(position);
            holder.name.setText(feedName(context, feed, type));

            // Group feeds fall back to the group avatar and all others to avatar_default. The
            // friends entry (id -1) and a feed with no user keep url null, so they get only the
            // default drawable.
            String url = null;
            int def = R.drawable.avatar_default;
            if (feed.getFrom_group()) {
                def = R.drawable.msg_group_default_avatar;
                url = feed.getGroup() == null ? null : feed.getGroup().getAvatar_url();
            } else if (feed.getFriend_id() != -1L && feed.getUser() != null) {
                url = feed.getUser().getAvatar_url();
            }
            // Both branches set the avatar, so a reused row is always given new image content for
            // this feed.
            if (isValidImageUrl(url)) {
                ImageWorkFactory.getImageWorker().loadImage(url, holder.avatar, def);
            } else {
                holder.avatar.setImageResource(def);
            }

            // The friends entry (id -1) has no message line.
            holder.content.setText(feed.getFriend_id() == -1L ? "" : summary(context, feed.getMessage()));
            long ts = feed.getTimestamp() == null ? 0 : feed.getTimestamp();
            // A timestamp of 0 or less, including a null one, leaves the time empty. Otherwise the
            // value is read as epoch milliseconds and shown as MM-dd HH:mm in the device locale.
            holder.time.setText(ts <= 0 ? "" : new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(ts)));
            long unread = feed.getUnread_msg_count() == null ? 0 : feed.getUnread_msg_count();
            // A count of zero hides the badge, although its text is still set to "0". Counts above
            // 99 read "99+".
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.top.setVisibility(feed.isTop() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Holds the views of one row, found once at inflation and kept in the row's tag.
     */
    static class Holder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
        TextView unread;
        View top;
    }
}
