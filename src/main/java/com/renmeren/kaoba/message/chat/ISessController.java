/*
 * Implemented by the chat screen and called by SessBottomController: text on send, voice on
 * release, big emotions from the grid, stopPlayback before each recording starts, and
 * inviteFriends from the group-only invite button.
 */
package com.renmeren.kaoba.message.chat;

import android.view.View;

/**
 * What the chat's bottom panel asks of the chat screen.
 */
public interface ISessController {

    void sendTextFromInput(String text);

    /**
     * Sends the recorded voice file at path, duration in seconds.
     */
    void sendVoice(String path, int duration);

    void stopPlayback();

    /**
     * The view's tag is the BigEmotionParser$BigEmotionItem chosen.
     */
    void sendBigEmotion(View view);

    void inviteFriends();
}
