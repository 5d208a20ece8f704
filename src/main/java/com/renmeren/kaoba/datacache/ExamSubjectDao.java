/*
 * Keeps the subjects of downloaded banks. importFile parses a bank's JSON file with Gson and
 * inserts its subjects under the bank's id. The query methods return a bank's subjects in section
 * and then subject order, optionally keeping only rows where one column differs from a given
 * value. clear and deleteByLib reset or drop a bank's rows. Failed reads give an empty list, while
 * failed writes are rethrown unchecked.
 */
package com.renmeren.kaoba.datacache;

import com.google.gson.Gson;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renmeren.kaoba.datacache.dto.ExamSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The subjects of the downloaded banks (exam_subject), with their right and wrong counts and the
 * favourite mark.
 */
public class ExamSubjectDao extends BaseDaoImpl<ExamSubject, String> {

    /**
     * A bank file: plain JSON {"lib_id":..,"subjects":[..]} with the subjects in ExamSubject's
     * JSON form.
     */
    static class BankFile {
        /**
         * Only subjects is declared, so Gson skips the file's lib_id; the bank id comes from
         * importFile's argument instead.
         */
        ArrayList<ExamSubject> subjects;
    }

    public ExamSubjectDao(ConnectionSource cs, Class<ExamSubject> cls) throws SQLException {
        super(cs, cls);
    }

    @Override
    public int update(ExamSubject subject) {
        try {
            // Rethrows unchecked so callers need no try block around a single update.
            return super.update(subject);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * synchronized keeps two imports on this DAO from interleaving their batches.
     */
    public synchronized void importFile(final long libId, File file) {
        final BankFile bank;
        try {
            Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                bank = new Gson().fromJson(in, BankFile.class);
            } finally {
                // The reader is closed even when parsing throws.
                in.close();
            }
            // An empty file, or one without subjects, imports nothing and leaves the bank's rows
            // untouched.
            if (bank == null || bank.subjects == null) {
                return;
            }
            callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ExamSubject s : bank.subjects) {
                        s.lib_id = (int) libId;
                        // The key is built only after lib_id is set above.
                        s.comKey = s.generateKey();
                        // A row whose id already exists is left as stored, not overwritten by the
                        // file's copy.
                        createIfNotExists(s);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The bank's subjects in section and subject order.
     */
    public ArrayList<ExamSubject> getSubjects(long libId) {
        return query(libId, null, null);
    }

    public ArrayList<ExamSubject> getWrongSubjects(long libId) {
        // Wrong subjects are those whose wrong count is not 0.
        return query(libId, ExamSubject.WRONG_TIME, 0);
    }

    public ArrayList<ExamSubject> getFavedSubjects(long libId) {
        // Favourites are those whose FAVED value is not false.
        return query(libId, ExamSubject.FAVED, false);
    }

    /**
     * A null column means no filter; otherwise only rows where the column differs from notValue
     * are kept. The result is copied into a new ArrayList, and a failed query gives an empty one.
     */
    private ArrayList<ExamSubject> query(long libId, String column, Object notValue) {
        try {
            QueryBuilder<ExamSubject, String> qb = queryBuilder();
            qb.orderBy(ExamSubject.SECTION_ID, true).orderBy(ExamSubject.SUBJECT_ID, true);
            if (column == null) {
                qb.where().eq(ExamSubject.LIB_ID, new SelectArg(libId));
            } else {
                qb.where().eq(ExamSubject.LIB_ID, new SelectArg(libId)).and().ne(column, new SelectArg(notValue));
            }
            return new ArrayList<ExamSubject>(qb.query());
        } catch (SQLException e) {
            return new ArrayList<ExamSubject>();
        }
    }

    /**
     * Empties the bank's wrong list (its wrong counts) or its favourites.
     */
    public void clear(long libId, String column, Object value) {
        // Sets one column to the same value on every subject of the bank, for example the wrong
        // count to 0 or FAVED to false. Those are the values getWrongSubjects and getFavedSubjects
        // filter out.
        try {
            UpdateBuilder<ExamSubject, String> ub = updateBuilder();
            ub.updateColumnValue(column, new SelectArg(value)).where().eq(ExamSubject.LIB_ID, new SelectArg(libId));
            ub.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteByLib(long libId) {
        try {
            // Drops every subject row of the bank; deleteLib calls this after removing the bank
            // row.
            DeleteBuilder<ExamSubject, String> db = deleteBuilder();
            db.where().eq(ExamSubject.LIB_ID, new SelectArg(libId));
            db.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
