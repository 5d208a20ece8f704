/*
 * Closes the fragment's popup on the first touch of the view it listens to.
 */
package com.renmeren.kaoba.afrag;

import android.view.MotionEvent;
import android.view.View;

class FragLibList$PopupTouchListener implements View.OnTouchListener {
    final FragLibList owner;

    FragLibList$PopupTouchListener(FragLibList owner) {
        this.owner = owner;
    }

    /**
     * Any touch on the popup backdrop drops focus, dismisses the popup and is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        owner.popupWindow.setFocusable(false);
        owner.popupWindow.dismiss();
        // Returning true consumes the event, so no view underneath reacts to the same touch.
        return true;
    }
}
