/*
 * Callbacks from ImSessAdapter to its host. applyMessageProperty is called when a group member's
 * avatar is long-pressed, with a property holding only the nickname. scrollToMessage is called
 * after a failed message is resent.
 */
package com.renmeren.kaoba.im;

import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;

/**
 * What the chat list's rows ask of the chat screen.
 */
public interface ImSessAdapter$OnAdapterListener {

    /** puts a message's text back into the input */
    void setInputText(String text);

    /** a group mention of the member in property */
    void applyMessageProperty(ZHMessageProperty property);

    void scrollToMessage(IMMessage msg);
}
