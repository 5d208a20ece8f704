/*
 * Closes the fragment's popup when its backdrop is clicked.
 */
package com.renmeren.kaoba.afrag;

import android.view.View;

/**
 * A tap on the backdrop closes the popup and clears the field, so the next header tap builds a new
 * one.
 */
class FragLibList$PopupBackdropClickListener implements View.OnClickListener {
    final FragLibList owner;

    FragLibList$PopupBackdropClickListener(FragLibList owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The null and isShowing checks make a second tap, or a tap after the popup was closed
        // another way, do nothing.
        if (owner.popupWindow != null && owner.popupWindow.isShowing()) {
            owner.popupWindow.dismiss();
            owner.popupWindow = null;
        }
    }
}
