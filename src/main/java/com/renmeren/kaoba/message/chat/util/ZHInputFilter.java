/*
 * Caps the length of an edited text field by trimming each insertion to the room left.
 */
package com.renmeren.kaoba.message.chat.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text field to at most max characters; what goes past is cut off.
 */
public class ZHInputFilter implements InputFilter {

    private final int max;

    public ZHInputFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room is max minus what remains once the replaced range is gone: with max 10, an
        // 8-character field and a 5-character insert, keep is 2, so two characters go in; null
        // keeps the input whole and an empty result rejects it.
        int keep = max - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        if (keep >= end - start) {
            return null;
        }
        return source.subSequence(start, start + keep);
    }
}
