/*
 * Pairs a group name with its subject list, and count treats a missing list as empty.
 */
package com.renmeren.kaoba.datacache.dto;

import java.util.ArrayList;

/**
 * A group of a bank's subjects (a section, or the wrong or favourite ones of a section).
 */
public class ExamSubCategory {
    public String catName;

    public ArrayList<ExamSubject> subjects;

    public int count() {
        return subjects == null ? 0 : subjects.size();
    }
}
