/*
 * Connects the chat input panel to its ChatSessionFragment. Each ISessController call reads the
 * fragment's package-private sessionId, isGroup, adapter or inviteListener fields directly and
 * hands off to one of the fragment's methods. The controller keeps no state of its own beyond the
 * fragment it was built with.
 */
package com.renmeren.kaoba.im;

import android.view.View;

import com.renmeren.kaoba.message.chat.BigEmotionParser$BigEmotionItem;
import com.renmeren.kaoba.message.chat.ISessController;
import com.dratera.lib.util.StringUtil;

class ChatSessionFragment$ChatSessController implements ISessController {

    /**
     * Set once at construction. Every call goes through this reference, so the fragment's fields
     * must be set before the panel calls in.
     */
    final ChatSessionFragment fragment;

    ChatSessionFragment$ChatSessController(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void sendTextFromInput(String text) {
        // Null, empty and whitespace-only text is not sent. Otherwise the text goes out untrimmed.
        if (!StringUtil.isNullOrEmpty(text) && !StringUtil.isNullOrEmpty(text.trim())) {
            this.fragment.sendText(this.fragment.sessionId, this.fragment.isGroup, text);
        }
    }

    @Override
    public void sendVoice(String path, int duration) {
        // Voice is sent without the emptiness check used for text, and path and duration reach
        // sendAudio as given.
        this.fragment.sendAudio(this.fragment.sessionId, this.fragment.isGroup, path, duration);
    }

    @Override
    public void stopPlayback() {
        // This goes straight to the fragment's adapter, so the adapter must exist before playback
        // can be stopped.
        this.fragment.adapter.stopPlayback();
    }

    @Override
    public void sendBigEmotion(View view) {
        if (view != null && view.getTag() != null) {
            // The view's tag must be a BigEmotionItem.
            BigEmotionParser$BigEmotionItem item = (BigEmotionParser$BigEmotionItem) view.getTag();

            // Only the item's three names reach sendEmotion. The view itself is not passed on.
            this.fragment.sendEmotion(item.name, item.emotionName, item.packageName);
        }
    }

    @Override
    public void inviteFriends() {
        // Does nothing unless the activity implements OnInviteListener.
        if (this.fragment.inviteListener != null) {
            this.fragment.inviteListener.onInvite();
        }
    }
}
