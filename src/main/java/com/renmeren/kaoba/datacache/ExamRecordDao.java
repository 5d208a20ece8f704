/*
 * Counts how many of a bank's subjects have been practised, using the right and wrong counters on
 * the subject rows and querying through the subject DAO it is given. A failed query reads as 0.
 */
package com.renmeren.kaoba.datacache;

import com.j256.ormlite.stmt.Where;
import com.renmeren.kaoba.datacache.dto.ExamSubject;

import java.sql.SQLException;

/**
 * Practice records: the right and wrong counts kept on each subject of a bank.
 */
public class ExamRecordDao {
    private final ExamSubjectDao subjectDao;

    ExamRecordDao(ExamSubjectDao subjectDao) {
        this.subjectDao = subjectDao;
    }

    /**
     * Subjects of the bank answered at least once.
     */
    public long getAnsweredCount(long libId) {
        try {
            Where<ExamSubject, String> w = subjectDao.queryBuilder().where();
            // Builds "lib matches AND (right count > 0 OR wrong count > 0)", so a subject that was
            // only ever answered wrong still counts.
            w.and(w.eq(ExamSubject.LIB_ID, libId),
                    w.or(w.gt(ExamSubject.RIGHT_TIME, 0), w.gt(ExamSubject.WRONG_TIME, 0)));
            return w.countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Subjects of the bank answered right at least once.
     */
    public long getCorrectCount(long libId) {
        try {
            // Only the right counter is tested, so a subject answered right once and wrong many
            // times still counts.
            return subjectDao.queryBuilder().where().eq(ExamSubject.LIB_ID, libId).and()
                    .gt(ExamSubject.RIGHT_TIME, 0).countOf();
        } catch (SQLException e) {
            return 0;
        }
    }
}
