/*
 * Builds and recognises the content Uris on which feed changes are signalled. The static block
 * registers every pattern once on a shared UriMatcher before match can run. match returns one of
 * the codes, or UriMatcher.NO_MATCH (-1) for anything unregistered.
 */
package com.renmeren.kaoba.message;

import android.content.UriMatcher;
import android.net.Uri;

import com.dratera.lib.data.DataResolver;

/**
 * Uris under DataResolver's authority on which feed changes are announced, and their match codes:
 * 13 a feed deleted (data: its id), 15 a feed modified (data: the feed), 17 a comment added and
 * 18 a praise added (the feed id is path segment 1).
 */
public class BlogUri {

    public static final int FEED_DELETE = 13;
    public static final int FEED_MODIFY = 15;
    public static final int COMMENT_ADD = 17;
    public static final int GOLD_ADD = 18;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = DataResolver.authority;
        // Group and square feeds share a code, so the code alone does not tell which kind changed.
        // Each # matches one numeric segment only.
        matcher.addURI(a, "groupfeed/delete/#", FEED_DELETE);
        matcher.addURI(a, "squarefeed/delete/#", FEED_DELETE);
        matcher.addURI(a, "groupfeed/modify/#", FEED_MODIFY);
        matcher.addURI(a, "squarefeed/modify/#", FEED_MODIFY);
        // Both # segments must be numeric. For example, groupfeed/42/comment/add/7 matches
        // COMMENT_ADD.
        matcher.addURI(a, "groupfeed/#/comment/add/#", COMMENT_ADD);
        matcher.addURI(a, "groupfeed/#/gold/add/#", GOLD_ADD);
    }

    public static int match(Uri uri) {
        return matcher.match(uri);
    }

    /**
     * The builders only produce the groupfeed forms. feedTagsUri is not registered on the matcher,
     * so match returns NO_MATCH for it.
     */
    public static Uri feedDeleteUri(long feedId) {
        return Uri.parse("content://" + DataResolver.authority + "/groupfeed/delete/" + feedId);
    }

    public static Uri feedModifyUri(long feedId) {
        return Uri.parse("content://" + DataResolver.authority + "/groupfeed/modify/" + feedId);
    }

    public static Uri feedTagsUri() {
        return Uri.parse("content://" + DataResolver.authority + "/feedtags");
    }
}
