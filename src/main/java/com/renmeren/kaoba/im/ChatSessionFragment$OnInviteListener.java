/*
 * Called back with no arguments; the implementer decides whom to invite.
 */
package com.renmeren.kaoba.im;

/**
 * Implemented by a chat's activity that can invite friends into the group chat.
 */
public interface ChatSessionFragment$OnInviteListener {
    void onInvite();
}
