/*
 * A per-row click handler that sends a praise request for one study material; each row gets its
 * own instance bound to its position.
 */
package com.renmeren.kaoba.afrag;

import android.view.View;

import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;

/**
 * Praises the material of one row; the callback flips its praised mark when the server agrees.
 */
class StudyStuffFrag$KBStudyStuffAdapter$PraiseClickListener implements View.OnClickListener {

    StudyStuffFrag$KBStudyStuffAdapter$PraiseClickListener(StudyStuffFrag$KBStudyStuffAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is looked up by position at click time, so it is whatever the adapter holds
        // there at that moment.
        KBStudyStuffInfo stuff = adapter.getItem(position);
        // The current library id from PreferenceUtil is cast to int for the call; the result goes
        // to a StudyStuffFrag$PraiseTaskCallback for the same position.
        KBEngineFactory.getFindApi().studyPraise(adapter.frag, stuff.studyid,
                (int) PreferenceUtil.getInstance().getCurLibId(),
                new StudyStuffFrag$PraiseTaskCallback(adapter.frag, position));
    }

    final StudyStuffFrag$KBStudyStuffAdapter adapter;
    final int position;
}
