/*
 * Fling callbacks for a ChatSessionFragment's screen, holding only the fragment so the right-fling
 * case can reach its activity. Each callback's boolean tells the caller whether the gesture was
 * consumed.
 */
package com.renmeren.kaoba.im;

import com.dratera.lib.view.OnFlingListener;

class ChatSessionFragment$CloseOnFlingListener implements OnFlingListener {

    final ChatSessionFragment fragment;

    ChatSessionFragment$CloseOnFlingListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchedAfterFlinged(float x, float y) {
        // Touches that follow a fling are consumed.
        return true;
    }

    @Override
    public boolean onFlingToRight(float downXValue, float currentXValue, float downYValue,
            float currentYValue) {
        // A right fling closes the whole activity, not only this fragment.
        this.fragment.getActivity().finish();
        // True reports this fling as consumed by this listener.
        return true;
    }

    @Override
    public boolean onFlingToLeft(float downXValue, float currentXValue, float downYValue,
            float currentYValue) {
        // Left flings are not consumed.
        return false;
    }
}
