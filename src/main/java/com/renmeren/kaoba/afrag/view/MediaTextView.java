/*
 * A TextView whose String setter renders HTML.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

/**
 * Text of a question or explanation, which may carry simple HTML markup.
 */
public class MediaTextView extends TextView {

    public MediaTextView(Context context) {
        super(context);
    }

    /**
     * Overloads rather than overrides TextView.setText, so an argument typed as CharSequence skips
     * the HTML parsing.
     */
    public void setText(String html) {
        // null becomes empty text; any other string is turned into styled text by Html.fromHtml.
        super.setText(html == null ? "" : Html.fromHtml(html));
    }

    public void clear() {
        super.setText("");
    }
}
