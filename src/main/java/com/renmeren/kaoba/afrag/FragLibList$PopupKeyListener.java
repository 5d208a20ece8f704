/*
 * Closes the fragment's popup on key events from the view it is attached to.
 */
package com.renmeren.kaoba.afrag;

import android.view.KeyEvent;
import android.view.View;

class FragLibList$PopupKeyListener implements View.OnKeyListener {
    final FragLibList owner;

    FragLibList$PopupKeyListener(FragLibList owner) {
        this.owner = owner;
    }

    /**
     * Any key on the list dismisses the popup. Returning false lets the key still be handled.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Requires owner.popupWindow to be set whenever this listener can receive keys, since it
        // is used without a check.
        owner.popupWindow.dismiss();
        return false;
    }
}
