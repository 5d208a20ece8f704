/*
 * ImSessAdapter calls this before opening a tapped message, if its touch listener also implements
 * this interface.
 */
package com.renmeren.kaoba.im;

/**
 * Told when a message row is tapped.
 */
public interface ImSessAdapter$OnChatItemClickListener {
    void onChatItemClick();
}
