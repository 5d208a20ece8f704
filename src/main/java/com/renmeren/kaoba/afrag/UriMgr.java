/*
 * Builds and recognises the content URIs for library changes; one UriMatcher is filled once in the
 * private constructor and shared through the singleton.
 */
package com.renmeren.kaoba.afrag;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Data URIs of the local banks that observers register through DataResolver: type 1 a bank was
 * added or changed, type 2 a bank was deleted. The last path segment is the lib_id.
 */
public class UriMgr {
    public static final String AUTHORITY = "com.renmeren.kaoba.exam";

    /**
     * Index 0 is null, so each path's index equals its type number.
     */
    private static final String[] PATHS = {null, "lib", "lib_deleted"};

    private static final UriMgr instance = new UriMgr();

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private UriMgr() {
        // Registers "lib/#" as type 1 and "lib_deleted/#" as type 2.
        for (int type = 1; type < PATHS.length; type++) {
            matcher.addURI(AUTHORITY, getUri(type), type);
        }
    }

    public static UriMgr getInstance() {
        return instance;
    }

    /**
     * The path pattern to register for a type, e.g. "lib/#".
     */
    public String getUri(int type) {
        // Type 0 yields "null/#", and a type above 2 throws ArrayIndexOutOfBoundsException.
        return PATHS[type] + "/#";
    }

    public Uri getUri(int type, long libId) {
        // For example, type 2 and libId 7 give a URI ending in lib_deleted/7, which getUriType
        // maps back to 2.
        return Uri.parse("content://" + AUTHORITY + "/" + PATHS[type] + "/" + libId);
    }

    /**
     * @return 1 or 2, or -1 for a URI of another kind
     */
    public int getUriType(String uri) {
        return matcher.match(Uri.parse(uri));
    }
}
