/*
 * Reacts to the popup closing by any route and updates the fragment's record of which popup is
 * open.
 */
package com.renmeren.kaoba.afrag;

import android.widget.PopupWindow;

class FragLibList$PopupDismissListener implements PopupWindow.OnDismissListener {
    final FragLibList owner;

    FragLibList$PopupDismissListener(FragLibList owner) {
        this.owner = owner;
    }

    /**
     * Resets activePopup so the next header tap opens a popup instead of toggling one closed.
     */
    @Override
    public void onDismiss() {
        // -1 is the value meaning no popup is open.
        owner.activePopup = -1;
    }
}
