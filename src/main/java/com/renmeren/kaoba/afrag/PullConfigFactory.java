/*
 * Builds the pull-to-refresh list settings for callers.
 */
package com.renmeren.kaoba.afrag;

import android.widget.ListView;

import com.dratera.lib.frag.PullConfigable;

/**
 * Pull list configurations shared by the app's lists.
 */
public class PullConfigFactory {

    /**
     * The IM lists' configuration (list_divider between rows).
     */
    public static PullConfigable<ListView> getDefaultConfig() {
        // Creates a new PullConfigFactory$IMConfig on every call, so callers never share one
        // instance.
        return new PullConfigFactory$IMConfig();
    }
}
