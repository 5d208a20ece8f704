/*
 * Callbacks from a SubjectView to the screen hosting it; FragSubjectList implements both.
 */
package com.renmeren.kaoba.afrag.view;

import com.renmeren.kaoba.datacache.dto.ExamSubject;

/**
 * What a SubjectView tells its screen: a subject was answered, or the next one is wanted.
 */
public interface OnSubListener {
    void onAnswered(ExamSubject subject, boolean isRight);

    void onNextRequested();
}
