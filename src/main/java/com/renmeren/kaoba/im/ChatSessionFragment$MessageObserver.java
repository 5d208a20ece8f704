/*
 * Keeps the chat list in step with database notifications for this session, reading fragment state
 * directly: adapter, listView, sessionId, isGroup, chatAllPath and selectedMessage. Each change is
 * sorted by its URI match code and by its change type. Both checks run for every change, so a
 * match-code-1 change also goes through the type branch. New rows come from the message DAO by
 * sessionId and isGroup, loaded rows are refreshed in place, and deletes clear all rows or drop
 * selectedMessage.
 */
package com.renmeren.kaoba.im;

import android.net.Uri;
import android.os.Handler;
import android.widget.ListView;

import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.lib.data.DataObserver;

import java.util.List;

/**
 * Applies database changes for this chat to the adapter, on the handler passed in.
 */
class ChatSessionFragment$MessageObserver extends DataObserver {

    final ChatSessionFragment fragment;

    ChatSessionFragment$MessageObserver(ChatSessionFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(Uri uri, Object obj) {
        // A notification whose payload is not an IMChange is ignored entirely.
        if (obj instanceof IMChange) {
            IMChange change = (IMChange) obj;

            // 先判断是否是其中的更新Attachment信息
            switch (IMUri.getMatchCode(uri)) {
                // Match code 1 carries a message id in the last path segment. If that message is
                // loaded, the list is redrawn. A bad id only ends this case.
                case 1: {
                    // The loop stops at the first message with this id. The value returned by
                    // getLatestAttachMent is not used here.
                    try {
                        long msgId = Long.parseLong(uri.getLastPathSegment());
                        for (IMMessage msg : this.fragment.adapter.getMessages()) {
                            if (msg.getMsg_id() == msgId) {
                                msg.getLatestAttachMent();
                                this.fragment.adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the lookup, not only a bad number, leaves the list as
                        // it is and leaves the switch.
                        break;
                    }
                }
            }

            // Change types other than 1 add or refresh messages. Ids above the newest loaded one
            // fetch and append new rows; other ids refresh the loaded copy in place.
            if (change.type != 1) {
                // This parse has no catch, so the URI for these change types must end in a numeric
                // id.
                long msgId = Long.parseLong(uri.getLastPathSegment());

                // Stays -1 when the list is empty, so every message counts as new.
                long latest = -1;
                if (this.fragment.adapter.getCount() > 0) {
                    IMMessage lastMsg = this.fragment.adapter.getLastMessage();
                    latest = lastMsg.getMsg_id();
                }

                // E.g. with the last loaded id 120, id 121 goes to getNewMessages with 120 as its
                // last argument, and id 118 looks up the loaded copy instead.
                if (msgId > latest) {
                    List<IMMessage> data = DatabaseHelper.getHelper().getMsgDao()
                            .getNewMessages(this.fragment.sessionId, this.fragment.isGroup, -1, latest);

                    // Pruning runs only on a non-empty result. appendMessages below still receives
                    // data, and it ignores null.
                    if (data != null && data.size() > 0 && this.fragment.adapter.getMessages() != null) {

                        for (IMMessage msg : data) {
                            // Each new message of type 196610 removes older loaded ones of that
                            // type from the same sender. It also removes the row just before each
                            // of those when that row's sender id is zero or below.
                            if (msg.getMsg_type() == 196610) {
                                // The list is edited by index while it is walked, so i is moved
                                // back for every removed row. A for-each loop here would throw on
                                // the removal.
                                for (int i = 0; i < this.fragment.adapter.getMessages().size(); i++) {
                                    IMMessage older = this.fragment.adapter.getMessages().get(i);
                                    if (older.getSender_id() != null && older.getSender_id().equals(msg.getSender_id())
                                            && older.getMsg_type() == 196610) {
                                        // E.g. rows [A, T, B, C], where B matches and T has sender
                                        // id 0. At i 2, B is removed, then T at index 1, and i
                                        // drops to 0. The loop goes on at index 1, which is now C.
                                        this.fragment.adapter.getMessages().remove(i);
                                        // At i 0 there is no row above, so only the matching row
                                        // goes.
                                        IMMessage timeMsg = i - 1 < 0 ? null : this.fragment.adapter
                                                .getMessages().get(i - 1);
                                        if (timeMsg != null && timeMsg.getSender_id() <= 0) {
                                            this.fragment.adapter.getMessages().remove(i - 1);
                                            i--;
                                        }
                                        // The next row has moved into the removed places.
                                        i--;
                                    }
                                }
                            }
                        }
                    }

                    ListView listView = this.fragment.listView;
                    // appendMessages skips every id already loaded, so a repeated notification
                    // adds nothing.
                    this.fragment.adapter.appendMessages(data);
                    // Scrolls to the end after appending.
                    listView.setSelectionFromTop(listView.getCount() - 1, ChatSessionFragment.SELECTION_OFFSET);
                } else {
                    // An id that is not among the loaded rows changes nothing.
                    IMMessage msg = this.fragment.findMessageById(msgId);

                    if (msg != null) {
                        IMMessage newMsg = DatabaseHelper.getHelper().getMsgDao()
                                .getMessageById(msgId);
                        // The loaded object is kept in the list and updated from the stored copy,
                        // not replaced.
                        msg.updateWithMessage(newMsg);
                        this.fragment.adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // 判断删除的是单个消息还是全部

                String currPath = uri.getPath();
                // The URI path has a leading slash that chatAllPath lacks. A match clears the
                // whole list; otherwise selectedMessage is removed.
                if (currPath.substring(1).equals(this.fragment.chatAllPath)) {
                    // clearMessages already redraws the list, while removeMessage does not; so
                    // only the other branch calls notifyDataSetChanged.
                    this.fragment.adapter.clearMessages();
                } else {
                    // The row to drop comes from selectedMessage, not from the URI, so the
                    // fragment must set it before the delete is notified; removeMessage ignores
                    // null.
                    this.fragment.adapter.removeMessage(this.fragment.selectedMessage);
                    this.fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
