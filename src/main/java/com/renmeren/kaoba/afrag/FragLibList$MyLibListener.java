package com.renmeren.kaoba.afrag;

import android.content.Context;

import com.renmeren.kaoba.engine.KBEngineFactory;

/**
 * Loads libraries through the profile API's getExamLibs. It holds no fields, so serializing it in
 * the intent carries no state.
 */
public class FragLibList$MyLibListener implements FragLibList$LibDataListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void loadNormal(Context context, FragLibList$OnLibListCallback callback) {
        // A null keyword requests the first page.
        this.loadMore(context, null, callback);
    }

    @Override
    public void loadMore(Context context, String keyword,
                         FragLibList$OnLibListCallback callback) {
        KBEngineFactory.getProfileApi(context).getExamLibs(context, keyword,
                new FragLibList$MyLibListener$PageCallback(this, callback));

    }
}
