package com.renmeren.kaoba.afrag;

import android.view.MotionEvent;
import android.view.View;

class FragLibList$1 implements View.OnTouchListener {
    final FragLibList owner;

    FragLibList$1(FragLibList owner) {
        this.owner = owner;
    }

    /**
     * Any touch on the popup backdrop drops focus, dismisses the popup and is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        owner.popupWindow.setFocusable(false);
        owner.popupWindow.dismiss();
        return true;
    }
}
