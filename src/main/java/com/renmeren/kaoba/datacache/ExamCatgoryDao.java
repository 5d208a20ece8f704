/*
 * Reads and writes the exam category tree through ORMLite. save flattens a nested tree into rows,
 * tagging each node with its parent's id. findById and getSubCategories read back one node or one
 * level. getVersion hashes the stored rows so a caller can compare them with the server's tree.
 * save wipes the table and rewrites it inside one batch call, so categories dropped from the new
 * tree do not linger.
 */
package com.renmeren.kaoba.datacache;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.renmeren.kaoba.datacache.dto.ExamCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The category tree, stored flat: a top category has super_category_id ROOT_CAT_ID, a
 * sub-category its parent's id.
 */
public class ExamCatgoryDao extends BaseDaoImpl<ExamCategory, Integer> {

    public ExamCatgoryDao(ConnectionSource cs, Class<ExamCategory> cls) throws SQLException {
        super(cs, cls);
    }

    public ExamCategory findById(int categoryId) {
        try {
            // A SQL failure is swallowed below and reported as null, the same as a missing id, so
            // callers cannot tell the two apart.
            return queryForId(categoryId);
        } catch (SQLException e) {
            return null;
        }
    }

    public List<ExamCategory> getSubCategories(int superCategoryId) {
        try {
            // Children come back in ascending category id order, with the parent id bound as a
            // parameter. A failed query gives an empty list rather than null, so callers can loop
            // over the result without a check.
            return queryBuilder().orderBy(ExamCategory.CATEGORY_ID, true).where()
                    .eq(ExamCategory.SUPER_CATEGORY_ID, new SelectArg(superCategoryId)).query();
        } catch (SQLException e) {
            return new ArrayList<ExamCategory>();
        }
    }

    /**
     * Replaces the stored tree with the given one. A null list (the server's data was current)
     * keeps it.
     */
    public void save(final List<ExamCategory> tree) {
        if (tree == null) {
            return;
        }
        try {
            callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Every row goes before anything is written, so a category absent from the new
                    // tree is removed rather than kept.
                    deleteBuilder().delete();
                    saveLevel(tree, ExamCategory.ROOT_CAT_ID);
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the tree depth first and overwrites each node's superCategoryId with the level's
     * parent id, so whatever the server put in that field is ignored. Example: a top node 5 with
     * child 7 is stored as 5 under ROOT_CAT_ID and 7 under 5.
     */
    private void saveLevel(List<ExamCategory> level, int superId) throws SQLException {
        for (ExamCategory c : level) {
            c.superCategoryId = superId;
            createOrUpdate(c);
            if (c.subCategories != null) {
                // Recursion goes as deep as the tree, and a null child list ends the branch.
                saveLevel(c.subCategories, c.categoryId);
            }
        }
    }

    /**
     * MD5 of "id|super_id|title" lines in id order; null while nothing is stored.
     */
    public String getVersion() {
        StringBuilder sb = new StringBuilder();
        try {
            for (ExamCategory c : queryBuilder().orderBy(ExamCategory.CATEGORY_ID, true).query()) {
                // Each row becomes a line such as 7|5|Title; ordering by id makes the string, and
                // so the hash, independent of the order the rows are stored in.
                sb.append(c.categoryId).append('|').append(c.superCategoryId).append('|').append(c.title).append('\n');
            }
        } catch (SQLException e) {
            return null;
        }
        // An empty table gives null rather than a hash, which tells the caller nothing is stored
        // yet.
        return sb.length() == 0 ? null : CategoryDbHelper.md5(sb.toString());
    }
}
