/*
 * Pages libraries for one qaid through the exam API's searchQbankLib, with the year and keyword
 * fixed in the constructor. As a serializable listener it can travel in the intent
 * FragLibList.start builds. loadNormal requests the first page with a null cursor, and loadMore
 * passes the given cursor.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;

import com.renmeren.kaoba.engine.KBEngineFactory;

public class FragLibList$PublicAgencyByIdLibListener implements FragLibList$LibDataListener {

    private static final long serialVersionUID = 1L;

    private long qaid;

    private String keyword;

    private int year;

    public FragLibList$PublicAgencyByIdLibListener(long qaid, int year, String keyword) {
        this.qaid = qaid;
        this.keyword = keyword;
        this.year = year;
    }

    @Override
    public void loadNormal(Context context, FragLibList$OnLibListCallback callback) {
        this.loadMore(context, null, callback);
    }

    @Override
    public void loadMore(Context context, String cursor,
                         FragLibList$OnLibListCallback callback) {
        KBEngineFactory.getExamApi().searchQbankLib(context, qaid,
                year, keyword, cursor,
                new FragLibList$PublicAgencyByIdLibListener$PageCallback(this, callback));

    }

}
