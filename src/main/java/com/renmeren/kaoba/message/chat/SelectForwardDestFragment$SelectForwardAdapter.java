/*
 * Shows message feeds as forward destinations and filters them by typed text. Each row is a group
 * or a single user, chosen by the feed's from-group flag. Rows are reused through a holder kept in
 * the view tag. recycleView clears the avatar of a released row. getView colours the first match
 * of the inherited filterText in the displayed name. The owning fragment supplies strings, colours
 * and the holder's outer instance.
 */
package com.renmeren.kaoba.message.chat;

import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.list.BaseListFilterAdapter;
import com.dratera.lib.util.StringUtil;

/**
 * Only group feeds fall back to the default group name and show a member count. User feeds show
 * the nickname as it is.
 */
class SelectForwardDestFragment$SelectForwardAdapter extends BaseListFilterAdapter<IMMsgFeed> {
    /**
     * Owning fragment, used for its activity's strings, its resources and as the outer instance of
     * each new holder.
     */
    final SelectForwardDestFragment fragment;

    public SelectForwardDestFragment$SelectForwardAdapter(SelectForwardDestFragment fragment, Handler handler, AbsListView list) {
        super(handler, list);
        this.fragment = fragment;
    }

    /**
     * 按群名或昵称匹配搜索内容，群名为空时用默认名称匹配
     */
    @Override
    protected boolean matchFilter(IMMsgFeed data, String text) {
        // Empty text matches every feed. Matching is a case-sensitive substring test. A blank
        // group name is matched against the default name, the same text the row displays. A feed
        // whose group or user is not loaded shows no name and matches no text.
        boolean match = false;
        String name;
        if(StringUtil.isNullOrEmpty(text)) {
            match = true;
        } else if(data.getFrom_group().booleanValue() && data.getGroup() != null) {
            name = data.getGroup().getGroup_name();
            if(StringUtil.isNullOrEmpty(name)) {
                name = this.fragment.getActivity().getString(R.string.group_default_name);
            }

            match = name.contains(text);
        } else if(!data.getFrom_group().booleanValue() && data.getUser() != null && data.getUser().getNickname().contains(text)) {
            match = true;
        }

        return match;
    }

    @Override
    protected void recycleView(View view) {
        // The tag can be missing on a view this adapter never bound, hence the null check.
        // Clearing the bitmap keeps a released row from holding the previous avatar.
        SelectForwardDestFragment$Holder holder = (SelectForwardDestFragment$Holder)view.getTag();
        if(holder != null) {
            holder.avatarView.setImageBitmap(null);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectForwardDestFragment$Holder holder = null;
        // A new row is inflated when nothing can be reused or when the reused view's tag is not
        // this holder type. It is inflated with a null parent, and the holder is stored in the tag
        // so later calls can skip the lookups.
        if(convertView == null || !(convertView.getTag() instanceof SelectForwardDestFragment$Holder)) {
            holder = new SelectForwardDestFragment$Holder(fragment);
            convertView = this.inflater.inflate(R.layout.select_forward_dest_item, null);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.forward_dest_avatar);
            holder.nameView = (TextView)convertView.findViewById(R.id.forward_dest_name);
            holder.countView = (TextView)convertView.findViewById(R.id.forward_dest_count);
            convertView.setTag(holder);
        }

        IMMsgFeed feed = this.getItem(position);
        // A missing item yields null, not a row.
        if(feed == null) {
            return null;
        } else {
            // The holder is read back from the tag, so new and recycled rows take the same path
            // below.
            holder = (SelectForwardDestFragment$Holder)convertView.getTag();
            // The count is hidden first so a recycled row never keeps another group's count.
            holder.countView.setVisibility(View.GONE);
            if(feed.getFrom_group().booleanValue()) {
                IMGroup group = feed.getGroup();
                if(group != null) {
                    String name = group.getGroup_name();
                    if(StringUtil.isNullOrEmpty(name)) {
                        name = this.fragment.getActivity().getString(R.string.group_default_name);
                    }

                    int i;
                    // With no filter text the name is set as plain text. The same applies below
                    // when the text does not occur in the name.
                    if(StringUtil.isNullOrEmpty(this.filterText)) {
                        holder.nameView.setText(name);
                    } else {
                        // Only the first occurrence is coloured. For name "Design team" and filter
                        // "team", i is 7 and the span covers 7 to 11.
                        i = name.indexOf(this.filterText);
                        if(i < 0) {
                            holder.nameView.setText(name);
                        } else {
                            SpannableString highlighted = new SpannableString(name);
                            highlighted.setSpan(new ForegroundColorSpan(this.fragment.getResources().getColor(R.color.blue_txt)), i, i + this.filterText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.nameView.setText(highlighted);
                        }
                    }

                    // The URL must be non-empty and pass isValidImageUrl before loading. Otherwise
                    // the group placeholder is shown directly. The placeholder is also handed to
                    // loadImage.
                    if(!StringUtil.isNullOrEmpty(group.getAvatar_url()) && this.isValidImageUrl(group.getAvatar_url())) {
                        ImageWorkFactory.getImageWorker().loadImage(group.getAvatar_url(), holder.avatarView, R.drawable.msg_group_default_avatar);
                    } else {
                        ImageWorkFactory.getImageWorker().showDefaultImage(holder.avatarView, R.drawable.msg_group_default_avatar);
                    }

                    // The member count is shown only above one. A group of 5 gets "(5)", while a
                    // group of 1 leaves the count hidden as set above.
                    i = group.getMemberCount();
                    if(i > 1) {
                        holder.countView.setVisibility(View.VISIBLE);
                        holder.countView.setText(String.format("(%d)", i));
                    }
                }
            } else {
                // User rows load the avatar first, then set the nickname. No default name is
                // substituted.
                IMUser user = feed.getUser();
                if(user != null) {
                    if(!StringUtil.isNullOrEmpty(user.getAvatar_url()) && this.isValidImageUrl(user.getAvatar_url())) {
                        ImageWorkFactory.getImageWorker().loadImage(user.getAvatar_url(), holder.avatarView, R.drawable.chat_user_default_avatar);
                    } else {
                        ImageWorkFactory.getImageWorker().showDefaultImage(holder.avatarView, R.drawable.chat_user_default_avatar);
                    }

                    int index;
                    if(StringUtil.isNullOrEmpty(this.filterText)) {
                        holder.nameView.setText(user.getNickname());
                    } else {
                        // Same first-occurrence highlight as for groups. For nickname "Alice" and
                        // filter "li", index is 1 and the span covers 1 to 3.
                        index = user.getNickname().indexOf(this.filterText);
                        if(index < 0) {
                            holder.nameView.setText(user.getNickname());
                        } else {
                            SpannableString highlighted = new SpannableString(user.getNickname());
                            highlighted.setSpan(new ForegroundColorSpan(this.fragment.getResources().getColor(R.color.blue_txt)), index, index + this.filterText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.nameView.setText(highlighted);
                        }
                    }
                }
            }

            return convertView;
        }
    }
}
