/*
 * Owns one padded TextView that labels the current subject; update rewrites it and clear empties
 * it.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;

/**
 * The line above a subject: its type and its place, e.g. "[单选] 3/10".
 */
public class HeadHolder {
    private final TextView view;

    public HeadHolder(Context context) {
        view = new TextView(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.common_padding);
        view.setPadding(padding, padding, padding, padding);
    }

    public View getView() {
        return view;
    }

    /**
     * @param currentIdx 0-based
     */
    public void update(int totalCount, int currentIdx, String type) {
        // The position is shown 1-based: totalCount 10 and currentIdx 2 give "3/10" after the type
        // in brackets.
        view.setText(String.format("[%s] %d/%d", type, currentIdx + 1, totalCount));
    }

    public void clear() {
        view.setText("");
    }
}
