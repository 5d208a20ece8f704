/*
 * Opens a single app-wide SQLite database named "category.db" at version 1. It holds an ORMLite
 * table for ExamCategory and an area table created from KBAreaDao's SQL. getInstance lazily
 * creates the one helper, and the two DAO getters lazily create and cache their DAOs under the
 * helper's lock. md5 gives the fixed-length hex digest compared against the data exchange.
 */
package com.renmeren.kaoba.datacache;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.dto.ExamCategory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.SQLException;

/**
 * Bank categories and the provinces with their cities, as the data exchange delivers them. Shared
 * by all users.
 */
public class CategoryDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Created on the first getInstance call with the application context, so
     * KBApplication.appContext must already be set.
     */
    private static CategoryDbHelper instance;

    private ExamCatgoryDao categoryDao;
    private KBAreaDao cityDao;

    private CategoryDbHelper() {
        super(KBApplication.appContext, "category.db", null, 1);
    }

    public static synchronized CategoryDbHelper getInstance() {
        if (instance == null) {
            instance = new CategoryDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            // A failure here is rethrown unchecked, so the database is not opened half-built.
            TableUtils.createTable(cs, ExamCategory.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The area table is created second, from the raw statement in KBAreaDao.CREATE, in the
        // same onCreate call.
        db.execSQL(KBAreaDao.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
    }

    public synchronized ExamCatgoryDao getCategoryDao() {
        if (categoryDao == null) {
            try {
                // ORMLite's getDao result is cast to ExamCatgoryDao through the declared field
                // type.
                categoryDao = getDao(ExamCategory.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return categoryDao;
    }

    public synchronized KBAreaDao getCityDao() {
        if (cityDao == null) {
            // The area DAO wraps this helper rather than an ORMLite DAO.
            cityDao = new KBAreaDao(this);
        }
        return cityDao;
    }

    /**
     * The digest both sides compare to tell whether stored data is current.
     */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // The signum of 1 reads the digest as a positive number, and %032x pads it to 32 hex
            // digits. A digest starting with byte 0x00 would otherwise print only 30 digits.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
