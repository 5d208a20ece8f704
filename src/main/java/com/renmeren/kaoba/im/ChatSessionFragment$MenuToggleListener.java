/*
 * Click handler that switches menuContainer and panelPlaceholder. Whenever the placeholder ends up
 * hidden, it also hides bottomController's panel.
 */
package com.renmeren.kaoba.im;

import android.view.View;

class ChatSessionFragment$MenuToggleListener implements View.OnClickListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$MenuToggleListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Menu and placeholder are each flipped from their own current state, so they stay
        // opposite only if they started opposite. When the placeholder ends hidden, the input
        // panel is closed as well.
        boolean showMenu = this.fragment.menuContainer.getVisibility() != View.VISIBLE;
        boolean showPlaceholder = this.fragment.panelPlaceholder.getVisibility() != View.VISIBLE;
        // Hidden means GONE rather than INVISIBLE, so the hidden view gives up its layout space.
        this.fragment.menuContainer.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        this.fragment.panelPlaceholder.setVisibility(showPlaceholder ? View.VISIBLE : View.GONE);

        if (this.fragment.panelPlaceholder.getVisibility() != View.VISIBLE
                && this.fragment.bottomController != null) {
            this.fragment.bottomController.hidePanel();
        }
    }
}
