/*
 * Pages exam libraries of one category through the exam API's getLibsByCategory, using the
 * category, year, keyword and bank type held in its fields. loadNormal requests the first page
 * with a null cursor, and loadMore passes the caller's cursor.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;

import com.renmeren.kaoba.engine.KBEngineFactory;

public class FragLibList$CatLibListener implements FragLibList$LibDataListener {
    private int catId;
    private String keyword;
    private int banktype;
    private int year;

    /**
     * FragLibList.onAttach fills these from the intent, with bank type and year both 0.
     */
    public void setArgs(int catId, String keyword, int bankType, int year) {
        this.catId = catId;
        this.keyword = keyword;
        this.banktype = bankType;
        this.year = year;
    }

    private static final long serialVersionUID = 1L;

    @Override
    public void loadNormal(Context context, FragLibList$OnLibListCallback callback) {
        this.loadMore(context, null, callback);
    }

    @Override
    public void loadMore(Context context, String cursor,
                         FragLibList$OnLibListCallback callback) {
        KBEngineFactory.getExamApi().getLibsByCategory(context, catId,
                0, 0, year, keyword, cursor,
                banktype,
                new FragLibList$CatLibListener$PageCallback(this, callback));
    }
}
