/*
 * Touch listener that asks the fragment to hide its search input whenever the view it is attached
 * to is touched.
 */
package com.renmeren.kaoba.message.chat;

import android.view.MotionEvent;
import android.view.View;

class SelectForwardDestFragment$HideKeyboardTouchListener implements View.OnTouchListener {
    final SelectForwardDestFragment fragment;

    SelectForwardDestFragment$HideKeyboardTouchListener(SelectForwardDestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.fragment.hideSearchInput();
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work.
        // The keyboard is hidden on every touch.
        return false;
    }
}
