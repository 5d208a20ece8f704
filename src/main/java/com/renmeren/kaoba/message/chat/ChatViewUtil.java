/*
 * Keeps one process-wide map from small-emotion names to drawable ids, built once from two string
 * arrays. formatText uses that map to overlay image spans on plain text. The singleton holds the
 * application context, so keeping it does not keep an activity alive.
 */
package com.renmeren.kaoba.message.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.renmeren.kaoba.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows chat text with its small emotions: each name of express_name (e.g. "[微笑]") in a text
 * is drawn with the drawable of the same index in express_drawable_name.
 */
public class ChatViewUtil {

    private static ChatViewUtil instance;

    private final Context context;
    /** emotion name -> drawable id, in the arrays' order */
    private final Map<String, Integer> expressions = new LinkedHashMap<String, Integer>();

    /**
     * synchronized, so two threads calling it first still create only one instance.
     */
    public static synchronized ChatViewUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ChatViewUtil(context.getApplicationContext());
        }
        return instance;
    }

    private ChatViewUtil(Context context) {
        this.context = context;
        String[] names = context.getResources().getStringArray(R.array.express_name);
        String[] drawables = context.getResources().getStringArray(R.array.express_drawable_name);
        for (int i = 0; i < names.length && i < drawables.length; i++) {
            // getIdentifier returns 0 when no drawable has that name. Such entries are left out,
            // so the map can be shorter than the arrays.
            int id = context.getResources().getIdentifier(drawables[i], "drawable", context.getPackageName());
            if (id != 0) {
                expressions.put(names[i], id);
            }
        }
    }

    /**
     * Returns the live map and not a copy. SessBottomController builds its emotion grid from it.
     */
    public Map<String, Integer> getExpressions() {
        return expressions;
    }

    /**
     * The text with every emotion name replaced by its image. The image is size pixels high;
     * 0 takes the view's text size, or 20 dp without a view.
     */
    public CharSequence formatText(String text, TextView view, int size) {
        // A null text gives an empty string, not a span.
        if (text == null) {
            return "";
        }
        // Any size of 0 or below is replaced. For example, size 0 with a view whose text size is
        // 42 px gives 42, and no view on a density 2 screen gives 40.
        if (size <= 0) {
            size = view != null ? (int) view.getTextSize()
                    : (int) (20 * context.getResources().getDisplayMetrics().density);
        }
        SpannableString result = new SpannableString(text);
        // Every occurrence of each name gets its own span, and the search resumes after each
        // match, so "[微笑][微笑]" gets two spans. The characters stay in the text underneath, so
        // getting the string back yields the names.
        for (Map.Entry<String, Integer> e : expressions.entrySet()) {
            int from = 0;
            int at;
            while ((at = text.indexOf(e.getKey(), from)) >= 0) {
                // A new Drawable is fetched per match, because each span's bounds are set on its
                // own instance.
                Drawable d = context.getResources().getDrawable(e.getValue());
                d.setBounds(0, 0, size, size);
                result.setSpan(new ImageSpan(d), at, at + e.getKey().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = at + e.getKey().length();
            }
        }
        return result;
    }
}
