/*
 * Builds a random exam that keeps the bank's section order. Each run of consecutive subjects with
 * the same section_id is shuffled in place.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A random exam that keeps the bank's sections in order: the subjects of each section shuffled.
 */
class FragLibExam$Random1ExamSubListener implements FragSubjectList.SubjectDataListener {
    private static final long serialVersionUID = 1L;
    final long libId;

    FragLibExam$Random1ExamSubListener(long libId) {
        this.libId = libId;
    }

    @Override
    public ArrayList<ExamSubject> getSubjects() {
        ArrayList<ExamSubject> all = ExamDbHelper.getInstance().getSubjectDao().getSubjects(libId);
        int start = 0;
        // i runs up to size so that the last run is closed too. Section ids [1,1,2,2,2] shuffle
        // ranges [0,2) and [2,5). An empty list skips the loop.
        for (int i = 1; i <= all.size(); i++) {
            // Runs are found by adjacency, so this relies on getSubjects returning each section's
            // subjects together.
            if (i == all.size() || all.get(i).section_id != all.get(start).section_id) {
                // subList is a view, so shuffling it reorders that range of all itself.
                List<ExamSubject> section = all.subList(start, i);
                Collections.shuffle(section);
                start = i;
            }
        }
        return all;
    }
}
