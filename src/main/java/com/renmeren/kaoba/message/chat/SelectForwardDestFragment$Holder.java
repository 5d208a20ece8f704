/*
 * View holder for one forward-target row with avatar, name and count views. The constructor sets
 * only the fragment; whoever builds the row fills in the views.
 */
package com.renmeren.kaoba.message.chat;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one forward-target row.
 */
class SelectForwardDestFragment$Holder {
    final SelectForwardDestFragment fragment;
    ImageView avatarView;
    TextView nameView;
    TextView countView;

    SelectForwardDestFragment$Holder(SelectForwardDestFragment fragment) {
        this.fragment = fragment;
    }
}
