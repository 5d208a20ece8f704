/*
 * Stores the user's question banks and tells the rest of the app about changes: each insert,
 * finished download and delete publishes on a per-bank URI through DataResolver. Reads come back
 * ordered by category and then by bank id, and getLibSections relies on that order to group banks
 * into category sections in one pass. Deleting a bank also removes its subjects through the
 * subject DAO and deletes its downloaded file. Single-column updates go through one private helper
 * that binds both the value and the id as parameters.
 */
package com.renmeren.kaoba.datacache;

import android.util.LongSparseArray;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renmeren.kaoba.afrag.UriMgr;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.data.DataResolver;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's banks (exam_lib). Every change is announced on the lib URIs of UriMgr: type 1 for an
 * added or changed bank, type 2 for a deleted one.
 */
public class ExamLibDao extends BaseDaoImpl<ExamLib, Long> {

    public ExamLibDao(ConnectionSource cs, Class<ExamLib> cls) throws SQLException {
        super(cs, cls);
    }

    public ExamLib getLib(Long libId) {
        try {
            return queryForId(libId);
        } catch (SQLException e) {
            return null;
        }
    }

    private List<ExamLib> getLibs() {
        try {
            // Sorting by the bank's category first keeps each category's banks adjacent, and
            // getLibSections depends on that.
            return queryBuilder().orderBy(ExamLib.SEC_CATEGORY_ID, true).orderBy(ExamLib.LIB_ID, true).query();
        } catch (SQLException e) {
            return new ArrayList<ExamLib>();
        }
    }

    public LongSparseArray<ExamLib> getLibArray() {
        LongSparseArray<ExamLib> libs = new LongSparseArray<ExamLib>();
        for (ExamLib lib : getLibs()) {
            libs.put(lib.lib_id, lib);
        }
        return libs;
    }

    /**
     * The banks grouped by their category, in category order.
     */
    public ArrayList<ExamCategory> getLibSections() {
        ArrayList<ExamCategory> sections = new ArrayList<ExamCategory>();
        ExamCategory section = null;
        for (ExamLib lib : getLibs()) {
            // A new section starts whenever the category id differs from the previous bank's, so
            // with sorted input each category appears once. Example: banks in categories 3, 3 and
            // 8 give two sections, 3 holding two banks and 8 holding one.
            if (section == null || section.categoryId != lib.sec_category_id) {
                // The stored category is preferred. When the category table lacks it, a minimal
                // section is built from the id and name kept on the bank.
                section = CategoryDbHelper.getInstance().getCategoryDao().findById(lib.sec_category_id);
                if (section == null) {
                    section = new ExamCategory();
                    section.categoryId = lib.sec_category_id;
                    section.title = lib.sec_category_name;
                }
                sections.add(section);
            }
            section.addChild(lib);
        }
        return sections;
    }

    public void insertLib(ExamLib lib) {
        try {
            // createOrUpdate means insertLib also updates a bank that is already stored; either
            // way observers get type 1 with the bank.
            createOrUpdate(lib);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        notifyLib(1, lib.lib_id, lib);
    }

    /**
     * Removes the bank, its subjects and its downloaded file.
     */
    public void deleteLib(long libId) {
        // Read before the delete so the local path is still known afterwards.
        ExamLib lib = getLib(libId);
        try {
            deleteById(libId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        ExamDbHelper.getInstance().getSubjectDao().deleteByLib(libId);
        // A bank that was not stored gives a null lib here; its subjects are still deleted and
        // observers are still told.
        if (lib != null && lib.localDir != null) {
            new File(lib.localDir).delete();
        }
        // Type 2 carries no bank because the row is gone.
        notifyLib(2, libId, null);
    }

    /**
     * Records the finished download and reads the bank file's subjects into the database.
     */
    public void updateLocalDir(long libId, String localDir) {
        // Subjects first: a bank with a local dir counts as downloaded.
        ExamDbHelper.getInstance().getSubjectDao().importFile(libId, new File(localDir));
        // The path and the token are written in two separate UPDATE statements, and LOAD_TOKEN is
        // set back to 0 once the path is stored.
        update(libId, ExamLib.LOCAL_DIR, localDir);
        update(libId, ExamLib.LOAD_TOKEN, 0);
        // Observers get the bank read back from the database, so it carries the new path.
        notifyLib(1, libId, getLib(libId));
    }

    /**
     * Stores the server's newer version and size beside the bank and leaves the local path as it
     * is.
     */
    public void updateVersion(long libId, String newVersion, long newSize) {
        update(libId, ExamLib.NEW_VERSION, newVersion);
        update(libId, ExamLib.NEW_SIZE, (int) newSize);
    }

    /**
     * Adds one mock exam result to the bank's exam statistics.
     */
    public void addExamScore(long libId, float score) {
        ExamLib lib = getLib(libId);
        if (lib == null) {
            return;
        }
        // On the first result (examTimes 0) the score becomes both max and min, because the stored
        // values hold no earlier data yet. Example: scores 70 and then 85 give max 85, min 70,
        // times 2 and total 155.
        lib.examMaxScore = lib.examTimes == 0 ? score : Math.max(lib.examMaxScore, score);
        lib.examMinScore = lib.examTimes == 0 ? score : Math.min(lib.examMinScore, score);
        lib.examTimes++;
        lib.totalScore += score;
        try {
            // Writes back the whole row read above, not only the changed columns.
            update(lib);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void update(long libId, String column, Object value) {
        try {
            UpdateBuilder<ExamLib, Long> ub = updateBuilder();
            // The value and the id both go in as SelectArg parameters, so no value is spliced into
            // the SQL text.
            ub.updateColumnValue(column, new SelectArg(value)).where().eq(ExamLib.LIB_ID, new SelectArg(libId));
            ub.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void notifyLib(int type, long libId, ExamLib lib) {
        // Observers on UriMgr's URI for this type and bank receive the bank, or null for a delete.
        DataResolver.getInstance().notifyObservers(UriMgr.getInstance().getUri(type, libId), lib);
    }
}
