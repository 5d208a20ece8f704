/*
 * Tracks whether the soft keyboard is open from size changes of a ResizeView and, on each global
 * layout, moves the fragment's chat list to its end when the keyboard is open or the bottom panel
 * is showing and the list is not already at the bottom.
 */
package com.renmeren.kaoba.im;

import android.view.ViewTreeObserver;

import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.view.ResizeView;

class ChatSessionFragment$ChatResizeListener implements ViewTreeObserver.OnGlobalLayoutListener,
        ResizeView.ResizeListener {

    final ChatSessionFragment fragment;

    boolean keyboardOpen;

    ChatSessionFragment$ChatResizeListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
        keyboardOpen = false;
    }

    @Override
    public void onGlobalLayout() {
        if (keyboardOpen || (this.fragment.bottomController != null && !this.fragment.bottomController.isPanelHidden())) {
            if (this.fragment.listView != null && this.fragment.adapter != null) {
                if (!this.fragment.isAtBottom()) {
                    this.fragment.listView.setSelectionFromTop(this.fragment.adapter.getCount(),
                            ChatSessionFragment.SELECTION_OFFSET);
                }
            }
        }
    }

    @Override
    public void onResize(int w, int h, int oldW, int oldH) {
        // A drop of more than a sixth of the screen height counts as the keyboard opening; on a
        // 1920px screen the height must fall by over 320px. Any other resize, growth included,
        // clears the flag.
        if (h < oldH && oldH - h > DensityUtil.getScreenHeight() / 6) {
            keyboardOpen = true;
        }
        else {
            keyboardOpen = false;
        }
    }
}
