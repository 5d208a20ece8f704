/*
 * Parses dash-joined global ids into a pair of longs, returning null rather than throwing on bad
 * input.
 */
package com.renmeren.kaoba.message.chat.util;

import android.util.Pair;

/**
 * Global ids written as two numbers joined by '-', e.g. a group link's "id" parameter.
 */
public class ZHGlobalString {

    /**
     * "12-34" gives (12, 34); a single number n gives (n, 0). Null when it is not of that form.
     */
    public static Pair<Long, Long> parseGroupId(String gid) {
        if (gid == null) {
            return null;
        }
        // Trailing empty pieces are dropped by split, so "12-" gives (12, 0); three or more
        // pieces, as in "1-2-3", fall through to null.
        String[] parts = gid.trim().split("-");
        try {
            if (parts.length == 1) {
                return new Pair<Long, Long>(Long.parseLong(parts[0]), 0L);
            } else if (parts.length == 2) {
                return new Pair<Long, Long>(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
            }
        } catch (NumberFormatException e) {
            // not a global id
        }
        return null;
    }
}
