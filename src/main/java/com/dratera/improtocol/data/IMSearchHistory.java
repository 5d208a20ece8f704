/*
 * Search history row that wraps the generated entity, adds column name constants and defaults a
 * missing timestamp to 0.
 */
package com.dratera.improtocol.data;

import com.improtocol.dao.GenSearchHistory;

public class IMSearchHistory extends GenSearchHistory {
    public static final String TABLE_NAME = "search_history";
    public static final String SEARCH_TIME = "timeStamp";
    public static final String SEARCH_TYPE = "type";
    public static final String SEARCH_KEYWORD = "keyword";

    private void initValue() {
        // Only the timestamp gets a default; type and keyword may stay null.
        if (super.getTimeStamp() == null) {
            super.setTimeStamp(0L);
        }
    }

    public IMSearchHistory() {
        initValue();
    }

    public IMSearchHistory(GenSearchHistory genSearchHistory) {
        super(genSearchHistory.getId(), genSearchHistory.getTimeStamp(), genSearchHistory.getType(), genSearchHistory.getKeyword());
        initValue();
    }

    /**
     * Sets only the id, leaving type and keyword null and the timestamp at 0.
     */
    public IMSearchHistory(long id) {
        initValue();
        setId(id);

    }

}
