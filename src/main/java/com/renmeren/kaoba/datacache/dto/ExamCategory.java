/*
 * Models one exam category both as a JSON node and as a row of the exam_category table keyed by
 * category_id. Subcategories nest as a JSON tree but have no column. The exam libraries grouped
 * under a category are attached afterwards through the Groupable methods, which create the libs
 * list lazily.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;
import com.renmeren.kaoba.datacache.ExamCatgoryDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratera.lib.data.OrmDto;
import com.dratera.lib.pulltorefresh.Groupable;
import com.dratera.lib.task.GsonExclude;

import java.util.ArrayList;

@DatabaseTable(daoClass = ExamCatgoryDao.class, tableName = ExamCategory.TB_NAME)
public class ExamCategory extends OrmDto implements Groupable<ExamLib> {
    private static final long serialVersionUID = -9088810371778962933L;

    public static final String TB_NAME = "exam_category";
    public static final String CATEGORY_ID = "category_id";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String SUPER_CATEGORY_ID = "super_category_id";

    public static final int ROOT_CAT_ID = -1;

    @SerializedName(CATEGORY_ID)
    @DatabaseField(columnName = CATEGORY_ID, id = true)
    public int categoryId;

    @SerializedName(TITLE)
    @DatabaseField(columnName = TITLE)
    public String title;

    @SerializedName(URL)
    @DatabaseField(columnName = URL)
    public String url;

    /**
     * Has a column but no SerializedName, so Gson would match it only under the field name
     * superCategoryId.
     */
    @DatabaseField(columnName = SUPER_CATEGORY_ID)
    public int superCategoryId;

    @SerializedName("sub_categories")
    public ArrayList<ExamCategory> subCategories;

    @GsonExclude
    private ArrayList<ExamLib> libs;

    @GsonExclude
    public boolean selected;

    @Override
    public String toString() {
        return "KBClassInfo{" +
                "categoryId=" + categoryId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", subCategories=" + subCategories +
                '}';
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns null until addChild or addChildren has run at least once.
     */
    @Override
    public ArrayList<ExamLib> getChildren() {
        return libs;
    }

    @Override
    public void addChild(ExamLib data) {
        if (data != null) {
            if (libs == null) {
                libs = new ArrayList<>();
            }

            libs.add(data);
        }
    }

    @Override
    public void addChildren(ArrayList<ExamLib> datas) {
        if (libs == null) {
            libs = new ArrayList<>();
        }

        libs.addAll(datas);
    }
}
