/*
 * A serializable page source for one user's libraries: every page, first or later, comes from the
 * exam API's getUserbanks with the stored userId.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;

import com.renmeren.kaoba.engine.KBEngineFactory;

/**
 * Loads the banks of one user.
 */
public class FragLibList$UserLibListener implements FragLibList$LibDataListener {
    /**
     * Kept fixed so an instance written into an intent can still be read back.
     */
    private static final long serialVersionUID = 1L;

    private final long userId;

    public FragLibList$UserLibListener(long userId) {
        this.userId = userId;
    }

    @Override
    public void loadNormal(Context context, FragLibList$OnLibListCallback callback) {
        // A null cursor asks for the first page, so the first load and paging share one request
        // path.
        loadMore(context, null, callback);
    }

    @Override
    public void loadMore(Context context, String cursor, FragLibList$OnLibListCallback callback) {
        KBEngineFactory.getExamApi().getUserbanks(context, userId, cursor,
                new FragLibList$UserLibListener$PageCallback(this, callback));
    }
}
