/*
 * Holds the three text views of a study material row, so the adapter does not have to look them up
 * again.
 */
package com.renmeren.kaoba.afrag;

import android.widget.TextView;

/**
 * The views of one study material row.
 */
class StudyStuffFrag$StuffHolder {

    StudyStuffFrag$StuffHolder(StudyStuffFrag fragment) {
        frag = fragment;
    }

    TextView titleView;
    TextView timeView;
    TextView praiseView;

    final StudyStuffFrag frag;
}
