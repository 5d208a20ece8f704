/*
 * An option group that never reveals answers, neither after a choice nor when asked to.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;

/**
 * Options in a mock exam: a choice is kept, the answer is never shown.
 */
public class ExamOptionGroupView extends OptionGroupView {

    public ExamOptionGroupView(Context context, OnOptionListener listener) {
        super(context, listener);
        setAutoShowAnswer(false);
    }

    @Override
    public void setAnswerVisible(boolean visible) {
        // Every request, including showAnswer's setAnswerVisible(true), is turned into false.
        super.setAnswerVisible(false);
    }
}
