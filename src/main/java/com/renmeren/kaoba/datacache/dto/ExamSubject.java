/*
 * Models one exam question both as server JSON and as a row of the exam_subject table, whose
 * primary key is the string comKey. Server fields give the question text, options, answer,
 * explanation, section and score. Right and wrong counts and the favourite flag are local columns,
 * while lastChoice and lastIsRight have no column and live only in memory. The helper methods turn
 * these values into display text: a type label, an accuracy line, an HTML explanation and a
 * lib_id|subject_id key.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;
import com.renmeren.kaoba.datacache.ExamSubjectDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratera.lib.data.OrmDto;
import com.dratera.lib.task.GsonExclude;

import java.util.Arrays;
import java.util.HashSet;

@DatabaseTable(daoClass = ExamSubjectDao.class, tableName = ExamSubject.TB_NAME)
public class ExamSubject extends OrmDto {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTI = 1;

    public static final String TB_NAME = "exam_subject";

    public static final String COM_SUBJECT_ID = "com_subject_id";
    public static final String ANSWER = "answer";
    public static final String EXPLAIN = "explain";
    public static final String LIB_ID = "lib_id";
    public static final String OPTIONS = "options";
    public static final String QUESTION = "question";
    public static final String SECTION_ID = "section_id";
    public static final String SECTION_NAME = "section_name";
    public static final String SUBJECT_ID = "subject_id";
    public static final String TYPE = "type";
    public static final String MATERIAL = "material";
    public static final String RIGHT_TIME = "right_time";
    public static final String WRONG_TIME = "wrong_time";
    public static final String SCORE = "score";
    public static final String FAVED = "faved";

    @SerializedName(SCORE)
    @DatabaseField(columnName = SCORE)
    public float score;

    @SerializedName(ANSWER)
    @DatabaseField(columnName = ANSWER)
    public String answer;

    @SerializedName(EXPLAIN)
    @DatabaseField(columnName = EXPLAIN)
    public String explain;

    /**
     * Primary key; with no SerializedName, Gson would match it only by the field name comKey.
     */
    @DatabaseField(columnName = COM_SUBJECT_ID, id = true)
    public String comKey;

    @SerializedName(LIB_ID)
    @DatabaseField(columnName = LIB_ID)
    public int lib_id;

    /**
     * All options are stored together as one serialized column.
     */
    @SerializedName(OPTIONS)
    @DatabaseField(columnName = OPTIONS, dataType = DataType.SERIALIZABLE)
    public String[] options;

    @SerializedName(QUESTION)
    @DatabaseField(columnName = QUESTION)
    public String question;

    @SerializedName(SECTION_ID)
    @DatabaseField(columnName = SECTION_ID)
    public int section_id;

    @SerializedName(SECTION_NAME)
    @DatabaseField(columnName = SECTION_NAME)
    public String section_name;

    @SerializedName(SUBJECT_ID)
    @DatabaseField(columnName = SUBJECT_ID)
    public int subject_id;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    public int type;

    @DatabaseField(columnName = MATERIAL)
    public String material;

    @GsonExclude @DatabaseField(columnName = RIGHT_TIME)
    public int rightTimes;

    @GsonExclude @DatabaseField(columnName = WRONG_TIME)
    public int wrongTimes;

    /**
     * No column, so this choice set is lost when the question is read back from the table.
     */
    @GsonExclude
    public HashSet<String> lastChoice;

    @GsonExclude
    public boolean lastIsRight;

    @DatabaseField(columnName = FAVED)
    @GsonExclude
    public boolean faved;

    /**
     * Codes 0 and 1 map to their constants' labels, and 2 has a label without a constant; any
     * other code returns null.
     */
    public String typeString() {
        String ret = null;
        switch (type) {
            case TYPE_SINGLE:
                ret = "单选";
                break;
            case TYPE_MULTI:
                ret = "多选";
                break;
            case 2:ret = "判断";break;
        }

        return ret;
    }

    /**
     * Null until the question has been answered at least once. The rate uses integer division, so
     * 2 right and 1 wrong gives 200 / 3 = 66. The percent sign is appended after format so it
     * needs no escaping.
     */
    public CharSequence statsString() {
        if (rightTimes + wrongTimes <= 0) {
            return null;
        } else {
            return String
                    .format("统计：您共做对%d次，做错%d次，正确率为%d",
                            rightTimes, wrongTimes,
                            (rightTimes * 100 / (rightTimes + wrongTimes)))
                    + "%";
        }
    }

    public String explainWithTitle() {
        // Starts with a red HTML heading and appends explain, or nothing when explain is null, so
        // the result is never null.
        String ret = "<font  color=\"red\">详解</font><br>";

        if (explain == null) {
            ret = ret + "";
        } else {
            ret = ret + explain;
        }

        return ret;
    }

    /**
     * Joins lib_id and subject_id with a bar, so lib 12 and subject 7 give "12|7".
     */
    public String generateKey() {
        return String.format("%d|%d", lib_id, subject_id);
    }

    @Override
    public String toString() {
        return "Subjects [ answer=" + answer + ", explain="
                + explain + ", lib_id=" + lib_id + ", options="
                + Arrays.toString(options) + ", question=" + question
                + ", section_id=" + section_id + ", section_name="
                + section_name + ", subject_id=" + subject_id + ", type=" + type
                + "]";
    }
}
