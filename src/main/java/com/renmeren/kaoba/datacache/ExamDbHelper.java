/*
 * Opens one SQLite database per signed-in user, named from the user id in PreferenceUtil, and
 * hands out lazily created DAOs for banks, subjects and practice records. getInstance builds the
 * helper on its first call and keeps it until release closes it, so the next getInstance after a
 * user change opens that user's file. The DAOs are cached on the instance and are dropped along
 * with it.
 */
package com.renmeren.kaoba.datacache;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamSubject;

import java.sql.SQLException;

/**
 * The signed-in user's banks and their subjects, one database per user; release() closes it when
 * the session ends.
 */
public class ExamDbHelper extends OrmLiteSqliteOpenHelper {
    private static final int VERSION = 1;

    private static ExamDbHelper instance;

    private ExamLibDao libDao;
    private ExamSubjectDao subjectDao;
    private ExamRecordDao recordDao;

    private ExamDbHelper(String name) {
        super(KBApplication.appContext, name, null, VERSION);
    }

    public static synchronized ExamDbHelper getInstance() {
        if (instance == null) {
            // The user id is read only here, so a change of user takes effect only after
            // release().
            instance = new ExamDbHelper("exam_" + PreferenceUtil.getUserId() + ".db");
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            // Closing and nulling the instance together lets the next getInstance create a fresh
            // helper, and the cached DAOs on the old instance go with it.
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            // Only the bank and subject tables are created; the practice counts live on the
            // subject rows.
            TableUtils.createTable(cs, ExamLib.class);
            TableUtils.createTable(cs, ExamSubject.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
    }

    public synchronized ExamLibDao getLibDao() {
        if (libDao == null) {
            try {
                // A lookup failure is rethrown unchecked, so callers never get back a null DAO.
                libDao = getDao(ExamLib.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return libDao;
    }

    public synchronized ExamSubjectDao getSubjectDao() {
        if (subjectDao == null) {
            try {
                subjectDao = getDao(ExamSubject.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return subjectDao;
    }

    public synchronized ExamRecordDao getRecordDao() {
        if (recordDao == null) {
            // ExamRecordDao is not an ORMLite DAO; it queries through the subject DAO, which is
            // why getSubjectDao is called first.
            recordDao = new ExamRecordDao(getSubjectDao());
        }
        return recordDao;
    }
}
