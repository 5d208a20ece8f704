/*
 * Routes a scanned URL through UriMgr when UriMgr recognizes the parsed URI; any other URL goes
 * out as a plain view intent to whichever app handles it.
 */
package com.renmeren.kaoba.app;

import android.content.ContextWrapper;
import android.content.Intent;

import com.renmeren.kaoba.utils.UriMgr;

/**
 * Opens what a scanned QR code links to: the app's own links inside the app, others in a browser.
 */
public class ztUtil {

    public static void goToScanResult(String fullUrl, String path) {
        if (UriMgr.getInstance().isKnownUri(android.net.Uri.parse(fullUrl))) {
            // No activity is at hand here, so what openUri starts goes into a new task.
            UriMgr.getInstance().openUri(new ContextWrapper(KBApplication.appContext) {
                @Override
                public void startActivity(Intent intent) {
                    // Every intent that openUri starts through this wrapper gets the flag,
                    // whichever screen UriMgr picks.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    super.startActivity(intent);
                }
            }, fullUrl);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(fullUrl));
            // The application context has no task of its own, so the flag is needed here too. If
            // no app can view the URL, startActivity throws ActivityNotFoundException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KBApplication.appContext.startActivity(intent);
        }
    }
}
