/*
 * Builds a random exam: all of the bank's subjects are loaded and shuffled, and the first
 * count_of_subject are kept.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamSubject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A random exam drawn from the whole bank: count_of_subject subjects in random order.
 */
class FragLibExam$Random0ExamSubListener implements FragSubjectList.SubjectDataListener {
    /**
     * Instances are put into an intent as a Serializable listener, for example by
     * ExamFragActivity.launch.
     */
    private static final long serialVersionUID = 1L;
    final long libId;

    FragLibExam$Random0ExamSubListener(long libId) {
        this.libId = libId;
    }

    @Override
    public ArrayList<ExamSubject> getSubjects() {
        ArrayList<ExamSubject> all = ExamDbHelper.getInstance().getSubjectDao().getSubjects(libId);
        Collections.shuffle(all);
        ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(libId);
        // With 120 subjects: a count of 100 keeps 100, a count of 150 keeps 120, and a count of 0
        // or a missing lib keeps all 120.
        int count = lib == null || lib.count_of_subject <= 0 ? all.size() : Math.min(all.size(), lib.count_of_subject);
        // Copied so the caller gets a standalone list rather than a view over all.
        return new ArrayList<ExamSubject>(all.subList(0, count));
    }
}
