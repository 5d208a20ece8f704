/*
 * A contract for fetching library pages; each implementation hands its result, a page or a
 * failure, to the callback it is given.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;

import java.io.Serializable;

/**
 * Loads the pages of a FragLibList; it travels in the intent. cursor is the max_id of the page
 * before, null for the first page.
 */
public interface FragLibList$LibDataListener extends Serializable {
    void loadNormal(Context context, FragLibList$OnLibListCallback callback);

    void loadMore(Context context, String cursor, FragLibList$OnLibListCallback callback);
}
